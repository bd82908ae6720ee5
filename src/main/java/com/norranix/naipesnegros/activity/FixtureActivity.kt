/*
 * Shows a tournament bracket for the signed-in user, filling avatar slots round by round only as
 * far as the tournament's results reach. onCreate injects the dependencies, reads the tournament
 * from the intent extras and then calls setupUI. setupUI walks nested round checks and places
 * either the user or that round's opponent into each slot. setUserPicture loads each picture with
 * Glide from a URL built from the configured images prefix.
 */
package com.norranix.naipesnegros.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import com.bumptech.glide.Glide
import javax.inject.Inject
import retrofit2.Retrofit

class FixtureActivity : AppCompatActivity() {

    /**
     * Stays null when the intent has no "tournament" extra. Every round check in setupUI is then
     * false, so only the first-round slot gets a picture.
     */
    var tournament: Tournament? = null
    @Inject
    lateinit var retrofit: Retrofit
    /**
     * setUserPicture reads this to build image URLs, so injection in onCreate must come before
     * setupUI runs.
     */
    @Inject
    lateinit var config: Config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fixture)

        (applicationContext as App).appComponent.inject(this)

        if (intent.extras != null) {
            tournament = intent.extras?.getParcelable("tournament")
        }

        setupUI()
    }

    private fun setupUI() {
        // With no current user, setupUI returns at once, so not even the back button gets a
        // listener.
        val me = User.currentUser ?: return

        setUserPicture(me, findViewById(R.id.firstRoundPlaceholderImageView))

        findViewById<Button>(R.id.backButton).setOnClickListener {
            finish()
        }

        // A non-null result flag means that round was played. The nesting shows a round only if
        // every earlier flag is also non-null. For example, if the first and second flags are set
        // and the third is null, the user fills the second and third round slots and the first two
        // opponents are shown.
        if (tournament?.isWinnerFirstRound != null) {
            findViewById<ImageView>(R.id.secondRoundPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)
            findViewById<ImageView>(R.id.firstRoundOpponentPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)

            setUserPicture(me, findViewById(R.id.secondRoundPlaceholderImageView))
            // The !! throws NullPointerException if a round's result is set but its opponent is
            // null. The same holds for each later round.
            setUserPicture(tournament?.firstRoundOpponentUser!!, findViewById(R.id.firstRoundOpponentPlaceholderImageView))

            if (tournament?.isWinnerSecondRound != null) {
                findViewById<ImageView>(R.id.thirdRoundPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)
                findViewById<ImageView>(R.id.secondRoundOpponentPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)

                setUserPicture(me, findViewById(R.id.thirdRoundPlaceholderImageView))
                setUserPicture(tournament?.secondRoundOpponentUser!!, findViewById(R.id.secondRoundOpponentPlaceholderImageView))

                if (tournament?.isWinnerThirdRound != null) {
                    findViewById<ImageView>(R.id.fourthRoundPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)
                    findViewById<ImageView>(R.id.thirdRoundOpponentPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)

                    setUserPicture(me, findViewById(R.id.fourthRoundPlaceholderImageView))
                    setUserPicture(tournament?.thirdRoundOpponentUser!!, findViewById(R.id.thirdRoundOpponentPlaceholderImageView))

                    if (tournament?.isWinnerFourthRound != null) {
                        findViewById<ImageView>(R.id.fifthRoundPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)
                        findViewById<ImageView>(R.id.fourthRoundOpponentPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)

                        setUserPicture(me, findViewById(R.id.fifthRoundPlaceholderImageView))
                        setUserPicture(tournament?.fourthRoundOpponentUser!!, findViewById(R.id.fourthRoundOpponentPlaceholderImageView))

                        // A non-null isWinner shows the final. True puts the user in the winner
                        // slot, and false puts the fifth-round opponent there.
                        if (tournament?.isWinner != null) {
                            findViewById<ImageView>(R.id.winnerPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)
                            findViewById<ImageView>(R.id.fifthRoundOpponentPlaceholderImageView).background = getDrawable(R.drawable.fixture_avatar)

                            setUserPicture(tournament?.fifthRoundOpponentUser!!, findViewById(R.id.fifthRoundOpponentPlaceholderImageView))

                            if (tournament?.isWinner == true) {
                                setUserPicture(me, findViewById(R.id.winnerPlaceholderImageView))
                            }
                            else {
                                setUserPicture(tournament?.fifthRoundOpponentUser!!, findViewById(R.id.winnerPlaceholderImageView))
                            }
                        }
                    }
                }
            }
        }

        if (User.currentUser?.profilePicture != null) {
            Glide.with(this)
                .load("${config.imagesUrl()}${User.currentUser?.profilePicture}")
                .into(findViewById<ImageView>(R.id.firstRoundPlaceholderImageView))
        }
    }

    /**
     * The URL is imagesUrl() joined directly to the picture path with no separator added. A null
     * picture leaves the placeholder's existing background unchanged.
     */
    private fun setUserPicture(user: User, placeHolder: ImageView) {
        if (user.profilePicture != null) {
            Glide.with(this)
                .load("${config.imagesUrl()}${user.profilePicture}")
                .into(placeHolder)
        }
    }
}
