/*
 * Plays a recorded mini lesson on the board: the lesson at extra_path, described by the host's
 * ILessonProvider, is handed to the board's player once the board is ready.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.briretix.Globals;
import cn.briretix.upime.ILessonProvider;
import cn.briretix.upime.LessonInfo;
import cn.briretix.upime.UpimeObject;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends BaseUpimeActivity {
    public static final String EXTRA_PATH = "extra_path";
    private String path;
    private FrameLayout container;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        setupBaseUpimeUI(0, container.getId());
    }

    @Override
    protected void initExtra() {
        path = getIntent().getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void setupBaseUpimeUI(int toolbarContainerId, int boardContainerId) {
        if (upimeFragment != null) {
            return;
        }
        flutterModule.startLessonPlayer(getUpimeParams());
        upimeFragment = flutterModule.buildUI();
        getSupportFragmentManager().beginTransaction().replace(boardContainerId, upimeFragment).commitAllowingStateLoss();
    }

    @Override
    protected Map<String, Object> getUpimeParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        params.put("screenWidth", screenWidthInDp);
        params.put("screenHeight", screenHeightInDp);
        ILessonProvider provider = Globals.INSTANCE.getLessonProvider();
        LessonInfo info = provider == null ? null : provider.getLessonInfo(path);
        if (info != null) {
            params.put("name", info.name);
            params.put("duration", info.duration);
        }
        return params;
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected View getPreviewContainer() {
        return container;
    }

    @Override
    public void resolveWordAndExcel(UpimeObject upimeObject) {
        previewPdfInFlutter(upimeObject);
    }

    @Override
    protected void pdfPreview(UpimeObject upimeObject) {
        previewPdfInFlutter(upimeObject);
    }
}
