/* The categories fetched for the browser home page. */
package cn.briretix.upime;

import cn.briretix.upime.browserhome.BrowserHomeFetchPayload;

public interface BrowserHomeCategoriesFetchCallback {
    void onResult(BrowserHomeFetchPayload payload);
}
