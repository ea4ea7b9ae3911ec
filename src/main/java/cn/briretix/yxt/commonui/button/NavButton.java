/*
 * A navigation entry: an icon over a label, with a red dot for news. Checking the button marks
 * the icon and the label selected (the drawables and the label colour have a selected state), so
 * the current section stands out. The icon and the label come from the attributes navButtonIcon
 * and navButtonText.
 */
package cn.briretix.yxt.commonui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briretix.yxt.commonui.R;

public class NavButton extends LinearLayout {

    /** The icon; callers change its state directly. */
    public ImageView view;
    protected TextView textView;
    protected android.view.View newsDot;
    private boolean checked;

    public NavButton(Context context) {
        this(context, null);
    }

    public NavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(layoutRes(), this, true);
        view = findViewById(R.id.nav_button_icon);
        textView = findViewById(R.id.nav_button_text);
        newsDot = findViewById(R.id.nav_button_news);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavButton);
        int icon = array.getResourceId(R.styleable.NavButton_navButtonIcon, 0);
        if (icon != 0) {
            view.setImageResource(icon);
        }
        textView.setText(array.getString(R.styleable.NavButton_navButtonText));
        array.recycle();
        setClickable(true);
    }

    protected int layoutRes() {
        return R.layout.commonui_nav_button;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        view.setSelected(checked);
        textView.setSelected(checked);
    }

    public boolean getChecked() {
        return checked;
    }

    /** Shows or hides the news dot. */
    public void showNews(boolean show) {
        newsDot.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowNews() {
        return newsDot.getVisibility() == VISIBLE;
    }

    public void hideText() {
        textView.setVisibility(GONE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
