/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, and shows a progress bar
 * until a page finishes loading. The WebViewClient overrides only defer to the superclass, apart
 * from hiding the progress bar in onPageFinished. Because a client is set, links open inside this
 * web view rather than in an external browser. getAssets is overridden to return the asset manager
 * of the activity's own resources.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import holders.PrivacyPolicyBinding
import base.BaseActivity
import utils.Analytics
import android.content.res.AssetManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class PrivacyPolicyActivity : BaseActivity() {

    private lateinit var binding: PrivacyPolicyBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        binding = PrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logEvent("privacy_policy_screen_launch")
        // The bar is shown once, here; onPageFinished hides it, and nothing shows it again for
        // later page loads.
        binding.progressBar.visibility= View.VISIBLE
        with(binding.webView) {
            loadUrl("https://policy.example/privacy")

            // A transparent background lets the activity background show through the web view.
            setBackgroundColor(Color.TRANSPARENT)
            settings.javaScriptEnabled = true
            // The default shouldOverrideUrlLoading returns false, so both overloads keep
            // navigation inside this WebView.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(
                    view: WebView, request: WebResourceRequest, error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    binding.progressBar.visibility= View.GONE

                }
            }
        }
    }

    /**
     * Returns the AssetManager belonging to the Resources that this activity reports.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }
}
