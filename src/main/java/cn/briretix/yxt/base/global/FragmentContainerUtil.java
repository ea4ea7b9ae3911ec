/*
 * Opens screens of the app's parts in FragmentContainerActivity.
 */
package cn.briretix.yxt.base.global;

import android.app.Activity;

public class FragmentContainerUtil {

    /**
     * The batch download of a course package (download.batch.BatchDownloadFragment), which reads
     * the class and the package from "extra_group_id" and "extra_package_id".
     */
    public static void launchBatchDownloadActivity(Activity activity, int groupId, int packageId) {
        new FragmentContainerBuilder(activity)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content_class", "com.briretix.student.lib.download.batch.BatchDownloadFragment")
                .putExtra("extra_group_id", groupId)
                .putExtra("extra_package_id", packageId)
                .start();
    }
}
