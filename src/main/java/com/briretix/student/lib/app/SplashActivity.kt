/*
 * Decides where the app goes at launch: it shows a privacy dialog until the policy is accepted,
 * then initializes the environment and routes to LoginActivity or a guest home screen. onCreate
 * either calls afterAcceptPrivacy directly or shows the dialog through the navigation graph. In
 * the second case a local broadcast later calls afterAcceptPrivacy. afterAcceptPrivacy first runs
 * fetchCustomConfigInSplash, which may make two chained network requests, and only its single
 * completion callback picks the next activity. Every Rx subscription is collected in disposables
 * and the receiver is kept in privacyReceiver, so onDestroy can release both.
 */
package com.briretix.student.lib.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.navigation.VisibleFragmentNavigator
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginStatusUtil
import cn.briretix.yxt.http.util.orgsetting.NcOrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.app.ai.CustomMainActivity
import com.briretix.student.lib.login.LoginActivity
import com.briretix.util.BriretixProp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

class SplashActivity : BaseActivity() {

    /**
     * Kept so onDestroy can unregister it and so registerPrivacyReceiver never registers twice. It
     * is null whenever nothing is registered.
     */
    private var privacyReceiver: BroadcastReceiver? = null

    /**
     * Holds every request subscription started here. Clearing it in onDestroy disposes them, so no
     * success or error callback, and therefore no navigation, runs after the activity is gone.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        YXTLog.d(TAG, "SplashActivity onCreate")
        // Runs before super.onCreate and before the task-root check, so the device report is sent
        // even when this instance finishes right away.
        checkAndroidDevice(resources.getBoolean(R.bool.isTab))
        super.onCreate(savedInstanceState)

        // A launcher start (ACTION_MAIN) on a task that already has activities below this one
        // closes the splash instead of starting the login or guest flow a second time.
        if (!isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null && Intent.ACTION_MAIN == mainIntent.action) {
                finish()
                return
            }
        }

        setTheme(R.style.AppTheme)

        setContentView(R.layout.activity_splash)

        // Registered before the branch so that accepting the policy in the dialog, which arrives
        // as a broadcast, resumes the same flow.
        registerPrivacyReceiver()

        if (MainApplication.getApplication().acceptPrivacy()) {
            afterAcceptPrivacy()
        } else {
            showPrivacySign()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        privacyReceiver?.let {
            unregisterReceiver(it)
            privacyReceiver = null
        }
    }

    /**
     * Carries the incoming data URI and extras over so a deep link still reaches its target after
     * login. finish() removes the splash from the back stack.
     */
    private fun goLogin() {
        val inIntent = intent
        val intent = Intent(this, LoginActivity::class.java)
        if (inIntent != null) {
            if (inIntent.data != null) {
                intent.data = inIntent.data
            }
            if (inIntent.extras != null) {
                val bundle = inIntent.extras!!
                intent.putExtras(bundle)
            }
        }
        intent.putExtra("extra_return_to_main", true)
        startActivity(intent)
        finish()
    }

    private fun showPrivacySign() {
        // Returns silently when the layout holds no NavHostFragment, which leaves the splash on
        // screen with no dialog.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
                ?: return
        val navController = navHostFragment.navController
        // The navigator must be added before the graph is inflated, because the graph's
        // destinations can only resolve navigators already known to the provider.
        navController.navigatorProvider.addNavigator(
            VisibleFragmentNavigator(
                this,
                navHostFragment.childFragmentManager, navHostFragment.id
            )
        )
        val graph = navController.navInflater.inflate(R.navigation.navlist)
        // The graph's declared start is overridden so the privacy dialog opens first.
        graph.setStartDestination(R.id.dialog_priacy)
        navController.graph = graph
    }

    /**
     * 接受了隐私策略之后的初始化
     */
    private fun afterAcceptPrivacy() {
        EnvUtil.initSever(applicationContext)

        ScreenUtil.prefetchDeviceModelPolicy(this)

        // Org settings are loaded only when the guest home will actually be shown, that is, when
        // guest mode is on and auto-login is not possible. Guest on with auto-login, or guest off,
        // both go to login, and the callback reads these conditions again once the fetch has
        // finished.
        val needConfigBeforeGuest = LoginStatusUtil.isGuestModeEnabled() && !LoginStatusUtil.canAutoLogin()
        fetchCustomConfigInSplash(needConfigBeforeGuest) {
            if (LoginStatusUtil.isGuestModeEnabled()) {
                if (LoginStatusUtil.canAutoLogin()) {
                    goLogin()
                } else {
                    goMainAsGuestAfterConfig()
                }
            } else {
                goLogin()
            }
        }
    }

