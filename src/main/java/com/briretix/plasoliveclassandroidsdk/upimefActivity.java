/*
 * The classroom for boards whose ratio is not 16:9 (4:3 and others). It is the Flutter classroom
 * with the board laid out at the class's own ratio, which the layout helpers read from the
 * meeting's dimension.
 */
package com.briretix.plasoliveclassandroidsdk;

import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity;

public class upimefActivity extends FlutterUpimeActivity {
}
