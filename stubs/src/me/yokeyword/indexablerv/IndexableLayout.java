/*
 * Stand-in for me.yokeyword.indexablerv.IndexableLayout of indexablerecyclerview (not the
 * library): a frame holding a vertical RecyclerView that shows an IndexableAdapter's title and
 * entry rows. There is no side index bar.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        recyclerView.setAdapter(adapter.recyclerAdapter());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }
}
