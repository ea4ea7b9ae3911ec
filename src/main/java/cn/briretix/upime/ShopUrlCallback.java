/*
 * The full address of an embedded page, or null when there is none.
 */
package cn.briretix.upime;

public interface ShopUrlCallback {
    void onResult(String url);
}
