package cn.briretix.yxt.base.base;

import android.view.View;

/**
 * Base of the pad's single-page web screens: the subclass inflates its root into view once and
 * builds its web page in init().
 */
public abstract class WebFragmentPad extends SinglePageFragment {

    protected View view;

    protected abstract void init();
}
