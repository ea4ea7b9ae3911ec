/*
 * Binds each file to a cell with a name and a check box, and decides which files can be picked. A
 * file that fails isUseful is drawn at 40% opacity with its check box hidden and ignores taps. In
 * multi-select the check state comes from the file's own selected flag, and a tap is only
 * reported, leaving the toggle to the listener. In single select the adapter keeps checkedPosition
 * itself, and setData clears it so each new list starts with nothing checked.
 */
package cn.briretix.yxt.doccenter.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.doccenter.R;
import cn.briretix.yxt.doccenter.base.PdfConvertUnparsedUtil;
import cn.briretix.yxt.http.bean.filecommon.FileType;
import cn.briretix.yxt.http.model.CommonFileEntity;

/**
 * The doc center's file grid for quoting: one file a cell with its name and check mark. In
 * multi-select mode a tap toggles the file (OnCheckListener); otherwise a tap chooses one file
 * (checkedPosition, -1 when none) and tells the ClickListener.
 */
public class QuoteZyAdapter extends RecyclerView.Adapter<QuoteZyAdapter.Holder> {

    public interface ClickListener {
        void click(int position);
    }

    public interface OnCheckListener {
        void onCheck(int position);
    }

    private final Context mContext;
    public List<CommonFileEntity> dataList = new ArrayList<>();
    /**
     * Callers read this field directly to learn the single choice.
     */
    public int checkedPosition = -1;
    private boolean mIsUploadFileTo;
    private boolean mIsSupportMultiSelect;
    private boolean mIsShowAi;
    private String mScene;
    private ClickListener mListener;
    private OnCheckListener mCheckListener;

    public QuoteZyAdapter(Context context) {
        mContext = context;
    }

    public List<CommonFileEntity> getData() {
        return dataList;
    }

    public void setData(List<CommonFileEntity> list) {
        dataList = list == null ? new ArrayList<>() : list;
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    public void setIsUploadFileTo(boolean isUploadFileTo) {
        mIsUploadFileTo = isUploadFileTo;
    }

    public void setIsSupportMultiSelect(boolean isSupportMultiSelect) {
        mIsSupportMultiSelect = isSupportMultiSelect;
    }

    public void setIsShowAi(boolean isShowAi) {
        mIsShowAi = isShowAi;
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public void setCheckListener(OnCheckListener checkListener) {
        mCheckListener = checkListener;
    }

    /** A file that can be quoted: no folder, and no PDF or Word file still unconverted where that is marked. */
    public boolean isUseful(CommonFileEntity file) {
        if (file == null || FileType.isDir(file.getType())) {
            return false;
        }
        // The folder test runs first. The unparsed test applies only when the scene calls for the
        // convert mark, so in other scenes unparsed PDF or Word files stay pickable.
        return !(PdfConvertUnparsedUtil.shouldShowPdfConvertMark(mScene) && PdfConvertUnparsedUtil.isUnparsedPdfOrWord(file));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_quote_zy, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CommonFileEntity file = dataList.get(position);
        holder.name.setText(file.getName());
        boolean useful = isUseful(file);
        // INVISIBLE rather than GONE keeps the check box's space, so every cell keeps the same
        // layout.
        holder.check.setVisibility(useful ? View.VISIBLE : View.INVISIBLE);
        holder.check.setChecked(mIsSupportMultiSelect ? file.isSelected() : position == checkedPosition);
        holder.itemView.setAlpha(useful ? 1f : 0.4f);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since rows may have moved after binding.
            // NO_POSITION, while a layout is pending, is ignored.
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION || !isUseful(dataList.get(at))) {
                return;
            }
            if (mIsSupportMultiSelect) {
                if (mCheckListener != null) {
                    mCheckListener.onCheck(at);
                }
                return;
            }
            int old = checkedPosition;
            // Tapping the chosen cell again clears the choice. If cell 2 is checked and cell 5 is
            // tapped, cells 2 and 5 redraw. Tapping 5 again sets -1.
            checkedPosition = old == at ? -1 : at;
            // With no earlier choice (-1) there is no old cell to redraw.
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(at);
            if (mListener != null) {
                // The listener gets the tapped position even when the tap cleared the choice, so
                // it has to read checkedPosition to learn the outcome.
                mListener.click(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.quote_zy_name);
            check = itemView.findViewById(R.id.quote_zy_check);
        }
    }
}
