/*
 * Shows the homework evaluate panel as a full-screen, untitled, transparent dialog for phones, and
 * forwards its public calls one to one to that panel. The constructor builds the panel in
 * phone-dialog mode, configures the window, then gives the panel a way to ask whether the dialog
 * is showing and to dismiss it, before loading its data. Touch dispatch is wrapped so the panel
 * sees each gesture's down event first and is told once the gesture's up or cancel event has
 * finished dispatching. Click callbacks from the panel reach the caller's OnClickListener through
 * a bridge object.
 */
package cn.briretix.yxt.homework.evaluate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.briretix.yxt.homework.CheckHomeWorkActivity;
import cn.briretix.yxt.http.api.response.GetTemplateResp;

import java.util.List;

import org.json.JSONArray;

public class EvaluateDialog extends Dialog {
    private final HomeworkEvaluatePanel panel;

    public EvaluateDialog(CheckHomeWorkActivity activity) {
        super(activity);
        // Window features have to be requested before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel = new HomeworkEvaluatePanel(activity, HomeworkEvaluatePanel.EmbedMode.PHONE_DIALOG);
        setContentView(panel);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Colour 0 is fully transparent, so only the panel's own drawing shows and the default
            // dialog frame is hidden.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }

        // Both hooks must be installed before initData so that anything the panel does while
        // loading can already check visibility or dismiss the dialog.
        panel.setVisibilityChecker(this::isShowing);
        panel.setDismissRunnable(this::dismiss);
        panel.initData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down event is handed to the panel before normal dispatch, then processed by the
        // default dialog path unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            panel.noteMaybeHideKeyboardFromOutsideTap(ev);
            return super.dispatchTouchEvent(ev);
        }
        boolean result;
        Window window = this.getWindow();
        // For every other action this repeats the default dialog order: the window's views get the
        // event first and onTouchEvent only runs if none consumed it.
        if (null != window && window.superDispatchTouchEvent(ev)) {
            result = true;
        } else {
            result = onTouchEvent(ev);
        }
        // The flush runs after dispatch has finished, so views inside the window have already
        // handled the gesture's final event when the panel is told it ended.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            panel.flushHideKeyboardFromOutsideTap();
        }
        return result;
    }

    public HomeworkEvaluatePanel getPanel() {
        return panel;
    }

    public void setOnClickListener(final OnClickListener l) {
        // A null listener is passed through as null, clearing the panel's callback; otherwise each
        // bridge method forwards to the same-named listener method with its arguments unchanged.
        panel.setEvaluateClickListener(
                l == null
                        ? null
                        : new EvaluateDialogOnClickBridge() {
                            @Override
                            public void jump() {
                                l.jump();
                            }

                            @Override
                            public void onSend(List<String> imagePaths) {
                                l.onSend(imagePaths);
                            }

                            @Override
                            public void onCancel() {
                                l.onCancel();
                            }
                        });
    }

    public void initData() {
        // The constructor already calls this once, so calling it again reloads the panel's data.
        panel.initData();
    }

    public void init(String comment, List<String> imagePaths, String rootPath,
                     List<GetTemplateResp.PlistTemplateDimensions> dimensions) {
        panel.init(comment, imagePaths, rootPath, dimensions);
    }

    public void setTotalScore(int totalScore) {
        panel.setTotalScore(totalScore);
    }

    public void setAnswerSheetTotalScore(float answerSheetTotalScore) {
        panel.setAnswerSheetTotalScore(answerSheetTotalScore);
    }

    public void setAnswerSheetStudentScore(float score) {
        panel.setAnswerSheetStudentScore(score);
    }

    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        panel.onProcessResult(requestCode, resultCode, data);
    }

    public void setReviseViewStatus(boolean noNeedRevise, Boolean hideRevise) {
        panel.setReviseViewStatus(noNeedRevise, hideRevise);
    }

    public void setHomeworkTemplate(String homeworkId) {
        panel.setHomeworkTemplate(homeworkId);
    }

    public JSONArray getEvaluateTemplateList() {
        return panel.getEvaluateTemplateList();
    }

    public void restoreSendButtonState() {
        panel.restoreSendButtonState();
    }

    /**
     * onSend receives the image paths the panel passes to the bridge's onSend.
     */
    public interface OnClickListener {
        void jump();

        void onSend(List<String> imagePaths);

        void onCancel();
    }
}
