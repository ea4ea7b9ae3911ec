/*
 * Wires the coordinator to the HTTP challenge endpoint, the native SHA-256 solver, a solver
 * scheduler and tagged logging, and exposes attach as a static entry point.
 */
package cn.briretix.yxt.login.pow

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LoginPowRepository {
    private const val TAG = "LoginPow"

    /**
     * One daemon thread, so solves run one at a time and never keep the process alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "briretix-login-pow").apply { isDaemon = true }
    }
    private val coordinator = LoginPowCoordinator(
        challenges = { RetrofitHelper.getService().getLoginPow(CommonEmptyReq()) },
        solve = NativeSha256Pow::nativeSolve,
        scheduler = Schedulers.from(executor),
        log = { message -> YXTLog.i(TAG, message) },
        logError = { message -> YXTLog.e(TAG, message) },
    )

    @JvmStatic
    fun attach(request: LoginReq): Observable<LoginReq> = coordinator.attach(request)
}
