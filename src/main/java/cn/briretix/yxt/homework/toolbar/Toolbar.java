/*
 * Builds the homework marking toolbar from a pad or phone layout and forwards each button tap to
 * one Listener as a CLICK_TYPE_ code. Selection logic stays with the host, which maps codes back
 * to view ids with getViewId, reads states with isChecked, and drives checked states through
 * toggleChecked, the recheck methods and unselectCommonButton. The buttons present depend on
 * DeviceUtil.isPad(): pads get a more button, phones get three record buttons. Fields for the
 * other set stay null, so methods that touch them check the device or null first.
 */
package cn.briretix.yxt.homework.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.briretix.yxt.homework.R;
import cn.briretix.yxt.homework.popup.PaintPopupWindow;
import cn.briretix.yxt.homework.popup.TextPopupWindow;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.lihang.ShadowLayout;

public class Toolbar extends RelativeLayout {

    /**
     * Codes passed to Listener.onClick; 0 to 12 come from buttons in both layouts or the phone
     * record buttons, and CLICK_TYPE_MORE (−1) only from the pad's more button.
     */
    public static final int CLICK_TYPE_UNDO = 0;
    public static final int CLICK_TYPE_PAINT = 1;
    public static final int CLICK_TYPE_TEXT = 2;
    public static final int CLICK_TYPE_ERASER = 3;
    public static final int CLICK_TYPE_RIGHT = 4;
    public static final int CLICK_TYPE_ERROR = 5;
    public static final int CLICK_TYPE_LABEL = 6;
    public static final int CLICK_TYPE_ROTATE = 7;
    public static final int CLICK_TYPE_QUOTE = 8;
    public static final int CLICK_TYPE_RECORD_AUDIO = 9;
    public static final int CLICK_TYPE_RECORD_CLASS = 10;
    public static final int CLICK_TYPE_RECORD_VIDEO = 11;
    public static final int CLICK_TYPE_HALF = 12;
    public static final int CLICK_TYPE_MORE = -1;

    //下面两个button是画笔和文字，带颜色dot，直接使用ToolbarItemWithDot控件
    public ToolbarItemWithDot mTextButton; //文字
    public ToolbarItemWithDot mPaintButton; //画笔

    public ToolbarItem mUndoButton; //撤销
    public ToolbarItem mRotateButton; //旋转
    public ToolbarItem mEraserButton; //橡皮擦
    public ToolbarItem mRightButton; //对号
    public ToolbarItem mErrorButton; //错号
    public ToolbarItem mTagButton; //标签
    /**
     * Null on phones, since only the pad layout is wired for it.
     */
    public ToolbarItem mMoreButton; //pad上的更多
    public ToolbarItem mHalfButton; //半对
    /**
     * Private, but still included in toggleChecked, getViewId and isChecked.
     */
    private ToolbarItem mQuoteButton;

    /**
     * These three are wired only on phones and stay null on pads.
     */
    public ToolbarItem mRecordClassButton; //课堂录音
    public ToolbarItem mRecordVideoButton; //录屏
    public ToolbarItem mRecordAudioButton; //录制音频

    private Listener mListener;

