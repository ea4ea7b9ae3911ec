/*
 * A notice with a title, a message and one button that closes it; an icon can be shown above the
 * title. The button is the public field ok, so callers can restyle it.
 */
package cn.briretix.yxt.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.yxt.commonui.R;

public class SimplealertDialog extends Dialog {

    /**
     * init gives ok a click listener that dismisses the dialog; a caller who sets its own listener
     * replaces that one and must dismiss the dialog itself.
     */
    public TextView ok;
    private TextView mTitle;
    private TextView mContent;
    private ImageView mIcon;

    /**
     * Uses the default dialog theme and is always cancelable; title, content and okText are string
     * resource ids resolved through context.
     */
    public SimplealertDialog(Context context, int title, int content, int okText) {
        super(context);
        init(context.getString(title), context.getString(content), okText, true);
    }

    public SimplealertDialog(Context context, int title, int content, int okText, boolean cancelable, int style) {
        super(context, style);
        init(context.getString(title), context.getString(content), okText, cancelable);
    }

    /**
     * Like the themed form above, except that content is already text and is not looked up as a
     * resource.
     */
    public SimplealertDialog(Context context, int title, String content, int okText, boolean cancelable, int style) {
        super(context, style);
        init(context.getString(title), content, okText, cancelable);
    }

    /** A notice without title. */
    public SimplealertDialog(Context context, int content, int okText, boolean cancelable,
                             boolean canceledOnTouchOutside, int style) {
        super(context, style);
        // Passing a null title makes init hide the title view instead of setting its text.
        init(null, context.getString(content), okText, cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void init(String title, String content, int okText, boolean cancelable) {
        // requestWindowFeature has to come before setContentView or the framework throws, and the
        // views can only be found after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonui_layout_dialog_simple_alert);
        mIcon = findViewById(R.id.alert_icon);
        mTitle = findViewById(R.id.alert_title);
        mContent = findViewById(R.id.alert_content);
        ok = findViewById(R.id.alert_ok);
        if (title == null) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
        }
        mContent.setText(content);
        // okText is a resource id, so this calls the setText(int) overload, which loads the
        // string.
        ok.setText(okText);
        ok.setOnClickListener(v -> dismiss());
        setCancelable(cancelable);
        // The transparent window background means only the layout's own drawing shows; the null
        // check skips this when there is no window.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Shows (or hides) the icon above the title. */
    public void showIcon(boolean show, int iconRes) {
        // When show is false the icon is hidden and iconRes is ignored.
        mIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mIcon.setImageResource(iconRes);
        }
    }
}
