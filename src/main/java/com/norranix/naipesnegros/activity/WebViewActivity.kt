package com.norranix.naipesnegros.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import java.io.IOException
import javax.inject.Inject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Shows the payment page for the package in the Int extra "coinPackageId". The result is
 * RESULT_CODE_SUCCESS only once the payment page reports that package paid; leaving any other way
 * keeps the default (cancelled) result.
 */
class WebViewActivity : AppCompatActivity() {

    @Inject
    lateinit var config: Config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).appComponent.inject(this)
        setContentView(R.layout.activity_web_view)

        // A missing extra yields coinPackageId=0 in the URL.
        val paymentUrl = config.paymentUrl() + "?coinPackageId=" + intent.getIntExtra("coinPackageId", 0)
        val webView = findViewById<WebView>(R.id.webView)
        // After each page of the payment flow, the payment page is asked for the package's state
        // (header X-Payment-Status); only "paid" ends the activity with success.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs on OkHttp's thread, so finishing goes through runOnUiThread.
                OkHttpClient().newCall(Request.Builder().url(paymentUrl).build()).enqueue(object : Callback {
                    // A failed check is dropped; the next finished page asks again.
                    override fun onFailure(call: Call, e: IOException) {}

                    override fun onResponse(call: Call, response: Response) {
                        // use closes the response before comparing; a missing header is null and
                        // counts as not paid.
                        if (response.use { it.header("X-Payment-Status") } == "paid") runOnUiThread {
                            setResult(RESULT_CODE_SUCCESS)
                            finish()
                        }
                    }
                })
            }
        }
        webView.loadUrl(paymentUrl)
    }

    companion object {
        /**
         * RESULT_CODE_SUCCESS is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val REQUEST_CODE_PAYMENT = 1
        const val RESULT_CODE_SUCCESS = 2
    }
}
