/*
 * Shows a set of string filter options in a four-column vertical staggered grid and reports which
 * one is tapped. Both constructors inflate the same layout and then call initView. initView
 * connects the adapter, layout manager, spacing and click forwarding. setListData replaces the
 * options and preselects the current value. A tap travels from the adapter's listener to the
 * FilterClassListener registered through setClassListener.
 */
package com.briretix.student.lib.clazz.list.filter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.briretix.yxt.base.share.classshare.filter.ClassFilterAdapter;
import cn.briretix.yxt.commonui.util.view.ViewUtil;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ClassFilterLayout extends RelativeLayout {
    /**
     * Starts empty so the adapter has a list to show before setListData is called.
     */
    private List<String> listData = new ArrayList<>();//列表数据
    private String content;//选中内容
    private RecyclerView recyclerView;
    private ClassFilterAdapter adapter;
    private Context context;
    private FilterClassListener classListener;

    public ClassFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_class_filter, this);
        // Stored before initView because initView uses it for the adapter and for the dp-to-pixel
        // conversion.
        this.context = context;
        initView();
    }

    public ClassFilterLayout(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_class_filter, this);
        this.context = context;
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        // Four spans, so the options fill rows of four, for example ten options give rows of 4, 4
        // and 2.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        adapter = new ClassFilterAdapter(context);
        adapter.setData(listData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);
        // Each item gets a 16dp gap on its left and bottom, converted to pixels for the screen
        // density.
        recyclerView.addItemDecoration(new SpacesItemDecoration(ViewUtil.dp2px(context, 16f), ViewUtil.dp2px(context, 16f)));
        adapter.setListener(new ClassFilterAdapter.ClickListener() {
            @Override
            public void click(int position, int id, String typeName) {
                // The listener is optional; taps made before setClassListener is called are
                // dropped.
                if (classListener != null) {
                    // Passes the adapter position as the first argument and the tapped label; the
                    // adapter's id argument is not passed on.
                    classListener.filter(position, typeName);
                }
            }
        });
    }

    public void setListData(List<String> listData, String currentData) {
        this.listData = listData;
        adapter.setData(listData);
        // Preselects only a value that is in the list: with ["A","B","C"] and "B", position 1 is
        // selected. An absent value changes nothing, and with duplicates indexOf picks the first
        // match.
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

    public interface FilterClassListener {
        void filter(int id, String typeName);
    }

}
