/*
 * The search over the recent collection (key "search_collection" of FragmentContainerActivity),
 * opened by RecentCollectionFragment's search box with the collection ("dataBean"), its select mode
 * ("multi_select") and scene ("data_center_scene"). The typed text keeps the files whose names
 * hold it; the chosen files go to the quoting page as the doc center's send does, and the screen
 * closes with RESULT_OK, on which the doc center closes too.
 */
package cn.briretix.yxt.doccenter.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.briretix.yxt.base.model.event.DataCenterMultiSelectEvent;
import cn.briretix.yxt.doccenter.R;
import cn.briretix.yxt.http.model.CommonFileEntity;
import cn.briretix.yxt.util.system.DeviceUtil;

/**
 * mAllFiles holds the whole collection passed in, and each filter hands the adapter a new list of
 * matches taken from it. The single choice lives in the adapter's checkedPosition, which every
 * filter resets. Multi-select marks live on the file objects through setSelected, so they survive
 * a change of search text.
 */
public class SearchCollectionFragment extends Fragment {

    private final List<CommonFileEntity> mAllFiles = new ArrayList<>();
    private QuoteZyAdapter mAdapter;
    private boolean mMultiSelect;
    private View mSend;
    private View mEmpty;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_collection_layout, container, false);
        Bundle args = requireArguments();
        Object files = args.getSerializable("dataBean");
        // When the argument is missing or not a List, the collection stays empty and the screen
        // shows the empty view.
        if (files instanceof List) {
            mAllFiles.addAll((List<CommonFileEntity>) files);
        }
        mMultiSelect = args.getBoolean("multi_select");
        mSend = view.findViewById(R.id.search_collection_send);
        mEmpty = view.findViewById(R.id.search_collection_empty);
        view.findViewById(R.id.search_collection_back).setOnClickListener(v -> requireActivity().finish());
        mSend.setOnClickListener(v -> send());

        RecyclerView list = view.findViewById(R.id.search_collection_list);
        // The grid has six columns when DeviceUtil.isPad is true and three otherwise.
        list.setLayoutManager(new GridLayoutManager(getActivity(), DeviceUtil.isPad() ? 6 : 3));
        mAdapter = new QuoteZyAdapter(getActivity());
        mAdapter.setIsUploadFileTo(true);
        mAdapter.setIsSupportMultiSelect(mMultiSelect);
        mAdapter.setScene(args.getString("data_center_scene"));
        // In single select a tap only toggles checkedPosition, so the button follows whether a
        // cell is chosen. A second tap on the same cell disables it again.
        mAdapter.setListener(position -> mSend.setEnabled(mAdapter.checkedPosition >= 0));
        mAdapter.setCheckListener(position -> {
            CommonFileEntity file = mAdapter.getData().get(position);
            // The toggle happens here, not in the adapter. It flips the flag on the entity shared
            // with mAllFiles, so the mark is still there when the cell reappears under other text.
            file.setSelected(!file.isSelected());
            mAdapter.notifyItemChanged(position);
            // The check runs over the whole collection, so marks on files hidden by the current
            // text still keep the button enabled.
            mSend.setEnabled(!chosen().isEmpty());
        });
        list.setAdapter(mAdapter);

        ((EditText) view.findViewById(R.id.search_collection_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  rep " still finds "Report.docx".
                filter(s.toString().trim());
            }
        });
        // An empty key matches every file that has a name, since every string contains the empty
        // string. A file with a null name never shows.
        filter("");
        return view;
    }

    /** Shows the files whose names hold the text, all of them for no text. */
    private void filter(String text) {
        // Both sides are lowercased with Locale.ROOT, so matching ignores case whatever the device
        // language. "PDF" finds "plan.pdf".
        String key = text.toLowerCase(Locale.ROOT);
        List<CommonFileEntity> found = new ArrayList<>();
        for (CommonFileEntity file : mAllFiles) {
            if (file != null && file.getName() != null && file.getName().toLowerCase(Locale.ROOT).contains(key)) {
                found.add(file);
            }
        }
        // setData resets checkedPosition, so a single choice is dropped whenever the text changes,
        // and the line below then disables the button.
        mAdapter.setData(found);
        mEmpty.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        mSend.setEnabled(!chosen().isEmpty());
    }

    /** The chosen files: in multi-select those marked (folders aside), else the one tapped. */
    private List<CommonFileEntity> chosen() {
        List<CommonFileEntity> chosen = new ArrayList<>();
        if (mMultiSelect) {
            for (CommonFileEntity file : mAllFiles) {
                // This walks mAllFiles, not the filtered list, so files marked before a search
                // narrowed the grid are still sent. Each file also needs a type other than 0 and
                // must pass isUseful.
                if (file != null && file.isSelected() && file.getType() != 0 && mAdapter.isUseful(file)) {
                    chosen.add(file);
                }
            }
        } else if (mAdapter.checkedPosition >= 0 && mAdapter.checkedPosition < mAdapter.getData().size()) {
            chosen.add(mAdapter.getData().get(mAdapter.checkedPosition));
        }
        return chosen;
    }

    private void send() {
        List<CommonFileEntity> chosen = chosen();
        if (chosen.isEmpty()) {
            return;
        }
        EventBus.getDefault().post(new DataCenterMultiSelectEvent(null, chosen));
        // The result is set before finish so the opening screen receives RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }
}
