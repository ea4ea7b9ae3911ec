/*
 * Every quiz command arrives as JSON on CCmdHandler's classQuizCmdLiveData. A new quiz id rebuilds
 * the card; a repeat of the same id only refreshes the answer count for non-students and resets
 * the closing timer. The card lives in the mask's TAG_CLASS_QUIZ slot. show, close and the delayed
 * close share one main-thread Handler, quizId and the status line. init is meant to be called
 * once, and onDestory removes the card and any pending close.
 */
package com.briretix.student.lib.liveclass.fastlive.quiz

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.model.ClassQuizBean
import com.briretix.student.lib.view.CustomMaskSlidingView
import com.google.gson.Gson

/**
 * The class quiz the teacher puts to the room (c3020): students choose an answer and submit it
 * (c3021); teachers and assistants see how many have answered. The card goes when the quiz's time
 * is over.
 */
class ClassQuizView(private val activity: FragmentActivity, private val mask: CustomMaskSlidingView) {

    /**
     * The cast assumes the manager returns a CCmdHandler for that class.
     */
    private val cCmdHandler = WebSocketManager.getInstance().getHandler(CCmdHandler::class.java) as CCmdHandler
    private val handler = Handler(Looper.getMainLooper())
    private var quizId: Int? = null
    private var status: TextView? = null

    fun init() {
        cCmdHandler.classQuizCmdLiveData.observe(activity) { json ->
            val quiz = Gson().fromJson(json, ClassQuizBean::class.java)
            // After close, quizId is null. A message without cmd then compares null with null and
            // builds no card.
            if (quiz.cmd?.id != quizId) {
                show(quiz)
            }
            if (!LoginRespUtil.isStudent()) {
                status?.text = activity.getString(R.string.fast_live_quiz_answers, quiz.cmd?.answerCount ?: 0)
            }
            // Any earlier pending close is dropped, so only the latest message's deadline counts.
            handler.removeCallbacksAndMessages(null)
            // The deadline is startTime plus timer seconds. For example, start 1,000,000 ms, timer
            // 30 and now 1,005,000 gives 25,000 ms left. A missing startTime counts as 0, which
            // makes left negative and closes the card at once.
            val left = (quiz.cmd?.startTime ?: 0L) + quiz.timer * 1000L - System.currentTimeMillis()
            if (left > 0) handler.postDelayed({ close() }, left) else close()
        }
    }

    private fun show(quiz: ClassQuizBean) {
        // Clears any earlier quiz card and its timer before the new one is built.
        close()
        quizId = quiz.cmd?.id
        mask.addChildView(CustomMaskSlidingView.TAG_CLASS_QUIZ)
        // If the mask yields no view, quizId is already set, so repeats of this quiz will not try
        // to show it again.
        val card = mask.getSlidingView(CustomMaskSlidingView.TAG_CLASS_QUIZ) ?: return
        val padding = ViewUtil.dp2px(activity, 16f)
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            addView(TextView(activity).apply { text = activity.getString(R.string.fast_live_quiz_title, quiz.cmd?.sequence ?: 1) })
        }
        val status = TextView(activity)
        if (LoginRespUtil.isStudent()) {
            val choices = RadioGroup(activity)
            quiz.choices.orEmpty().forEach { choice ->
                choices.addView(RadioButton(activity).apply {
                    text = "${choice.key}. ${choice.content ?: ""}"
                    // The key stored here is what gets submitted as the answer.
                    tag = choice.key
                })
            }
            content.addView(choices)
            content.addView(TextView(activity).apply {
                setText(R.string.fast_live_quiz_submit)
                setTextColor(Color.WHITE)
                setBackgroundColor(activity.getColor(R.color.fl_functional_colorinfo_default))
                gravity = Gravity.CENTER
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener {
                    // With nothing checked, checkedRadioButtonId is -1, the lookup finds no button
                    // and nothing is sent.
                    val answer = choices.findViewById<RadioButton>(choices.checkedRadioButtonId)?.tag as? String ?: return@setOnClickListener
                    // The id and the answer are written into the JSON text by string templates.
                    cCmdHandler.sendCmd("c[3021,{\"id\":${quiz.cmd?.id},\"answer\":\"$answer\"}]")
                    status.text = activity.getString(R.string.fast_live_quiz_submitted, answer)
                    isEnabled = false
                    choices.isEnabled = false
                }
            })
        }
        content.addView(status)
        card.addView(content)
        // Kept so later messages can update the answer count on this card.
        this.status = status
    }

    private fun close() {
        handler.removeCallbacksAndMessages(null)
        mask.removeChildView(CustomMaskSlidingView.TAG_CLASS_QUIZ)
        status = null
        // Clearing quizId lets the next quiz, or the same id sent again, build a fresh card.
        quizId = null
    }

    fun onDestory() = close()
}
