/*
 * Holds the tree of an expandable list and its adapter. The adapter shows the tree flattened:
 * each node, then, when it is expanded (or expanding is off), its children, depth first. The
 * flat list is worked out again whenever the list asks for its size, so a changed isExtended
 * shows after notifyDataSetChanged.
 */
package cn.briretix.yxt.commonui.widget.extend;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendedRecyclerViewHelper {
    private final ExtendedRecyclerViewBuilder.HolderFactory factory;
    private final boolean enableExtended;
    private final ExtendedRecyclerAdapter adapter = new ExtendedRecyclerAdapter();
    private List<? extends ExtendedNode<?>> srcData = Collections.emptyList();

    ExtendedRecyclerViewHelper(ExtendedRecyclerViewBuilder.HolderFactory factory, boolean enableExtended) {
        this.factory = factory;
        this.enableExtended = enableExtended;
    }

    public void updateSrcData(List<? extends ExtendedNode<?>> data) {
        srcData = data == null ? Collections.emptyList() : data;
    }

    public ExtendedRecyclerAdapter getExtendedRecyclerAdapter() {
        return adapter;
    }

    public class ExtendedRecyclerAdapter extends RecyclerView.Adapter<ExtendedHolder<?>> {
        private List<ExtendedNode<?>> shown = new ArrayList<>();

        private List<ExtendedNode<?>> flatten() {
            List<ExtendedNode<?>> list = new ArrayList<>();
            for (ExtendedNode<?> node : srcData) {
                add(list, node);
            }
            shown = list;
            return list;
        }

        private void add(List<ExtendedNode<?>> list, ExtendedNode<?> node) {
            if (node == null) {
                return;
            }
            list.add(node);
            if ((node.isExtended || !enableExtended) && node.sons != null) {
                for (ExtendedNode<?> son : node.sons) {
                    add(list, son);
                }
            }
        }

        /** Where the node stands in the list as shown, or -1. */
        public int getNodePositionFromList(ExtendedNode<?> node) {
            return flatten().indexOf(node);
        }

        @Override
        public int getItemCount() {
            return flatten().size();
        }

        @Override
        public int getItemViewType(int position) {
            return shown.get(position).viewType;
        }

        @NonNull
        @Override
        public ExtendedHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return factory.create(ExtendedRecyclerViewHelper.this, parent, viewType);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onBindViewHolder(@NonNull ExtendedHolder<?> holder, int position) {
            ExtendedNode next = position + 1 < shown.size() ? shown.get(position + 1) : null;
            ((ExtendedHolder) holder).setData(shown.get(position), next);
        }
    }
}
