/*
 * Rows of a sort list: each choice's text, the chosen one marked by a tick (when the list shows
 * ticks) and in the brand colour; a tap reports the row's position.
 */
package cn.briretix.yxt.commonui.dialog.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.commonui.R;

/**
 * Accepts any subclass of ClassSortBean, and reads only its name and its selected flag.
 */
public class ClassSortAdapter<T extends ClassSortBean> extends RecyclerView.Adapter<ClassSortAdapter.Holder> {

    public interface Listener {
        void onSelect(int position);
    }

    private final Context context;
    private final boolean hasTick;
    private final Listener listener;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<T> items = new ArrayList<>();

    public ClassSortAdapter(Context context, boolean hasTick, Listener listener) {
        this.context = context;
        this.hasTick = hasTick;
        this.listener = listener;
    }

    /**
     * Returns the list the adapter draws from, not a copy; after changing selection flags in it,
     * the caller must notify the adapter so the rows are redrawn.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // The given list is kept by reference, and every row is redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(item.getName());
        // The text colour and the tick both follow the item's selected flag, so a rebind after the
        // flag changes updates both.
        holder.name.setTextColor(item.isSelected() ? 0xFF2F7BFF : 0xFF333A45);
        holder.tick.setVisibility(hasTick && item.isSelected() ? View.VISIBLE : View.GONE);
        // The position is read when the tap happens rather than taken from position, so it stays
        // correct after rows move without being rebound.
        holder.itemView.setOnClickListener(v -> listener.onSelect(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView tick;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.sort_name);
            tick = view.findViewById(R.id.sort_tick);
        }
    }
}
