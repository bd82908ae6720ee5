/*
 * Declares the game server's HTTP endpoints for Retrofit: OAuth login, account and profile,
 * uploads, coins, lounges and invitations, tournaments and the moves of a game. Each method
 * returns a Simple, which SimpleCallAdapterFactory builds, so a caller starts the request with
 * process and gets the body or the error on the main thread. For RestResponse types, the body of a
 * non-2xx reply is converted too, so callers can read the server's errors from it. Kotlin default
 * arguments let callers leave out optional query values. Retrofit drops a Query or Field whose
 * value is null, but it sends a default of false.
 */
package com.norranix.naipesnegros.network

import com.norranix.naipesnegros.model.CoinPackage
import com.norranix.naipesnegros.model.Contact
import com.norranix.naipesnegros.model.DeviceToken
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.CoinValueResponse
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.model.response.LoungeResponse
import com.norranix.naipesnegros.model.response.OauthResponse
import com.norranix.naipesnegros.model.response.PreloungeResponse
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.model.response.TournamentMatchResponse
import com.norranix.naipesnegros.model.response.TournamentRankingResponse
import com.norranix.naipesnegros.model.response.TournamentResponse
import com.norranix.naipesnegros.model.response.TournamentStatsResponse
import com.norranix.naipesnegros.model.response.UploadFileResponse
import com.norranix.naipesnegros.model.response.UserResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The game server's REST API. Every call is authorised by the Bearer token that NetModule's
 * OkHttpClient adds, so no method takes a token.
 */
interface RestApi {
    /**
     * Password grant. The form-encoded fields go to the OAuth2 token endpoint, and the caller
     * passes the grant type string. Null client or credential values are left out of the form.
     */
    @FormUrlEncoded
    @POST("oauth/v2/token")
    fun login(@Field("grant_type") grantType: String,
              @Field("client_id") clientId: String?,
              @Field("client_secret") clientSecret: String?,
              @Field("username") username: String?,
              @Field("password") password: String?): Simple<OauthResponse>

    /**
     * Uses the same token endpoint as login, but sends a Facebook access token instead of a
     * username and password. The caller passes the matching grant type.
     */
    @FormUrlEncoded
    @POST("oauth/v2/token")
    fun facebookLogin(@Field("grant_type") grantType: String,
                      @Field("client_id") clientId: String?,
                      @Field("client_secret") clientSecret: String?,
                      @Field("access_token") accessToken: String?): Simple<OauthResponse>

    /**
     * A GET with no parameters. The server identifies the account from the request's
     * authorisation, and the reply is a UserResponse rather than a User.
     */
    @GET("api/enabled")
    fun enabled(): Simple<UserResponse>

    /**
     * Returns the whole User for the current authorisation, parsed straight into the Parcelable
     * model.
     */
    @GET("api/user")
    fun user(): Simple<User>

    /**
     * Sends the whole User as JSON. Because the reply type is a RestResponse, a refused
     * registration still arrives as a body holding the server's errors.
     */
    @POST("register")
    fun register(@Body user: User?): Simple<RestResponse>

    /**
     * Uses the same JSON User body as register, but with PUT on the authorised path, so the server
     * applies it to the current account.
     */
    @PUT("api/user")
    fun editProfile(@Body user: User?): Simple<RestResponse>

    /**
     * Carries a single part. The caller builds the MultipartBody.Part, including its form name,
     * file name and media type.
     */
    @Multipart
    @POST("upload")
    fun upload(@Part file: MultipartBody.Part): Simple<UploadFileResponse>

    /**
     * Form-encoded with the e-mail as its only field. The RestResponse reply tells a known address
     * apart from an unknown one.
     */
    @FormUrlEncoded
    @POST("recover")
    fun recover(@Field("email") email: String): Simple<RestResponse>

    @POST("api/device-token")
    fun registerToken(@Body deviceToken: DeviceToken): Simple<RestResponse>

