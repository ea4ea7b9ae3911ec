/*
 * Builds the intent that opens FragmentContainerActivity: extras are put in one by one (the
 * screen under "fragment_content" or "fragment_content_class"), then the screen is started.
 */
package cn.briretix.yxt.base.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

public class FragmentContainerBuilder {

    private final Context context;
    private final Intent intent;

    public FragmentContainerBuilder(Context context) {
        this.context = context;
        this.intent = new Intent(context, FragmentContainerActivity.class);
    }

    public FragmentContainerBuilder putExtra(String name, Object value) {
        if (value instanceof Boolean) {
            intent.putExtra(name, (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(name, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(name, (Long) value);
        } else if (value instanceof String) {
            intent.putExtra(name, (String) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(name, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(name, (Serializable) value);
        }
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public void startForResult(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
