/*
 * Builds the whiteboard toolbar and turns its button clicks into drawing requests such as mode,
 * pen, text and eraser settings. The first click on a tool selects it directly, and a click on the
 * already checked tool opens that tool's popup for size and color. The chosen pen color and line
 * size are kept in fields and attached to later pen and shape requests. tbCurrent tracks the
 * single checked tool, and getToolBar chooses the concrete subclass from the listener flag.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.briretix.Globals;
import cn.briretix.server.req.dealtool.SetModeRequest;
import cn.briretix.server.req.dealtool.SetPenRequest;
import cn.briretix.server.req.dealtool.SetRubberRequest;
import cn.briretix.server.req.dealtool.SetTextRequest;
import cn.briretix.upime.UpimeConfig;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.view.RubberSelectPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.PenSelectPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.ShapePopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.v2.ToolButton;

import java.util.HashMap;
import java.util.Map;

public class ToolBar extends Fragment {

    protected View view;
    protected ToolButton tb_choice;
    protected ToolButton tb_pen;
    protected ToolButton tb_text;
    protected ToolButton tb_rubber;
    public ToolButton tb_setting;
    public ToolButton tb_out;
    protected ToolButton tb_pic;
    protected Context mContext;
    protected RubberSelectPopupWindow rubberSelectPopupWindow;
    protected PictureSelect pictureSelectWindow;
    protected ShapePopupWindow mShapePopupWindow;

    /**
     * Selected color indexes handed to the pen popup; entry 0 indexes
     * PenSelectPopupWindow.penColorArray in getSelectorLineColor.
     */
    protected int[] mSelectorColors = new int[]{9, 9};

    /**
     * The checked tool, starting as tb_pen; checkTb swaps the checked state from it to the new
     * tool.
     */
    @Nullable
    protected ToolButton tbCurrent;

    /**
     * Button maps by view id, read only by updateAllButtonBgStatus to decide which buttons lose
     * their highlight.
     */
    protected HashMap<Integer, ToolButton> mOperateButtonMap = new HashMap<>(16);
    protected HashMap<Integer, ToolButton> mNormalButtonMap = new HashMap<>(16);
    protected View.OnClickListener clickListener;
    protected ToolButton mTbShape;
    protected PenSelectPopupWindow pSelectPen;

    //  保存用户选择的颜色，尺寸变量
    protected int[] colorLine;
    /**
     * Zero means no line width has been chosen yet, so requests then leave width unset;
     * checkLineSize records the value here.
     */
    protected int sizeLine;
    protected int sizeText;
    protected int[] colorText;

    /**
     * Selected size indexes passed to the pen popup as its initial check state.
     */
    protected int[] mSelectedSize = new int[]{0, 1};
    protected ToolButton mTbFocus;

    protected int[] getCheckColorIndex() {
        return mSelectorColors;
    }

    /**
     * Sends the eraser width straight away; called from the eraser popup with the size the user
     * picked.
     */
    protected void chooseRubberSize(int v) {
        SetRubberRequest setRubberRequest = new SetRubberRequest();
        setRubberRequest.width = v;
        setRubberRequest.send();
    }

    /**
     * These hooks do nothing in this class.
     */
    public void setRecordStatus(boolean status) {
    }

    public void setRecordAutoTime(boolean status) {
    }

    public void setRecordTime(int time) {
    }

    public void dismiss() {
    }

    public void exit() {
    }

    public int getSizeLine() {
        return sizeLine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_toolbar_s, container, false);
        tb_choice = view.findViewById(R.id.tb_choice);
        tb_pen = view.findViewById(R.id.tb_pen);

        tb_text = view.findViewById(R.id.tb_text);
        tb_rubber = view.findViewById(R.id.tb_rubber);
        tb_setting = view.findViewById(R.id.tb_setting);
        tb_out = view.findViewById(R.id.tb_out);
        tb_pic = view.findViewById(R.id.tb_pic);
        mTbShape = view.findViewById(R.id.tb_shape);
        mTbFocus = view.findViewById(R.id.tb_focus);

        // Each button is optional because the layout may not contain it, so missing buttons are
        // simply left unwired.
        if (tb_choice != null) {
            tb_choice.setOnClickListener(this::onClick);
        }
        if (tb_pen != null) {
            tb_pen.setOnClickListener(this::onClick);
        }
        if (tb_text != null) {
            tb_text.setOnClickListener(this::onClick);
        }
        if (tb_rubber != null) {
            tb_rubber.setOnClickListener(this::onClick);
        }
        if (tb_pic != null) {
            tb_pic.setOnClickListener(this::onClick);
        }
        if (mTbShape != null) {
            mTbShape.setOnClickListener(this::onClick);
        }

        if (mTbFocus != null) {
            mTbFocus.setOnClickListener(this::onClick);
        }

        // The pen starts as the current tool, so checkTb has a non-null tbCurrent from the first
        // click.
        tbCurrent = tb_pen;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View newView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(newView, savedInstanceState);
        // Runs after the view exists so that feature-based hiding can find the buttons.
        supportFeatures(newView);
    }

    /**
     * 根据不同版的需求隐藏功能
     */
    protected void supportFeatures(@NonNull View newView) {
        // With no config, every button stays visible; when files are not supported, the cloud and
        // picture buttons are hidden.
        UpimeConfig config = Globals.INSTANCE.getUpimeConfig();
        if (config != null) {
            if (!config.supportFiles()) {
                View view = newView.findViewById(R.id.tb_cloud);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                view = newView.findViewById(R.id.tb_pic);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Popups are built here rather than in onCreateView and need a context, so onClick must
        // not run before this method.
        mContext = getContext();
        mShapePopupWindow = new ShapePopupWindow(mContext);
        // A shape choice sends its mode with the last chosen pen color and line width; each is
        // added only once it has been set.
        mShapePopupWindow.setShapeCallBack((type) -> {
            SetModeRequest setModeRequest = new SetModeRequest();
            setModeRequest.mode = type;
            if (colorLine != null) {
                setModeRequest.color = colorLine;
            }
            if (sizeLine != 0) {
                setModeRequest.width = sizeLine;
            }
            setModeRequest.send();
        });

        pSelectPen = new PenSelectPopupWindow(mContext);
        // The popup shares these arrays, so the initial selection comes from the toolbar's state.
        pSelectPen.setCheckColorIndex(getCheckColorIndex());
        pSelectPen.setCheckSizeIndex(mSelectedSize);
        if (tb_pen != null) {
            tb_pen.setSmallLineColor(pSelectPen.getPenColor());
        }

        if (tb_text != null) {
            tb_text.setSmallLineColor(pSelectPen.getTextColor());
        }

        pSelectPen.setOnClickListener(new PenSelectPopupWindow.OnClick() {
            @Override
            public void checkLineSize(int width) {
                SetPenRequest setModeRequest = new SetPenRequest();
                setModeRequest.width = width;
                if (colorLine != null) {
                    setModeRequest.color = colorLine;
                }
                sizeLine = width;
                setModeRequest.send();
            }

            @Override
            public void checkTextSize(int width) {
                SetTextRequest setTextRequest = new SetTextRequest();
                setTextRequest.width = width;
                if (colorText != null) {
                    setTextRequest.color = colorText;
                }
                sizeText = width;
                setTextRequest.send();
            }

            @Override
            public void checkLineColor(int[] colors, View toolButton) {
                // The popup closes first, then the id of the calling button decides the branch: a
                // pen color is stored in colorLine and a text color in colorText for later requests;
                // each is sent with the last width of its kind (sizeLine, sizeText) when non-zero.
                pSelectPen.dismiss();
                int id = toolButton.getId();
                if (id == R.id.tb_pen) {
                    if (tb_pen != null) {
                        tb_pen.setSmallLineColor(colors);
                    }
                    SetPenRequest setPenRequest = new SetPenRequest();
                    setPenRequest.color = colors;
                    if (sizeLine != 0) {
                        setPenRequest.width = sizeLine;
                    }
                    colorLine = colors;
                    setPenRequest.send();
                } else if (id == R.id.tb_text) {
                    if (tb_text != null) {
                        tb_text.setSmallLineColor(colors);
                    }

                    SetTextRequest setTextRequest = new SetTextRequest();
                    setTextRequest.color = colors;
                    if (sizeText != 0) {
                        setTextRequest.width = sizeText;
                    }
                    colorText = colors;
                    setTextRequest.send();
                }
            }

        });

        rubberSelectPopupWindow = new RubberSelectPopupWindow(mContext);
        // Picking a size closes the popup and then sends the eraser width.
        rubberSelectPopupWindow.setOnClickListener(new RubberSelectPopupWindow.OnSelectedRubberSizeListener() {
            @Override
            public void onClick(int checkSize) {
                rubberSelectPopupWindow.dismiss();
                chooseRubberSize(checkSize);
            }
        });

        pictureSelectWindow = new PictureSelect();
        // Passes on whatever listener setClickListener stored, so setClickListener must be called
        // before this point or the picture window gets null.
        pictureSelectWindow.setOnClickListener(clickListener);
    }

    public int[] getSelectorLineColor() {
        // Looks up the row of penColorArray at the selected index; with the default {9, 9}, that
        // is row 9.
        return PenSelectPopupWindow.penColorArray[mSelectorColors[0]];
    }

    /**
     * Forwards the flag to every tool button; all of them must have been found in the layout.
     */
    public void setEnable(boolean enable) {
        tb_choice.setEnable1(enable);
        tb_pen.setEnable1(enable);
        tb_text.setEnable1(enable);
        tb_rubber.setEnable1(enable);
        tb_pic.setEnable1(enable);
        mTbShape.setEnable1(enable);
        mTbFocus.setEnable1(enable);
    }

    /**
     * For pen, eraser, text and shape, getChecked is read before checkTb runs: the first click on
     * an unchecked tool only selects it through doSelectTool, and a second click on the now
     * checked tool opens its popup. Choice and focus just select the tool and send a fixed mode
     * value.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tb_choice) {
            checkTb(tb_choice);
            SetModeRequest setModeRequest = new SetModeRequest();
            setModeRequest.mode = 0;
            setModeRequest.send();
        } else if (id == R.id.tb_pen) {
            if (tb_pen.getChecked()) {
                pSelectPen.show(tb_pen, PenSelectPopupWindow.MODE_PEN);
            } else {
                pSelectPen.doSelectTool(PenSelectPopupWindow.MODE_PEN, tb_pen);
            }
            checkTb(tb_pen);
        } else if (id == R.id.tb_rubber) {
            if (tb_rubber.getChecked()) {
                rubberSelectPopupWindow.show(tb_rubber);
            } else {
                rubberSelectPopupWindow.doSelectTool();
            }
            checkTb(tb_rubber);
        } else if (id == R.id.tb_text) {
            if (tb_text.getChecked()) {
                pSelectPen.show(tb_text, PenSelectPopupWindow.MODE_TEXT);
            } else {
                pSelectPen.doSelectTool(PenSelectPopupWindow.MODE_TEXT, tb_text);
            }
            checkTb(tb_text);
        } else if (id == R.id.tb_pic) {
            // Returns early while the picture window is already added, so repeated taps never show
            // it twice.
            if (pictureSelectWindow.isAdded()) {
                return;
            }
            pictureSelectWindow.show(getChildFragmentManager(), tb_pic);
        } else if (id == R.id.tb_shape) {
            if (mTbShape.getChecked()) {
                mShapePopupWindow.show(mTbShape);
            } else {
                mShapePopupWindow.doSelectTool(sizeLine, colorLine);
            }
            checkTb(mTbShape);
        } else if (id == R.id.tb_focus) {
            checkTb(mTbFocus);
            SetModeRequest setModeRequest = new SetModeRequest();
            setModeRequest.mode = 3;
            setModeRequest.send();
        }
    }

    protected void checkTb(ToolButton curTb) {
        // Compares by view id, so clicking the current tool again keeps it checked instead of
        // toggling it off.
        if (tbCurrent.getId() == curTb.getId()) {
            return;
        }
        tbCurrent.setChecked(false);
        tbCurrent = curTb;
        tbCurrent.setChecked(true);
    }

    public static ToolBar getToolBar() {
        // The listener flag decides the variant: true builds a ToolBarS, otherwise a ToolBarT.
        return Globals.INSTANCE.isListener() ? new ToolBarS() : new ToolBarT();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * A button from the normal map clears the background and image filter of every other normal
     * button. A button from the operate map clears every other button in both maps. A button in
     * neither map changes nothing.
     */
    protected void updateAllButtonBgStatus(View v) {
        if (mNormalButtonMap.get(v.getId()) != null) {
            for (Map.Entry<Integer, ToolButton> entry : mNormalButtonMap.entrySet()) {
                if (v.getId() == entry.getKey()) {
                    continue;
                }
                entry.getValue().setBackgroundResource(0);
                entry.getValue().clearImgFilter();
            }
        } else if (mOperateButtonMap.get(v.getId()) != null) {
            for (Map.Entry<Integer, ToolButton> entry : mNormalButtonMap.entrySet()) {
                if (v.getId() == entry.getKey()) {
                    continue;
                }
                entry.getValue().setBackgroundResource(0);
                entry.getValue().clearImgFilter();
            }

            for (Map.Entry<Integer, ToolButton> entry : mOperateButtonMap.entrySet()) {
                if (v.getId() == entry.getKey()) {
                    continue;
                }
                entry.getValue().setBackgroundResource(0);
                entry.getValue().clearImgFilter();
            }
        }
    }
}
