/*
 * Stand-in for me.yokeyword.indexablerv.IndexableAdapter of indexablerecyclerview (not the
 * library). The subclass makes and binds title rows and entry rows; setDatas sorts the entries by
 * the pinyin of their index text and puts a title row (the first letter, or "#") before each
 * group. IndexableLayout shows the rows.
 */
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    static final int TYPE_TITLE = 0;
    static final int TYPE_CONTENT = 1;

    /** A title row (title set, item null) or an entry row. */
    static final class Row<T> {
        final String title;
        final T item;

        Row(String title, T item) {
            this.title = title;
            this.item = item;
        }
    }

    private final List<Row<T>> rows = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        List<T> sorted = new ArrayList<>(datas == null ? Collections.emptyList() : datas);
        Collections.sort(sorted, (a, b) -> sortKey(a).compareTo(sortKey(b)));
        rows.clear();
        String current = null;
        for (T item : sorted) {
            String title = titleOf(item);
            if (!title.equals(current)) {
                rows.add(new Row<>(title, null));
                current = title;
            }
            rows.add(new Row<>(title, item));
        }
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    private static String sortKey(IndexableEntity item) {
        String key = PinyinUtil.getPingYin(item.getFieldIndexBy()).toUpperCase(Locale.ROOT);
        // Titles that are not letters ("#") go after Z, as in the index bar.
        return (titleOfKey(key).equals("#") ? "\uffff" : "") + key;
    }

    private static String titleOf(IndexableEntity item) {
        return titleOfKey(PinyinUtil.getPingYin(item.getFieldIndexBy()).toUpperCase(Locale.ROOT));
    }

    private static String titleOfKey(String key) {
        return !key.isEmpty() && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' ? key.substring(0, 1) : "#";
    }

    List<Row<T>> rows() {
        return rows;
    }

    /** The RecyclerView adapter that shows these rows; made once, by IndexableLayout. */
    RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter() {
        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public int getItemViewType(int position) {
                    return rows.get(position).item == null ? TYPE_TITLE : TYPE_CONTENT;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return viewType == TYPE_TITLE ? onCreateTitleViewHolder(parent) : onCreateContentViewHolder(parent);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    Row<T> row = rows.get(position);
                    if (row.item == null) {
                        onBindTitleViewHolder(holder, row.title);
                    } else {
                        onBindContentViewHolder(holder, row.item);
                    }
                }

                @Override
                public int getItemCount() {
                    return rows.size();
                }
            };
        }
        return recyclerAdapter;
    }
}
