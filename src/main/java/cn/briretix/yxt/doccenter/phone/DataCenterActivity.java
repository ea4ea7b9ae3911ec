/*
 * The doc center's screen on the phone: the page a quote opens (the local player's "quote" hands it
 * the lesson's title and question), and the host whose pages (RecentCollectionFragment) tell it
 * whether a chosen file may be sent.
 */
package cn.briretix.yxt.doccenter.phone;

import cn.briretix.yxt.base.base.BaseActivity;

public class DataCenterActivity extends BaseActivity {

    private boolean mCanSend;

    /** A page has (or no longer has) a selection that may be sent. */
    public void setCanSend(boolean canSend) {
        mCanSend = canSend;
    }
}
