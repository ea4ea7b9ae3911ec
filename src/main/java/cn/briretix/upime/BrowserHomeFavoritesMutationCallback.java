/* The outcome of adding or removing browser home favourites. */
package cn.briretix.upime;

import cn.briretix.upime.browserhome.BrowserHomeMutationPayload;

public interface BrowserHomeFavoritesMutationCallback {
    void onResult(BrowserHomeMutationPayload payload);
}
