/*
 * Shows the chosen receivers as removable entries. Each item is treated as a Student, showing its
 * name and showing a delete icon only when its id is positive. Tapping the icon hands the row's
 * current position and the student to the OnDeleteListener given at construction, and that
 * listener performs the removal.
 */
package com.briretix.student.lib.msg.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.recycleview.BaseRecyclerAdapter;
import cn.briretix.yxt.http.model.Student;

import com.briretix.student.lib.R;

public class SelectReceiveAdapter<T> extends BaseRecyclerAdapter<T, SelectReceiveAdapter<T>.ViewHolder> {
    private OnDeleteListener mDeleteListener;

    public SelectReceiveAdapter(Context mContext, OnDeleteListener listener) {
        super(mContext);
        this.mDeleteListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_group_create_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Items must be Student instances whatever T is declared as; a null item returns before
        // any view is touched.
        Student bean = (Student) getItem(position);
        if (bean == null) {
            return;
        }
        holder.mTextView.setVisibility(View.VISIBLE);
        holder.mTextView.setText(bean.getName());
        // Ids of zero or below hide the icon, so such entries cannot be removed from this row.
        holder.mDelete.setVisibility(bean.getId() > 0 ? View.VISIBLE : View.GONE);

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    // The position is read at click time rather than taken from the bind-time
                    // position, so it stays right after earlier rows move.
                    mDeleteListener.onDelete(holder.getBindingAdapterPosition(), bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mRoot;
        public TextView mTextView;
        public ImageView mDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            mRoot = (LinearLayout) itemView.findViewById(R.id.root);
            mTextView = (TextView) itemView.findViewById(R.id.textView);
            mDelete = (ImageView) itemView.findViewById(R.id.clear);
            GradientDrawable drawable = (GradientDrawable) mRoot.getBackground();
            // Mutating first keeps the new color on this row's drawable instead of on state it may
            // share with other views loaded from the same resource.
            drawable.mutate();
            drawable.setColor(context.getColor(R.color.color_e0e3e7));
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position, Student data);
    }

}
