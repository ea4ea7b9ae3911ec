/*
 * Base of the board's popups: a transparent background, so that the popup's own layout shows.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
    /** Where a popup opens relative to its anchor. */
    public enum POPUP_DIRECTION { TO_RIGHT, TO_TOP }

    public BasePopupWindow() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
