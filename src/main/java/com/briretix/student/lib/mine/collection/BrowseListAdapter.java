/*
 * Rows of the collection and recent-browse lists: the file's name, its class and teacher, and how
 * long a recording may still be watched (CollectionBean / RecentBrowseBean: expired, days left, or
 * nothing when it never expires).
 */
package com.briretix.student.lib.mine.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own copy of the rows. setRows empties and refills that list, so a caller may change
 * its list afterwards without changing what is shown.
 */
public class BrowseListAdapter extends RecyclerView.Adapter<BrowseListAdapter.Holder> {

    /** One row's texts, taken from either bean. */
    public static class Row {
        final String name;
        final String desc;
        final boolean expired;
        /**
         * Days a row can still be watched. onBindViewHolder reads it only when expired is false,
         * and Integer.MAX_VALUE there means the row shows no text.
         */
        final int daysLeft;

        public Row(String name, String desc, boolean expired, int daysLeft) {
            this.name = name;
            this.desc = desc;
            this.expired = expired;
            this.daysLeft = daysLeft;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    /**
     * Replaces every row at once, and an empty list leaves zero items. notifyDataSetChanged
     * redraws all rows instead of working out which ones differ.
     */
    public void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing parent
        // still lets the layout's parameters take effect.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_browse, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Row row = rows.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(row.name);
        holder.desc.setText(row.desc);
        // The checks run in order and expired wins, so expired true with daysLeft 3 shows the
        // expired text. With expired false, daysLeft 5 formats the days-left string with 5, and
        // daysLeft Integer.MAX_VALUE shows nothing.
        if (row.expired) {
            holder.valid.setText(R.string.mine_browse_expired);
        } else if (row.daysLeft == Integer.MAX_VALUE) {
            // Set to empty rather than left alone because holders are reused, and a recycled row
            // would keep the previous row's text.
            holder.valid.setText("");
        } else {
            holder.valid.setText(context.getString(R.string.mine_browse_days_left, row.daysLeft));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView valid;

        /**
         * Looks up the three text views once per holder, so binding never searches the view tree.
         */
        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_browse_name);
            desc = itemView.findViewById(R.id.tv_browse_desc);
            valid = itemView.findViewById(R.id.tv_browse_valid);
        }
    }
}
