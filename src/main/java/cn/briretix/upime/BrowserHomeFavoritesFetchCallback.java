/* The favourites fetched for the browser home page. */
package cn.briretix.upime;

import cn.briretix.upime.browserhome.BrowserHomeFetchPayload;

public interface BrowserHomeFavoritesFetchCallback {
    void onResult(BrowserHomeFetchPayload payload);
}
