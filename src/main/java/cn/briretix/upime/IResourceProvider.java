/*
 * The host's resources for the board: local files for resource ids, the address of the
 * teaching-material page, signing of the board's queries, and the host's resource center.
 */
package cn.briretix.upime;

import java.util.Map;

public interface IResourceProvider {
    interface Callback {
        void onResult(String data);
    }

    void getExtFileName(Object params, Callback callback);

    void getPreParseFileName(Object fileId, String suffix, Callback callback);

    void getWebviewUrl(int type, Callback callback);

    void signQuery(Map<String, Object> params, Callback callback);

    boolean supportResourceCenter();

    void showResourceCenter(boolean checkAi);
}
