/*
 * The in-app web page screen with a back arrow and a title from the "title" extra. The "type"
 * extra chooses how "url" is read: 1 uses it as the address, and any other value, including the
 * default 0, looks it up in LocalStore as a key. The page loads in the WebView with JavaScript on.
 */
package app.web.ui.activity

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.ViewUtils
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.lxzj.photo.eczjzsc.R
import shared.common.core.util.LocalStore

/**
 * A web page with a title bar. Extra "type" 1: "url" is the address itself; 0: "url" is the
 * LocalStore key under which an agreement's address is kept.
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById(R.id.rl_web_top))
        // Passing true selects dark status bar icons, for a light top bar.
        StatusBarHelper.setLightMode(this, true)
        findViewById<ImageView>(R.id.iv_web_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        // A missing extra becomes an empty string rather than null, both as an address and as a
        // LocalStore key.
        val url = intent.getStringExtra("url") ?: ""
        val address = if (intent.getIntExtra("type", 0) == 1) url else LocalStore.getString(url)
        val webView = findViewById<WebView>(R.id.web_view)
        // With a WebViewClient set, links open inside this WebView instead of in an outside
        // browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(address)
    }

    companion object {
        /**
         * The type defaults to 0, the LocalStore lookup. Building and starting the intent is left
         * to ViewUtils.openWebPage.
         */
        fun open(context: Context, url: String, title: String, type: Int = 0) {
            ViewUtils.openWebPage(context, url, title, type)
        }
    }
}
