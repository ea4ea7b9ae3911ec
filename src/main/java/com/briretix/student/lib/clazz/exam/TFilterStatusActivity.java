/*
 * Picks the status whose exam results are listed: all (0), not submitted (10), submitted (20) or
 * corrected (30). The status given under "init_staus" is marked; the chosen one comes back under
 * the same key.
 */
package com.briretix.student.lib.clazz.exam;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.briretix.yxt.base.base.BaseActivity;
import com.briretix.student.lib.R;

public class TFilterStatusActivity extends BaseActivity {

    private static final int[] STATUSES = {0, 10, 20, 30};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_status);
        ListView list = findViewById(R.id.filter_status_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.exam_result_status_names)));
        int current = getIntent().getIntExtra("init_staus", 0);
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i] == current) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("init_staus", STATUSES[position]));
            finish();
        });
        findViewById(R.id.filter_status_back).setOnClickListener(v -> finish());
    }
}
