/*
 * The result of a pick: the chosen files' paths (empty when the user cancelled), or why it failed.
 */
package net.evtatec.image.picturelib.listener;

import java.util.List;

public interface OnPicturePickListener {
    void onSuccess(List<String> list);

    void onError(Exception e);
}
