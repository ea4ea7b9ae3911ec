/*
 * Shows a list of sort options in a popup, lets the user pick exactly one, and reports the chosen
 * index to the caller before closing. The constructor stores the type, tick flag and callback and
 * then builds the view, so the adapter exists before setData fills it. Each tap goes through the
 * adapter callback here, which rewrites the selection flags, refreshes the list, notifies the
 * caller and dismisses the popup.
 */
package com.briretix.student.lib.clazz.sort;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.dialog.sort.ClassSortAdapter;
import cn.briretix.yxt.commonui.dialog.sort.ClassSortBean;

import com.briretix.student.lib.R;

import java.util.List;

public class ClassSortPopWindow extends PopupWindow {

    /**
     * POP_TOP is full width with bottom-rounded corners; POP_NORMAL wraps its content and has all
     * corners rounded.
     */
    public interface Type {
        int POP_TOP = 0;
        int POP_NORMAL = 1;
    }

    private int mType = Type.POP_TOP;

    private boolean mHasTick = true;

    private Context mContext;

    private LinearLayout mRoot;

    private RecyclerView mSortList;

    private ClassSortAdapter<ClassSortBean> mAdapter;

    private Listener mSelectListener;

    public interface Listener {
        void onSelect(int position);
    }

    /**
     * Clears every item and then flips the tapped one, so after any tap exactly that item is
     * selected, even if it was already selected. Tapping index 2 of four items leaves only item 2
     * selected. The refresh comes before the callback and the dismiss so the list shows the
     * choice.
     */
    private ClassSortAdapter.Listener mListener = (position) -> {
        if (mAdapter == null) {
            return;
        }
        List<ClassSortBean> list = mAdapter.getItems();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (ClassSortBean item : list) {
            if (item == null) {
                continue;
            }
            item.setSelected(false);
        }
        ClassSortBean bean = list.get(position);
        if (bean != null) {
            bean.setSelected(!bean.isSelected());
        }

        mAdapter.notifyDataSetChanged();

        if (mSelectListener != null) {
            mSelectListener.onSelect(position);
        }

        dismiss();
    };

    /**
     * Defaults to the full-width top style with the tick shown.
     */
    public ClassSortPopWindow(Context context, Listener listener) {
        this(context, Type.POP_TOP, true, listener);
    }

    public ClassSortPopWindow(Context context, int type, boolean isHasTick, Listener listener) {
        super(context);
        mContext = context;
        mType = type;
        mHasTick = isHasTick;
        mSelectListener = listener;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_class_sort, null);
        setContentView(view);

        mRoot = view.findViewById(R.id.root);
        mSortList = view.findViewById(R.id.sort_list);

        mAdapter = new ClassSortAdapter<>(mContext, mHasTick, mListener);
        mSortList.setLayoutManager(new LinearLayoutManager(mContext));
        mSortList.setAdapter(mAdapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A type other than these two constants leaves the root at MATCH_PARENT and the popup
        // width unset.
        switch (mType) {
            case Type.POP_NORMAL:
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mRoot.setBackgroundResource(R.drawable.bg_radius_8dp_ffffff);
                setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
                break;
            case Type.POP_TOP:
                // 适应顶部显示
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mRoot.setBackgroundResource(R.drawable.bg_radius_20dp_bottom_ffffff);
                setWidth(ActionBar.LayoutParams.MATCH_PARENT);
                break;
        }
        mRoot.setLayoutParams(params);
        // Height always follows the list content, whatever the type.
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(android.R.style.Animation_Dialog);
        // A transparent window background lets the rounded root drawable show as the visible
        // shape.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(colorDrawable);
    }

    /**
     * A null list is ignored, so the current items stay.
     */
    public void setData(List<ClassSortBean> data) {
        if (data != null && mAdapter != null) {
            mAdapter.setItems(data);
        }
    }
}
