/*
 * The row holder of an expandable tree list: it shows a node, knowing the node after it (for
 * dividers), and may name the view that expands and collapses the node.
 */
package cn.briretix.yxt.commonui.widget.extend;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ExtendedHolder<T> extends RecyclerView.ViewHolder {
    protected final ExtendedRecyclerViewHelper helper;

    public ExtendedHolder(ExtendedRecyclerViewHelper helper, @NonNull View itemView) {
        super(itemView);
        this.helper = helper;
    }

    public abstract void setData(ExtendedNode<T> curNode, ExtendedNode<T> nextNode);

    protected View getExtendedClickView() {
        return null;
    }
}
