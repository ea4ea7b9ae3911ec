/*
 * Stand-in for com.effective.android.panel.view.panel.IPanelView of panelSwitchHelper (not the
 * library): a panel that can take the keyboard's place.
 */
package com.effective.android.panel.view.panel;

public interface IPanelView {
}
