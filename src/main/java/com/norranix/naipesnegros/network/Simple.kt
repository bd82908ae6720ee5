package com.norranix.naipesnegros.network

import android.os.Handler
import android.os.Looper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response

/**
 * A Retrofit call whose outcome reaches [process] on the main thread: success as (body, null),
 * failure as (null, error). A non-2xx reply whose error body converts to T (a RestResponse with
 * ok false and its errors) also comes as (body, null), since callers read those errors.
 */
class Simple<T>(private val call: Call<T>, private val errorConverter: Converter<ResponseBody, T>?) {

    fun process(lambda: (T?, Throwable?) -> Unit) {
        // Replies arrive on OkHttp threads, so posting through the main looper lets the lambda
        // touch views.
        val mainHandler = Handler(Looper.getMainLooper())
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = if (response.isSuccessful) response.body()
                else try {
                    response.errorBody()?.let { errorConverter?.convert(it) }
                } catch (e: Exception) {
                    null
                }
                val error = if (response.isSuccessful || body != null) null else HttpException(response)
                mainHandler.post { lambda(body, error) }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                mainHandler.post { lambda(null, t) }
            }
        })
    }

    /**
     * Cancelling an enqueued call makes Retrofit report onFailure, so the lambda still runs with
     * an error.
     */
    fun cancel() {
        call.cancel()
    }
}