    @POST("contact")
    fun contact(@Body contact: Contact): Simple<RestResponse>

    @GET("api/coins/packages")
    fun coinsPackages(): Simple<ArrayList<CoinPackage>>

    @GET("api/coins/value")
    fun coinValue(): Simple<CoinValueResponse>

    /**
     * The coin count goes in the query string, even though the verb is POST; the request has no
     * body.
     */
    @POST("api/coins/exchange")
    fun exchangeCoins(@Query("coins") coins: Int): Simple<RestResponse>

    /**
     * The flag is a query value. With the default false, tournament=false is still sent.
     */
    @GET("api/prelounge")
    fun prelounge(@Query("tournament") isTournament: Boolean = false): Simple<PreloungeResponse>

    /**
     * The stake is part of the path, so each stake has its own lounge resource.
     */
    @GET("api/lounge/{stake}")
    fun lounge(@Path("stake") stake: Int): Simple<LoungeResponse>

    /**
     * Here isTournament is a nullable String, unlike in prelounge and deleteLounge. With the
     * default null, the tournament parameter is left out entirely.
     */
    @POST("api/lounge/{stake}")
    fun createLounge(@Path("stake") stake: Int,
                     @Query("tournament") isTournament: String? = null): Simple<RestResponse>

    /**
     * The call has no default value, so every caller must say which kind of lounge to delete.
     */
    @DELETE("api/lounge")
    fun deleteLounge(@Query("tournament") isTournament: Boolean): Simple<RestResponse>

    @POST("api/lounge/pin")
    fun pinLounge(@Query("active") active: Boolean = false): Simple<RestResponse>

    /**
     * The invited user goes in the path, and the stake goes in the query.
     */
    @POST("api/invite/{userId}")
    fun invite(@Path("userId") userId: Int, @Query("stake") stake: Int): Simple<RestResponse>

    @POST("api/reject/{userId}")
    fun reject(@Path("userId") userId: Int): Simple<RestResponse>

    /**
     * With the defaults, the request sends create=false and leaves out game, because a null Query
     * is dropped.
     */
    @POST("api/accept/{id}")
    fun accept(@Path("id") id: Int,
               @Query("create") shouldCreate: Boolean = false,
               @Query("game") gameId: Int? = null): Simple<GameResponse>

    @POST("api/tournament/{stake}")
    fun createTournament(@Path("stake") stake: Int): Simple<TournamentResponse>

    @GET("api/tournament/{stake}")
    fun tournament(@Path("stake") stake: Int): Simple<TournamentResponse>

    @GET("api/tournament-stats")
    fun tournamentStats(): Simple<TournamentStatsResponse>

    /**
     * Both values travel as query parameters of a POST that has no body.
     */
    @POST("api/tournament-match")
    fun findTournamentMatch(@Query("stake") stake: Int,
                            @Query("bot") requestBot: Boolean): Simple<TournamentMatchResponse>

    @GET("api/tournament-ranking")
    fun tournamentRanking(): Simple<TournamentRankingResponse>

    @POST("api/game/{id}/start")
    fun startGame(@Path("id") gameId: Int): Simple<GameResponse>

    @POST("api/game/{id}/ready")
    fun ready(@Path("id") gameId: Int): Simple<GameResponse>

    /**
     * Sends a move as form fields. A null value is left out of the form, while seconds and playKey
     * are sent on every move.
     */
    @FormUrlEncoded
    @POST("api/game/{id}/play")
    fun play(@Path("id") gameId: Int,
             @Field("action") action: String,
             @Field("value") value: String?,
             @Field("seconds") seconds: Int,
             @Field("playKey") playKey: String): Simple<GameResponse>

    /**
     * The Message is serialised as the JSON body, and the reply is a plain RestResponse.
     */
    @POST("api/game/{id}/message")
    fun message(@Path("id") gameId: Int, @Body message: Message): Simple<RestResponse>
}
