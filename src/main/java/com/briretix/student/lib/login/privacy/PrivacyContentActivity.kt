/*
 * Shows the app's user agreement, privacy policy, collected-info list or SDK sharing list, or any
 * page passed in with a title. onCreate picks one of three modes in order: a given page URL goes
 * straight to a web view; a static policy page shown before privacy is accepted is fetched on an
 * IO coroutine, stripped of script and style blocks, and put into a TextView; any other policy
 * page loads in a web view with long press blocked. getWebUrl resolves the policy URL from the
 * page type, the OEM setting and the URLs read from manifest meta-data at construction.
 */
package com.briretix.student.lib.login.privacy

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.LanguageUtil
import cn.briretix.yxt.web.wrapper.WebViewWrapper
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.util.BriretixProp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyContentActivity : BaseWebViewActivity() {
    private var mIvBack: ImageView? = null
    private var mTvtitle: TextView? = null

    /**
     * Filled by getAppInfo from manifest meta-data, with '|' turned into '/'; when non-empty it
     * comes before the OEM and page_id choices in getWebUrl.
     */
    private var mPrivacyPolicyUrl: String? = null
    private var mUserPolicyUrl: String? = null

    /**
     * Page type from EXTRA_TAG; any value but USER_TYPE, PERSONAL_INFO_LIST or SDK_SHARE_LIST is
     * treated as the privacy policy.
     */
    private var mType = 0

    companion object {
        private val TAG: String = PrivacyContentActivity::class.java.simpleName

        const val PRIVACY_TYPE = 2
        const val USER_TYPE = 1
        const val PERSONAL_INFO_LIST = 3
        const val SDK_SHARE_LIST = 4


        /**
         * Manifest meta-data keys read by getAppInfo.
         */
        const val AGREEMENT_URL = "AGREEMENT_URL"
        const val PRIVACY_URL = "PRIVACY_URL"

        const val EXTRA_TAG = "EXTRA_TAG"
        private const val EXTRA_PAGE_URL = "EXTRA_PAGE_URL"
        private const val EXTRA_PAGE_TITLE = "EXTRA_PAGE_TITLE"

        /**
         * 显示隐私协议页面
         */
        fun showPrivacy(context: Context, type: Int) {
            // Without the extra, onCreate falls back to USER_TYPE.
            val intent = Intent(context, PrivacyContentActivity::class.java)
            intent.putExtra(EXTRA_TAG, type)
            context.startActivity(intent)
        }

        /**
         * 显示任意网页, 直接打开传入的 url
         */
        fun showPage(context: Context, title: String, url: String) {
            val intent = Intent(context, PrivacyContentActivity::class.java)
            intent.putExtra(EXTRA_PAGE_TITLE, title)
            intent.putExtra(EXTRA_PAGE_URL, url)
            context.startActivity(intent)
        }
    }

    /**
     * Runs during construction, before onCreate, so it reads package info through the application
     * object rather than this activity.
     */
    init {
        getAppInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        YXTLog.i(TAG, "onCreate")

        // 单页模式: 直接打开传入的 url
        val pageUrl = intent.getStringExtra(EXTRA_PAGE_URL)
        // A page URL wins over EXTRA_TAG; this mode never sets mType.
        if (!pageUrl.isNullOrEmpty()) {
            YXTLog.i(TAG, "show page url=$pageUrl")
            showPlainPage(intent.getStringExtra(EXTRA_PAGE_TITLE), pageUrl)
            return
        }

        mType = intent.getIntExtra(EXTRA_TAG, USER_TYPE)

        // 未同意隐私且为静态协议页时,拉取正文按文本显示
        val url = getWebUrl()
        // Only static pages under /static/privacyPolicy/ are fetched as text; hash-routed pages
        // such as "host/#/privacy" stay in the web view.
        if (!MainApplication.getApplication().acceptPrivacy() && isStaticPolicyHtml(url)) {
            showPolicyText(url)
            return
        }
        // 其它页保持 webview 显示
        if (!MainApplication.getApplication().acceptPrivacy()) {
            YXTLog.i(TAG, "keep webview before privacy, url=$url")
        }

        // The layout must be set before initView, because bindWebView looks up the webview frame
        // in it.
        setContentView(R.layout.activity_privacy_content)

        initView()
        initData()
    }

    /**
     * 单页模式: 纯浏览器视图,标题为传入值
     */
    private fun showPlainPage(title: String?, url: String) {
        setContentView(R.layout.activity_privacy_content)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = title
        // Long press stays enabled in this mode.
        bindWebView(false)
        mWebView?.loadUrl(url)
    }

    override fun onDestroy() {
        // Null in text mode, where no web view is built.
        val wrapper = mWebView
        if (wrapper != null) {
            YXTLog.i(TAG, "destroy webview")
            val view = wrapper.view
            (view.parent as? ViewGroup)?.removeView(view)
            wrapper.destroy()
        }
        mWebView = null
        super.onDestroy()
    }

    /**
     * 拉取静态协议正文并用系统视图显示,不依赖 webview
     */
    private fun showPolicyText(url: String) {
        // This layout has no web view, so mWebView stays null.
        setContentView(R.layout.activity_privacy_content_text)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = when (mType) {
            USER_TYPE -> getString(R.string.user_privacy_name)
            PERSONAL_INFO_LIST -> getString(R.string.personal_info_collected_list)
            SDK_SHARE_LIST -> getString(R.string.sdk_share_list)
            else -> getString(R.string.privacy_name)
        }
        val tvPolicy: TextView = findViewById(R.id.tv_policy)
        YXTLog.i(TAG, "show policy as text, url=$url")
        lifecycleScope.launch {
            // Network reading runs on Dispatchers.IO; the coroutine belongs to lifecycleScope and
            // is cancelled when the activity is destroyed.
            val html = withContext(Dispatchers.IO) { fetchPolicyHtml(url) }
            // Views are not touched once the activity is finishing or destroyed.
            if (isFinishing || isDestroyed) return@launch
            if (!html.isNullOrEmpty()) {
                tvPolicy.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
                YXTLog.i(TAG, "show policy text length=${html.length}")
            } else {
                // A null or empty result, whether from HTTP failure or an exception, shows the
                // network error text.
                tvPolicy.text = getString(R.string.tip_network_error)
            }
        }
    }

    /**
     * 判断是否为静态协议页
     */
    private fun isStaticPolicyHtml(url: String): Boolean {
        // Query and fragment are cut before matching, e.g.
        // ".../privacyPolicy/ai_user.html?x=1#top" becomes ".../ai_user.html" and returns true.
        val path = url.substringBefore('#').substringBefore('?')
        return path.contains("/static/privacyPolicy/") && path.endsWith(".html")
    }

    /**
     * 拉取网页正文并做最简文本化(去掉 script/style),供 HtmlCompat 渲染为纯文本
     */
    @WorkerThread
    internal fun fetchPolicyHtml(url: String): String? {
        if (url.isEmpty()) {
            YXTLog.e(TAG, "fetch policy skipped, empty url")
            return null
        }
        // The fragment is dropped from the request URL.
        val target = url.substringBefore('#')
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(target).openConnection() as HttpURLConnection).apply {
                // Connect and read each time out after 10 seconds.
                connectTimeout = 10000
                readTimeout = 10000
            }
            val code = conn.responseCode
            // Only 2xx responses are read; the body is decoded as UTF-8.
            if (code in 200..299) {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    .replace(Regex("(?is)<(script|style)[^>]*>.*?</\\1>"), "")
            } else {
                YXTLog.e(TAG, "fetch policy http code=$code, url=$target")
                null
            }
        } catch (e: Exception) {
            YXTLog.e(TAG, "fetch policy failed, url=$target", e)
            // Any exception, such as a malformed URL or timeout, is logged and yields null.
            null
        } finally {
            // Runs on every path, including after an exception.
            conn?.disconnect()
        }
    }

    /**
     * 初始化view
     */
    private fun initView() {
        mIvBack = findViewById(R.id.iv_back)
        mTvtitle = findViewById(R.id.tv_title)

        // Passing true blocks long press on agreement pages.
        bindWebView(true)
        //返回
        mIvBack?.setOnClickListener { finish() }
    }

    /**
     * 绑定 webview. 单页模式允许长按,协议模式禁用长按复制
     */
    private fun bindWebView(blockLongClick: Boolean) {
        // Needs a layout containing R.id.webview to be set already.
        val webFrame: FrameLayout = findViewById(R.id.webview)
        mWebView = WebViewWrapper(this).also { it.attachTo(webFrame) }
        mWebView!!.setProperty()
        mWebView!!.setJavaScriptEnabled(true)
        if (blockLongClick) {
            // Returning true consumes the long press, so no selection or copy menu appears.
            mWebView!!.view.setOnLongClickListener { true }
            mWebView!!.view.isLongClickable = false
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Falls back to USER_TYPE when the extra is absent, the same as onCreate.
        mType = intent.getIntExtra(EXTRA_TAG, USER_TYPE)

        mTvtitle?.text = when (mType) {
            USER_TYPE -> getString(R.string.user_privacy_name)
            PERSONAL_INFO_LIST -> getString(R.string.personal_info_collected_list)
            SDK_SHARE_LIST -> getString(R.string.sdk_share_list)
            else -> getString(R.string.privacy_name)
        }

        mWebView?.loadUrl(getWebUrl())
    }


    /**
     * 获取文字url
     */
    private fun getWebUrl(): String {
        // The two list pages use fixed URLs and ignore manifest URLs and OEM.
        if (mType == PERSONAL_INFO_LIST) {
            return if (LoginRespUtil.isStudent()) {
                "https://static.vendor.example/static/privacyPolicy/info_student.html"
            } else {
                "https://static.vendor.example/static/privacyPolicy/info_teacher.html"
            }
        } else if (mType == SDK_SHARE_LIST) {
            return "https://static.vendor.example/static/privacyPolicy/access_directory.html"
        }
        val mainUrlHost = EnvUtil.getWebsiteDomain()
        // Only USER_TYPE takes the agreement branch; PRIVACY_TYPE and unknown types take the
        // privacy branch.
        val isPolicy = mType == USER_TYPE
        var url: String
        if (isPolicy) {
            // A non-empty manifest URL returns at once, before the OEM and page_id choices.
            if (!TextUtils.isEmpty(mUserPolicyUrl)) {
                return mUserPolicyUrl.toString()
            }
            //用户协议
            url = "$mainUrlHost?page_id=4077"
            // A matching OEM replaces the page_id default; for any other OEM the page_id URL
            // stays.
            if (TextUtils.equals("briretix", BriretixProp.getOem())) {
                url = "https://static.vendor.example/static/privacyPolicy/main_user.html"
            } else if (TextUtils.equals("ai", BriretixProp.getOem())) {
                url = "https://static.vendor.example/static/privacyPolicy/ai_user.html"
            } else if (TextUtils.equals("hx", BriretixProp.getOem())) {
                url = "$mainUrlHost/#/userAgreement?noTitle=0&noheader=1"
            }
        } else {
            if (!TextUtils.isEmpty(mPrivacyPolicyUrl)) {
                return mPrivacyPolicyUrl.toString()
            }
            //隐私政策
            val lang = LanguageUtil.getCurrentLanguage(this)
            // The page_id for the privacy policy depends only on whether the current language is
            // "en".
            if (TextUtils.equals(lang, "en")) {
                url = "$mainUrlHost?page_id=4244"
            } else {
                url = "$mainUrlHost?page_id=4004"
            }
            if (TextUtils.equals("briretix", BriretixProp.getOem())) {
                url = "https://static.vendor.example/static/privacyPolicy/main_privacy_zh.html"
            } else if (TextUtils.equals("ai", BriretixProp.getOem())) {
                url = "https://static.vendor.example/static/privacyPolicy/ai_privacy_zh.html"
            } else if (TextUtils.equals("hx", BriretixProp.getOem())) {
                var language = "zh"
                // In this OEM case the language is also sent as a query parameter, "en" or
                // otherwise "zh".
                if (TextUtils.equals(lang, "en")) {
                    language = "en"
                }
                url = "$mainUrlHost/#/privacy?noTitle=0&noheader=1&lang=$language"
            }
        }
        YXTLog.d(TAG, "getWebUrl, url:$url")
        return url
    }


    private fun getAppInfo() {
        val info = MainApplication.getApplication().packageManager.getApplicationInfo(
            MainApplication.getApplication().packageName,
            PackageManager.GET_META_DATA
        )

        // Entries that are absent leave the fields null, so getWebUrl uses its own choices.
        mPrivacyPolicyUrl = info.metaData.getString(PRIVACY_URL)
        mUserPolicyUrl = info.metaData.getString(AGREEMENT_URL)
        mPrivacyPolicyUrl = mPrivacyPolicyUrl?.replace("|", "/")
        mUserPolicyUrl = mUserPolicyUrl?.replace("|", "/")
        YXTLog.i(TAG, "Privacy URL: $mPrivacyPolicyUrl,  User URL: $mUserPolicyUrl")
    }

}
