/*
 * Close callback that a host hands to a settings page shown as its child: the page calls back()
 * when the user leaves it, and the host removes the page.
 */
package com.briretix.student.lib.mine;

public interface BackInter {
    void back();
}
