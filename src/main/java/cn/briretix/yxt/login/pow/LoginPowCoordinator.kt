/*
 * Attaches a proof-of-work answer to a login request: fetch a challenge, let LoginPowGate decide
 * whether to solve it, run the injected solver on the given scheduler and store nonce, difficulty
 * and answer in request.pow. Fetch and solve carry separate timeouts, the fetch fixed and the
 * solve taken from the plan. Every failure reaches the caller as a LoginPowException.
 */
package cn.briretix.yxt.login.pow

import cn.briretix.yxt.http.api.request.LoginPowPayload
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.LoginPowChallenge
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.TimeUnit

internal class LoginPowCoordinator(
    private val challenges: () -> Observable<LoginPowChallenge>,
    private val solve: (String, Int) -> NativePowResult,
    private val scheduler: Scheduler,
    private val log: (String) -> Unit,
    private val logError: (String) -> Unit,
) {
    fun attach(request: LoginReq): Observable<LoginReq> {
        // Cleared first so a reused request never carries a stale answer when the challenge is
        // skipped or fails.
        request.pow = null
        return challenges()
            .timeout(LoginPowConstants.FETCH_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .flatMap { challenge -> handle(request, challenge) }
            .onErrorResumeNext { error -> Observable.error(wrap(error)) }
    }

    private fun handle(request: LoginReq, challenge: LoginPowChallenge): Observable<LoginReq> {
        log(
            "getLoginPow difficulty=${challenge.difficulty} " +
                "algorithm=${challenge.algorithm} " +
                "expiresIn=${challenge.expiresIn} " +
                "version=${challenge.version}",
        )
        // evaluate may throw LoginPowException(4) for a blank nonce or unsupported algorithm;
        // flatMap turns that into an error that wrap passes on unchanged.
        val plan = LoginPowGate.evaluate(challenge)
        if (plan is PowPlan.Skip) {
            log("skip pow difficulty=${challenge.difficulty}")
            return Observable.just(request)
        }

        // PowPlan has only Skip and Solve, so after the Skip return this cast always holds.
        val solvePlan = plan as PowPlan.Solve
        // Solving runs on the dedicated scheduler and is bounded by the plan's timeout.
        return Observable
            .fromCallable {
                val result = try {
                    solve(solvePlan.nonce, solvePlan.difficulty)
                } catch (error: UnsatisfiedLinkError) {
                    logError("pow library load failed message=${error.message}")
                    throw LoginPowException(-1)
                }
                log(
                    "pow solve status=${result.status} " +
                        "difficulty=${solvePlan.difficulty} " +
                        "attempts=${result.attempts} " +
                        "durationMs=${result.durationMs}",
                )
                // A zero status alone is not enough: an empty answer also counts as failure.
                if (result.status != LoginPowConstants.NATIVE_STATUS_OK || result.answer.isEmpty()) {
                    logError(
                        "pow solve failed status=${result.status} " +
                            "message=${result.errorMessage}",
                    )
                    throw LoginPowException(4)
                }
                request.pow = LoginPowPayload(
                    solvePlan.nonce,
                    solvePlan.difficulty,
                    result.answer,
                )
                // The same request object is emitted, changed in place.
                request
            }
            .subscribeOn(scheduler)
            .timeout(solvePlan.timeoutMs, TimeUnit.MILLISECONDS)
    }

    // Maps any failure onto a LoginPowException, keeping server error codes.
    private fun wrap(error: Throwable): Throwable {
        return when (error) {
            is LoginPowException -> error
            is ErrorResp -> {
                logError("getLoginPow failed code=${error.code}")
                LoginPowException(error.code)
            }
            else -> {
                logError(
                    "pow failed type=${error::class.java.simpleName} " +
                        "message=${error.message}",
                )
                LoginPowException(-1)
            }
        }
    }
}