    /**
     * Each shorter constructor passes −1 for the missing style arguments down to the four-argument
     * one, so every path reaches init.
     */
    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The chosen layout is inflated into this view, so the init methods below can find its
     * children; every id they look up must exist in that layout or the listener setup fails on
     * null.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(DeviceUtil.isPad() ? R.layout.homework_widget_toolbar_pad
                : R.layout.homework_widget_toolbar_phone, this);
        initUndoButton();
        initRotateButton();
        initPaintButton();
        initTextButton();
        initEraserButton();
        initRightButton();
        initHalfButton();
        initErrorButton();
        initTagButton();
        initQuoteButton();
        if (DeviceUtil.isPad()) {
            initMoreButton();
        } else {
            initRecordAudioButton();
            initRecordClassButton();
            initRecordVideoButton();
            // The shadow container may be absent from the layout, so it is null-checked before its
            // background is made transparent.
            ShadowLayout shadowLayout = findViewById(R.id.bottom_toolbar_shadow);
            if (shadowLayout != null) {
                shadowLayout.setLayoutBackground(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Handlers read mListener at tap time, so a listener set after construction still receives
     * taps; taps before that are dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void initUndoButton() {
        mUndoButton = findViewById(R.id.homework_toolbar_item_undo);
        mUndoButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_UNDO);
            }
        });
    }

    private void initTextButton() {
        mTextButton = findViewById(R.id.homework_toolbar_item_with_dot_text);
        // The dot color is read once here from the saved text color; later color changes must be
        // pushed with setDotColor on mTextButton.
        mTextButton.setDotColor(TextPopupWindow.Companion.getTextColorFromSp());
        mTextButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_TEXT);
            }
        });
    }

    private void initPaintButton() {
        mPaintButton = findViewById(R.id.homework_toolbar_item_with_dot_paint);
        // As with the text button, the saved paint color is read only at construction.
        mPaintButton.setDotColor(PaintPopupWindow.Companion.getPaintColorFromSp());
        mPaintButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_PAINT);
            }
        });
    }

    private void initRotateButton() {
        mRotateButton = findViewById(R.id.homework_toolbar_item_rotate);
        mRotateButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_ROTATE);
            }
        });
    }

    private void initEraserButton() {
        mEraserButton = findViewById(R.id.homework_toolbar_item_eraser);
        mEraserButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_ERASER);
            }
        });
    }

    private void initRightButton() {
        mRightButton = findViewById(R.id.homework_toolbar_item_right_sign);
        mRightButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_RIGHT);
            }
        });
    }

    private void initHalfButton() {
        mHalfButton = findViewById(R.id.homework_toolbar_item_half_sign);
        mHalfButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_HALF);
            }
        });
    }

    private void initErrorButton() {
        mErrorButton = findViewById(R.id.homework_toolbar_item_error_sign);
        mErrorButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_ERROR);
            }
        });
    }

    private void initTagButton() {
        mTagButton = findViewById(R.id.homework_toolbar_item_tag);
        mTagButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_LABEL);
            }
        });
    }

    private void initQuoteButton() {
        mQuoteButton = findViewById(R.id.homework_toolbar_item_quote);
        mQuoteButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_QUOTE);
            }
        });
    }

    private void initMoreButton() {
        mMoreButton = findViewById(R.id.homework_toolbar_item_more);
        mMoreButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_MORE);
            }
        });
    }

    private void initRecordAudioButton() {
        mRecordAudioButton = findViewById(R.id.homework_toolbar_item_record_audio);
        mRecordAudioButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_RECORD_AUDIO);
            }
        });
    }

    private void initRecordClassButton() {
        mRecordClassButton = findViewById(R.id.homework_toolbar_item_record_class);
        mRecordClassButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_RECORD_CLASS);
            }
        });
    }

    private void initRecordVideoButton() {
        mRecordVideoButton = findViewById(R.id.homework_toolbar_item_record_video);
        mRecordVideoButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(CLICK_TYPE_RECORD_VIDEO);
            }
        });
    }

    /**
     * The || stops at the first true: the eraser is not asked when the paint button returns true.
     */
    public boolean recheckPaintOrEraser(int id) {
        return mPaintButton.rechecked(id) || mEraserButton.rechecked(id);
    }

    /**
     * Asked in order right, half, error, text, tag, stopping at the first true; paint, eraser,
     * rotate and quote are not included.
     */
    public boolean recheckNormalButton(int id) {
        return mRightButton.rechecked(id) || mHalfButton.rechecked(id) || mErrorButton.rechecked(id)
                || mTextButton.rechecked(id) || mTagButton.rechecked(id);
    }

    /**
     * True if viewId belongs to one of the seven marking tools: paint, error, half, right, text,
     * tag and eraser. This is the same set unselectCommonButton clears; undo, rotate, quote, more
     * and the record buttons return false.
     */
    public boolean isSelectedCommonButton(int viewId) {
        return viewId == mPaintButton.getId() || viewId == mErrorButton.getId() || viewId == mHalfButton.getId()
                || viewId == mRightButton.getId() || viewId == mTextButton.getId() || viewId == mTagButton.getId()
                || viewId == mEraserButton.getId();
    }

    /**
     * Clears only the seven common tools; rotate and quote keep their state.
     */
    public void unselectCommonButton() {
        mPaintButton.setChecked(false);
        mTextButton.setChecked(false);
        mEraserButton.setChecked(false);
        mRightButton.setChecked(false);
        mHalfButton.setChecked(false);
        mErrorButton.setChecked(false);
        mTagButton.setChecked(false);
    }

    /**
     * Each button receives the same id and handles it itself; undo and more are not included, and
     * the record buttons are called only on phones because they are null on pads.
     */
    public void toggleChecked(int id) {
        mRotateButton.toggleChecked(id);
        mPaintButton.toggleChecked(id);
        mTextButton.toggleChecked(id);
        mEraserButton.toggleChecked(id);
        mRightButton.toggleChecked(id);
        mHalfButton.toggleChecked(id);
        mErrorButton.toggleChecked(id);
        mTagButton.toggleChecked(id);
        mQuoteButton.toggleChecked(id);
        if (!DeviceUtil.isPad()) {
            mRecordAudioButton.toggleChecked(id);
            mRecordClassButton.toggleChecked(id);
            mRecordVideoButton.toggleChecked(id);
        }
    }

    /**
     * Maps a click code back to the button's view id; for example CLICK_TYPE_HALF (12) gives
     * mHalfButton's id. Undo, more and the record codes fall through to −1, which here is only a
     * "no view" result and not CLICK_TYPE_MORE.
     */
    public int getViewId(int clickType) {
        int viewId = -1;
        switch (clickType) {
            case CLICK_TYPE_RIGHT:
                viewId = mRightButton.getId();
                break;
            case CLICK_TYPE_ERROR:
                viewId = mErrorButton.getId();
                break;
            case CLICK_TYPE_HALF:
                viewId = mHalfButton.getId();
                break;
            case CLICK_TYPE_LABEL:
                viewId = mTagButton.getId();
                break;
            case CLICK_TYPE_QUOTE:
                viewId = mQuoteButton.getId();
                break;
            case CLICK_TYPE_TEXT:
                viewId = mTextButton.getId();
                break;
            case CLICK_TYPE_PAINT:
                viewId = mPaintButton.getId();
                break;
            case CLICK_TYPE_ROTATE:
                viewId = mRotateButton.getId();
                break;
            case CLICK_TYPE_ERASER:
                viewId = mEraserButton.getId();
                break;

        }
        return viewId;
    }

    /**
     * Covers only rotate, eraser, quote, paint, label and text; any other code, such as
     * CLICK_TYPE_RIGHT, returns false even when that button is checked.
     */
    public boolean isChecked(int clickType) {
        boolean isChecked = false;
        switch (clickType) {
            case CLICK_TYPE_ROTATE:
                isChecked = mRotateButton.getChecked();
                break;
            case CLICK_TYPE_ERASER:
                isChecked = mEraserButton.getChecked();
                break;
            case CLICK_TYPE_QUOTE:
                isChecked = mQuoteButton.getChecked();
                break;
            case CLICK_TYPE_PAINT:
                isChecked = mPaintButton.getChecked();
                break;
            case CLICK_TYPE_LABEL:
                isChecked = mTagButton.getChecked();
                break;
            case CLICK_TYPE_TEXT:
                isChecked = mTextButton.getChecked();
                break;
        }
        return isChecked;
    }

    /**
     * Unchecks the record-audio button; the null check makes this a no-op on pads.
     */
    public void micSet() {
        if (mRecordAudioButton != null) {
            mRecordAudioButton.setChecked(false);
        }
    }

    /**
     * Only pads have a more button, so phones skip this; it uses the no-argument toggleChecked,
     * unlike the id-based calls above.
     */
    public void toggleMoreButton() {
        if (DeviceUtil.isPad()) {
            mMoreButton.toggleChecked();
        }
    }

    /**
     * Receives one of the CLICK_TYPE_ codes for each tap on a wired button.
     */
    public interface Listener {
        void onClick(int type);
    }
}
