/*
 * Shows string filter options as a single vertical list and reports the tapped label. Both
 * constructors inflate the shared filter layout and call initView, which connects the adapter, a
 * linear layout manager and click forwarding. Unlike the grid version, it adds no spacing
 * decoration. setListData replaces the options and preselects the current value. Taps reach the
 * FilterClassListener registered through setClassListener, carrying only the label.
 */
package com.briretix.student.lib.clazz.list.filter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.base.share.classshare.filter.ClassFilterAdapter;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.List;

public class PadClassFilterLayout extends LinearLayout {
    /**
     * Starts empty so the adapter has a list before setListData supplies real options.
     */
    private List<String> listData = new ArrayList<>();//列表数据
    private RecyclerView recyclerView;
    private ClassFilterAdapter adapter;
    private Context context;
    private FilterClassListener classListener;

    public PadClassFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_class_filter, this);
        // Stored before initView, which needs it to build the adapter and layout manager.
        this.context = context;
        initView();
    }

    public PadClassFilterLayout(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_class_filter, this);
        this.context = context;
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        // One column, so each option takes its own row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        adapter = new ClassFilterAdapter(context);
        adapter.setData(listData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter.setListener(new ClassFilterAdapter.ClickListener() {
            @Override
            public void click(int position, int id, String typeName) {
                // The listener is optional; taps before setClassListener are ignored.
                if (classListener != null) {
                    // Only the label is forwarded; the adapter's position and id are dropped.
                    classListener.filter(typeName);
                }
            }
        });
    }

    public void setListData(List<String> listData, String currentData) {
        this.listData = listData;
        adapter.setData(listData);
        // Preselects only a value present in the list: with ["A","B"] and "B", position 1 is
        // selected. A missing value leaves the selection unchanged, and duplicates resolve to the
        // first match.
        if (listData.contains(currentData)) {
            adapter.setSelectedPositon(listData.indexOf(currentData));
        }
    }


    /**
     * Gives every item the same left and bottom offset, leaving top and right at zero.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int left;
        private int bottom;

        public SpacesItemDecoration(int left, int bottom) {
            this.left = left;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = left;
            outRect.bottom = bottom;

        }
    }

    public void setClassListener(FilterClassListener classListener) {
        this.classListener = classListener;
    }

    /**
     * Receives the label of the tapped option.
     */
    public interface FilterClassListener {
        void filter(String typeName);
    }

}
