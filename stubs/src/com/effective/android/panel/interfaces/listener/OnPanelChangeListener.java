/*
 * Stand-in for com.effective.android.panel.interfaces.listener.OnPanelChangeListener of
 * panelSwitchHelper (not the library): what the helper reports as the input area changes.
 */
package com.effective.android.panel.interfaces.listener;

import com.effective.android.panel.view.panel.IPanelView;

public interface OnPanelChangeListener {
    void onKeyboard();

    void onNone();

    void onPanel(IPanelView panel);

    void onPanelSizeChange(IPanelView panel, boolean portrait, int oldWidth, int oldHeight, int width, int height);
}
