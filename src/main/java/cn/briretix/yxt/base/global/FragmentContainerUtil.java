/*
 * Opens single screens in FragmentContainerActivity by their "fragment_content" key.
 */
package cn.briretix.yxt.base.global;

import android.app.Activity;
import android.content.Intent;

public final class FragmentContainerUtil {
    private FragmentContainerUtil() {
    }

    /** The batch caching of a course package (the class's group id, 0 when not known). */
    public static void launchBatchDownloadActivity(Activity activity, int groupId, int packageId) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("no_title_bar", true);
        intent.putExtra("fragment_content", "batch_download");
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_package_id", packageId);
        activity.startActivity(intent);
    }
}
