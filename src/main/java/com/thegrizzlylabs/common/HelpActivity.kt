/*
 * Base screen that shows help pages in a WebView with JavaScript enabled. onCreate builds the
 * start URL from baseUrl and the optional article path extra. It adds a back handler that walks
 * the WebView history before finishing, and registers the activity as its own menu provider for
 * contact-us and up. HelpWebViewClient keeps links on baseUrl's host inside the WebView and sends
 * mailto links for listed support addresses to the contact form. It hands every other link to an
 * external app, toggles the progress bar, and runs a raw-resource script after each page load.
 * Subclasses supply supportHelper and baseUrl and may list support addresses.
 */
package com.thegrizzlylabs.common

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.MailTo
import androidx.core.view.MenuProvider

import com.thegrizzlylabs.common.ui.enableTGLEdgeToEdge

abstract class HelpActivity : AppCompatActivity(), MenuProvider {

    companion object {
        const val ARTICLE_PATH_KEY = "ARTICLE_PATH"

        private const val TAG = "HelpActivity"
    }

    protected abstract val supportHelper: SupportHelper
    protected abstract val baseUrl: String
    /**
     * Empty by default, so no mailto link reaches the contact form unless a subclass overrides
     * this list.
     */
    protected open val supportEmailAddresses = emptyList<String>()

    /**
     * Read from the launch intent on first use. Null when no path was sent, in which case onCreate
     * adds an empty "q" query parameter instead of a path.
     */
    private val articlePath by lazy {
        intent.getStringExtra(ARTICLE_PATH_KEY)
    }

    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progress_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableTGLEdgeToEdge()
        val webViewClient = HelpWebViewClient()
        setContentView(R.layout.help_activity)
        val webView = findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            setWebViewClient(webViewClient)
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.menu_help)
        }

        addMenuProvider(this)

        // This enabled callback takes every back press: it steps back through the WebView history
        // and finishes the activity only when no history is left.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })

        // For an article path "a/b", the already-encoded segments are appended, giving baseUrl
        // followed by "/a/b". With no path, the URL ends in "?q=".
        val builder = Uri.parse(baseUrl).buildUpon()
        if (articlePath == null) {
            builder.appendQueryParameter("q", "")
        } else {
            builder.appendEncodedPath(articlePath)
        }
        webView.loadUrl(builder.build().toString())
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.help_options_menu, menu)
    }

    /**
     * Returning false for other items leaves them to other menu handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId == R.id.contact_us) {
            supportHelper.openContactUsForm()
            return true
        } else if (itemId == android.R.id.home) {
            finish()
            return true
        }

        return false
    }

    private inner class HelpWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtil.debug(TAG, "Starting to open page $url")
            progressBar.visibility = View.VISIBLE
        }

        /**
         * Returning false lets the WebView load the URL itself, and true keeps it on the current
         * page. Hosts are compared exactly, so a subdomain of the base host counts as external.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val uri = request.url
            LogUtil.debug(TAG, "Loading URL $uri")
            if (uri.host == Uri.parse(baseUrl).host) {
                return false
            } else {
                // The link goes to the contact form only when its parsed "to" value equals one of
                // supportEmailAddresses. Any other mailto link falls through to the external view
                // intent.
                if (MailTo.isMailTo(uri) && MailTo.parse(uri).to in supportEmailAddresses) {
                    supportHelper.openContactUsForm()
                    return true
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return true
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            LogUtil.debug(TAG, "Finished opening page $url")
            progressBar.visibility = View.INVISIBLE
            // The script is read from the raw resource again on every finished page and run in
            // that page, and its result is ignored because the callback is null.
            val javaScript = resources.openRawResource(R.raw.gitbook).use { inputStream ->
                inputStream.bufferedReader().use {
                    it.readText()
                }
            }
            view?.evaluateJavascript(javaScript, null)
        }

        /**
         * Load errors are only logged; no error page or retry is shown from here.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            LogUtil.error(TAG, "Error opening request ${request?.url}. Error: ${error?.description}")
        }
    }
}
