/*
 * Rows of the class search (ClassSearchFragment): each class's name (or alias) and, when searching
 * by student, the names of its students that match the key. The selected row is marked; a tap
 * reports the row, the search type and the matching names.
 */
package com.briretix.student.lib.clazz.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.http.model.TeacherGroupEntity;
import com.briretix.student.lib.R;

/**
 * Keeps its own copy of the classes. Rows read selectedPosition, searchType and searchKey when
 * they are bound, so a setter that does not redraw takes effect only at the next bind.
 */
public class ClassSearchListAdapter extends RecyclerView.Adapter<ClassSearchListAdapter.Holder> {

    /**
     * Gets the row's position at tap time, the search type at tap time, and the names text the row
     * showed when it was bound.
     */
    public interface ClickListener {
        void click(int position, int type, String content, View view);
    }

    private final Context context;
    private final List<TeacherGroupEntity> data = new ArrayList<>();
    private ClickListener listener;
    /**
     * -1 marks no row, since positions start at 0.
     */
    private int selectedPosition = -1;
    /**
     * Only 2 makes rows list matching students. The default 1, and any other value, shows the
     * class name alone.
     */
    private int searchType = 1;
    /**
     * Never null, because setSearchKey turns null into an empty string, and an empty key matches
     * no student.
     */
    private String searchKey = "";

    public ClassSearchListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach the rows until setData
     * runs again.
     */
    public void setData(List<TeacherGroupEntity> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<TeacherGroupEntity> getData() {
        return data;
    }

    /**
     * Redraws every row so the old mark clears and the new one shows.
     */
    public void setSelectedPositon(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Moves the mark without redrawing. Rows show it only when they are next bound.
     */
    public void setSelectIndex(int index) {
        selectedPosition = index;
    }

    /**
     * No redraw happens here. Set this before a call that notifies, such as setData, so the next
     * bind uses it.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey == null ? "" : searchKey;
    }

    /** The class's students whose names hold the key, joined by "、". */
    private String matchingStudents(TeacherGroupEntity group) {
        List<String> names = new ArrayList<>();
        if (group.getUsernames() != null) {
            for (String name : group.getUsernames()) {
                // This is a case-sensitive substring test. With the key "an", "Lan" matches but
                // "Ann" does not.
                if (name != null && !searchKey.isEmpty() && name.contains(searchKey)) {
                    names.add(name);
                }
            }
        }
        // Two matches, "Lan" and "Jan", give "Lan、Jan". No match gives an empty string, which
        // hides the content line in onBindViewHolder.
        return TextUtils.join("、", names);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TeacherGroupEntity group = data.get(position);
        // Shows the alias when it is non-empty, otherwise the class name.
        holder.name.setText(TextUtils.isEmpty(group.getGroupAlias()) ? group.getGroupName() : group.getGroupAlias());
        String students = searchType == 2 ? matchingStudents(group) : "";
        holder.content.setText(students);
        // Uses GONE rather than INVISIBLE, so a row with no matching names takes no room for a
        // second line.
        holder.content.setVisibility(students.isEmpty() ? View.GONE : View.VISIBLE);
        // The selected state and the background come from the same comparison. At most one row is
        // marked, and none is when selectedPosition is -1 or past the end.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFE6EFFF : 0xFFFFFFFF);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it follows any move since the bind.
                // students is the text captured at bind.
                listener.click(holder.getBindingAdapterPosition(), searchType, students, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.search_class_name);
            content = view.findViewById(R.id.search_class_content);
        }
    }
}
