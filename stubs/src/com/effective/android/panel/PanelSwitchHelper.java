/*
 * Stand-in for com.effective.android.panel.PanelSwitchHelper of panelSwitchHelper (not the
 * library). It switches a content view between no input, the soft keyboard (focusing the first
 * EditText in the view and asking the input method for it) and back, and tells its listeners.
 * Panels are not switched to: the PanelViews in the layout stay as the layout shows them.
 */
package com.effective.android.panel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;

import java.util.ArrayList;
import java.util.List;

public final class PanelSwitchHelper {
    private static final String TAG = "PanelSwitchHelper";
    private static final int STATE_NONE = 0;
    private static final int STATE_KEYBOARD = 1;

    private final View contentView;
    private final List<OnPanelChangeListener> listeners;
    private final boolean logTrack;
    private int state = STATE_NONE;

    private PanelSwitchHelper(Builder builder) {
        this.contentView = builder.contentView;
        this.listeners = builder.listeners;
        this.logTrack = builder.logTrack;
    }

    public static final class Builder {
        private final View contentView;
        private final List<OnPanelChangeListener> listeners = new ArrayList<>();
        private boolean logTrack;

        public Builder(Window window, View root) {
            this.contentView = root;
        }

        public Builder addPanelChangeListener(OnPanelChangeListener listener) {
            listeners.add(listener);
            return this;
        }

        public Builder logTrack(boolean logTrack) {
            this.logTrack = logTrack;
            return this;
        }

        /** showKeyboard asks for the keyboard at once. */
        public PanelSwitchHelper build(boolean showKeyboard) {
            PanelSwitchHelper helper = new PanelSwitchHelper(this);
            if (showKeyboard) {
                helper.toKeyboardState();
            }
            return helper;
        }
    }

    public void toKeyboardState() {
        EditText input = findInput(contentView);
        if (input != null) {
            input.requestFocus();
            inputMethodManager().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
        changeState(STATE_KEYBOARD);
    }

    /** Hides the keyboard and returns to no input. */
    public void resetState() {
        inputMethodManager().hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        changeState(STATE_NONE);
    }

    /** Consumes a back press while the keyboard is up, by hiding it; false when nothing is up. */
    public boolean hookSystemBackByPanelSwitcher() {
        if (state == STATE_NONE) {
            return false;
        }
        resetState();
        return true;
    }

    private void changeState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (logTrack) {
            Log.d(TAG, "state " + (newState == STATE_KEYBOARD ? "keyboard" : "none"));
        }
        for (OnPanelChangeListener listener : new ArrayList<>(listeners)) {
            if (newState == STATE_KEYBOARD) {
                listener.onKeyboard();
            } else {
                listener.onNone();
            }
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findInput(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
