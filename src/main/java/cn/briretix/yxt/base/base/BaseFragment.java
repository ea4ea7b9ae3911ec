/*
 * Base of the app's fragments (BaseWebViewFragment and its pages). Like BaseActivity, it sets the
 * host's orientation by platform when created: pads turn with the sensor in landscape, phones stay
 * portrait. A page that needs another orientation overrides screenOrientation.
 */
package cn.briretix.yxt.base.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.briretix.yxt.util.system.DeviceUtil;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenOrientation();
    }

    /**
     * 根据平台设定宿主横竖屏
     */
    protected void screenOrientation() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (DeviceUtil.isPad()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Looks up the page's views; pages that have some override it and call it themselves. */
    public void initViews(android.view.View view) {
    }

    /**
     * Applies the theme's and the organisation's texts and colours to the page's views; the pages
     * that have views to colour call it once they have found them.
     */
    public void configThemeUI() {
    }

    /**
     * The page's name (the pages override it); null for a page with none.
     */
    public String getName() {
        return null;
    }
}