    /**
     * 注册隐私协议接受后的广播
     */
    private fun registerPrivacyReceiver() {
        // Guards against a second registration, which would make one broadcast call
        // afterAcceptPrivacy twice.
        if (privacyReceiver != null) {
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                YXTLog.i(TAG, "onReceive, action:$action")
                if ("accept_privacy_policy" == action) {
                    afterAcceptPrivacy()
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("accept_privacy_policy")
        privacyReceiver = receiver
        // Not exported, so only broadcasts from this app can trigger the accept flow.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * 游客模式跳转到主页
     */
    private fun goMainAsGuestAfterConfig() {
        // If the mall is disabled, guest mode still falls back to login.
        if (!NcOrgSettingUtil.isEnableMall) {
            goLogin()
            return
        }

        val schemeIntent = intent
        // Guest mode is stored before the home activity starts, so the home activity sees it from
        // its first read.
        LoginStatusUtil.setGuestMode(true)

        // Custom organisations get CustomMainActivity, and all others get MainActivity.
        val intent = if (MainApplication.getApplication().isCustomOrg()) {
            Intent(this@SplashActivity, CustomMainActivity::class.java)
        } else {
            Intent(this@SplashActivity, MainActivity::class.java)
        }

        if (schemeIntent != null) {
            val data = schemeIntent.data
            if (data != null) {
                intent.data = data
            }
        }

        if (schemeIntent != null) {
            val extras = schemeIntent.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
        }
        intent.putExtra("extra_guest_mode", true)
        startActivity(intent)
        finish()
    }

    /**
     * Splash 阶段先拉取自定义配置，确保访客首页可用。
     */
    private fun fetchCustomConfigInSplash(needNcOrgSetting: Boolean, onComplete: () -> Unit) {
        // onComplete runs exactly once on every path: empty oem, built-in oem, config failure,
        // config success with no org fetch, and org fetch success or failure. The only exception
        // is when the subscription is disposed first.
        val packageoem = BriretixProp.getOem()
        YXTLog.d(TAG, "BriretixProp.getOem()=$packageoem")
        if (packageoem.isNullOrEmpty()) {
            onComplete()
            return
        }

        val lowerOem = packageoem.lowercase(Locale.ROOT)
        // Built-in oem names resolve without a network call. For example, "AI" lowercases to "ai"
        // and applies platform "ai". Any other non-empty name is sent to the server.
        if ("briretix" == lowerOem || "ai" == lowerOem || "hx" == lowerOem) {
            val platform = when (lowerOem) {
                "ai" -> "ai"
                "hx" -> "hx"
                else -> "briretix"
            }
            MainApplication.getApplication().applyResolvedPlatform(platform)
            onComplete()
            return
        }

        val request = CustomConfigRequest()
        request.oemName = packageoem

        val disposable = RetrofitHelper.getService().getCustomConfig(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<CustomConfigResponse> { response ->
                    YXTLog.d(TAG, "getCustomConfig for guest success, oemId=${response.oemId}, platform=${response.platform}")
                    // Order matters: the platform is applied first, then the theme is initialized
                    // from it, then the template config is filled in.
                    MainApplication.getApplication().applyResolvedPlatform(response.platform)
                    ThemeManager.initTheme()
                    MainApplication.getApplication().ensureCustomConfigFromAiTemplateIfNeeded()
                    // The stored org id is replaced only for a positive oemId. A zero or negative
                    // value keeps the old one.
                    if (response.oemId > 0) {
                        val oldOrgId = SpUtil.getOrgId()
                        val newOrgId = response.oemId.toString()
                        YXTLog.d(TAG, "packageoem=$lowerOem, oldOrgId=$oldOrgId, newOrgId=$newOrgId")
                        SpUtil.setOrgId(newOrgId)
                    }
                    // The nested request is added to disposables as well, so onDestroy also
                    // cancels the second step.
                    if (needNcOrgSetting && response.oemId > 0) {
                        YXTLog.d(TAG, "guest oem=$packageoem, orgId=${response.oemId}")
                        val orgDisposable = RetrofitHelper.getService().getNcOrgSetting(OrgSettingReq(response.oemId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                Consumer<OrgSettingResp> { orgSetting ->
                                    YXTLog.d(TAG, "getNcOrgSetting for guest success, orgId=${response.oemId}")
                                    // Stored for the guest home: NcOrgSettingUtil.isEnableMall reads it.
                                    NcOrgSettingUtil.saveNcOrgSetting(orgSetting)
                                    onComplete()
                                },
                                Consumer<Throwable> { error ->
                                    YXTLog.d(TAG, "getNcOrgSetting for guest failed: ${error.message}")
                                    // A failed org-settings fetch still completes, so the splash
                                    // never stalls on a network error.
                                    onComplete()
                                }
                            )
                        disposables.add(orgDisposable)
                    } else {
                        onComplete()
                    }
                },
                Consumer<Throwable> { error ->
                    YXTLog.d(TAG, "getCustomConfig for guest failed: ${error.message}")
                    // If the config fetch fails, routing goes on with whatever platform and org
                    // were already stored.
                    onComplete()
                }
            )
        disposables.add(disposable)
    }

    private fun checkAndroidDevice(isTab: Boolean) {
        // 已检测用户是否使用pad登录
        if (SpUtil.getHasCheckDevice()) {
            return
        }
        // The pad flag comes from the isTab resource and is written before the request. The
        // request's result is only logged and never awaited.
        DeviceUtil.setIsPad(this, isTab)
        val androidReq = CheckAndrodDeviceReq(Build.MODEL)
        val disposable = RetrofitHelper.getService().checkAndrodDevice(androidReq)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Any> { YXTLog.d(TAG, "checkAndrodDevice success") },
                Consumer<Throwable> { error -> YXTLog.d(TAG, "checkAndrodDevice failed: ${error.message}") }
            )
        disposables.add(disposable)
    }

    companion object {
        val TAG: String = "SplashActivity"
        private const val UNKNOWN = 0
        private const val PAD_LABEL = 1

    }

}
