/*
 * The board's screen-capture service: the same foreground media-projection service as the app's
 * ScreenShotService (its projection, manager and result actions), started by the common-native
 * plugin under this name.
 */
package cn.briretix.upime_common_native;

import com.briretix.plasoliveclassandroidsdk.ScreenShotService;

public class UpimeShotService extends ScreenShotService {
}
