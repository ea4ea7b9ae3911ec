/*
 * Choices of a class filter as tags; the chosen tag is drawn selected, and a tap chooses it and
 * reports its position and text.
 */
package cn.briretix.yxt.base.share.classshare.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.base.R;

/**
 * Holds one selected position for the whole list. Every change rebinds all items, so the old and
 * the new selected tag are both redrawn.
 */
public class ClassFilterAdapter extends RecyclerView.Adapter<ClassFilterAdapter.Holder> {

    public interface ClickListener {
        /**
         * id is the id of the tapped item view, not a value from the data list.
         */
        void click(int position, int id, String typeName);
    }

    private final Context context;
    /**
     * Empty until setData, so the list shows nothing. setData keeps the caller's list itself, so
     * later changes to it show after the next notify.
     */
    private List<String> data = new ArrayList<>();
    /**
     * Starts at 0, so the first tag is drawn selected before anything is chosen.
     */
    private int selectedPosition;
    private ClickListener listener;

    public ClassFilterAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectedPositon(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(data.get(position));
        holder.name.setSelected(position == selectedPosition);
        holder.name.setTextColor(position == selectedPosition ? 0xFF2F7BFF : 0xFF333A45);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time because the bound position goes stale when items move. NO_POSITION
            // means the item is no longer in the adapter.
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection changes before the listener runs, so the listener already sees the new
            // state.
            setSelectedPositon(at);
            if (listener != null) {
                listener.click(at, v.getId(), data.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
