/*
 * Sets a RecyclerView up as an expandable tree list: build(list).init(data, factory)
 * .setEnableExtended(true).complete() gives the helper that takes the tree and owns the adapter.
 */
package cn.briretix.yxt.commonui.widget.extend;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ExtendedRecyclerViewBuilder {

    /** Makes the row holder of a row kind. */
    public interface HolderFactory {
        ExtendedHolder<?> create(ExtendedRecyclerViewHelper helper, ViewGroup parent, int viewType);
    }

    private final RecyclerView recyclerView;
    private List<? extends ExtendedNode<?>> data;
    private HolderFactory factory;
    private boolean enableExtended;

    private ExtendedRecyclerViewBuilder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static ExtendedRecyclerViewBuilder build(RecyclerView recyclerView) {
        return new ExtendedRecyclerViewBuilder(recyclerView);
    }

    public ExtendedRecyclerViewBuilder init(List<? extends ExtendedNode<?>> data, HolderFactory factory) {
        this.data = data;
        this.factory = factory;
        return this;
    }

    /** With it, the children of a collapsed node are hidden; without, every node shows. */
    public ExtendedRecyclerViewBuilder setEnableExtended(boolean enableExtended) {
        this.enableExtended = enableExtended;
        return this;
    }

    public ExtendedRecyclerViewHelper complete() {
        ExtendedRecyclerViewHelper helper = new ExtendedRecyclerViewHelper(factory, enableExtended);
        helper.updateSrcData(data);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(helper.getExtendedRecyclerAdapter());
        return helper;
    }
}
