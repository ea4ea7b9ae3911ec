/*
 * Callback of the phone pages shown inside the pad profile: succeed() hands back the new phone
 * text (or "" when the page gives none), back() asks the host to close the page.
 */
package com.briretix.student.lib.mine.info;

public interface UpdateMessageSucceed {
    void succeed(String s);

    void back();
}
