/*
 * Reads its flags from the "doc_center" bundle and puts the recent collection fragment into the
 * content area. A missing bundle becomes an empty one, so every flag reads false or null. The send
 * button shows only when both isQuote and canSend are set. A tap on it gathers files from the
 * fragment: its selected list in multi-select, otherwise the quote adapter's checked cell. It then
 * posts them on EventBus in a DataCenterMultiSelectEvent and closes.
 */
package cn.briretix.yxt.doccenter.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.model.event.DataCenterMultiSelectEvent;
import cn.briretix.yxt.doccenter.R;
import cn.briretix.yxt.http.model.CommonFileEntity;

/**
 * The doc center on the phone (route /doccenter/DataCenterActivity, flags in the bundle
 * "doc_center"): the recent collection, and, when a page quotes files, the send button that hands
 * the chosen files to that page.
 */
public class DataCenterActivity extends BaseActivity {

    private RecentCollectionFragment mRecentCollection;
    private TextView mSend;
    private boolean mMultiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center);
        Bundle flags = getIntent().getBundleExtra("doc_center");
        if (flags == null) {
            flags = new Bundle();
        }
        boolean isQuote = flags.getBoolean("isQuote");
        mMultiSelect = flags.getBoolean("multiSelect");
        findViewById(R.id.data_center_back).setOnClickListener(v -> finish());
        mSend = findViewById(R.id.data_center_send);
        mSend.setVisibility(isQuote && flags.getBoolean("canSend") ? View.VISIBLE : View.GONE);
        mSend.setOnClickListener(v -> send());
        mRecentCollection = new RecentCollectionFragment(mMultiSelect, false, flags.getString("from"));
        // commitNow runs the transaction before onCreate returns, instead of on a later pass of
        // the main loop.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.data_center_content, mRecentCollection).commitNow();
    }

    /** Lights the send button when files are chosen. */
    public void setCanSend(boolean canSend) {
        mSend.setEnabled(canSend);
    }

    private void send() {
        List<CommonFileEntity> chosen = new ArrayList<>();
        if (mMultiSelect) {
            chosen.addAll(mRecentCollection.getSelectedList());
        } else {
            QuoteZyAdapter adapter = mRecentCollection.getQuoteAdapter();
            // A checkedPosition of -1 means nothing is chosen, and the upper bound keeps a stale
            // position from reading past the data.
            if (adapter.checkedPosition >= 0 && adapter.checkedPosition < adapter.getData().size()) {
                chosen.add(adapter.getData().get(adapter.checkedPosition));
            }
        }
        if (chosen.isEmpty()) {
            // When nothing is chosen the tap does nothing and the screen stays open.
            return;
        }
        EventBus.getDefault().post(new DataCenterMultiSelectEvent(null, chosen));
        finish();
    }
}
