/*
 * The host's store of the browser home page's favourites.
 */
package cn.briretix.upime;

import cn.briretix.upime.browserhome.BrowserHomeFavoriteCandidateItem;
import cn.briretix.upime.browserhome.BrowserHomeFavoriteWireItem;

import java.util.List;

public interface IBrowserHomeFavoritesHost {
    /**
     * Answer through the callback with a BrowserHomeFetchPayload built by skipped(),
     * success(categories, favorites) or failure(code, message).
     */
    void onFetchFavorites(BrowserHomeFavoritesFetchCallback callback);

    /**
     * Each item carries only an id; reply with BrowserHomeMutationPayload.success() or fail(code,
     * message).
     */
    void onRemovefavorite(List<BrowserHomeFavoriteWireItem> items, BrowserHomeFavoritesMutationCallback callback);

    /**
     * A successful reply may carry the stored favourite as its item.
     */
    void onAddFavorite(BrowserHomeFavoriteCandidateItem item, BrowserHomeFavoritesMutationCallback callback);
}
