/*
 * The host's categories of bookmarks for the browser home page.
 */
package cn.briretix.upime;

public interface IBrowserHomeCategoriesHost {
    void onFetchCategories(BrowserHomeCategoriesFetchCallback callback);
}
