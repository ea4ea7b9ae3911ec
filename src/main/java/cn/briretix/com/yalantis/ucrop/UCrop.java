/*
 * The picture library's crop screen, started as UCrop(source).output(destination).getIntent(ctx);
 * its result carries the cropped picture's Uri under EXTRA_OUTPUT_URI.
 */
package cn.briretix.com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final String EXTRA_INPUT_URI = "input";
    public static final String EXTRA_OUTPUT_URI = "output";
    private final Uri source;
    private Uri destination;

    public UCrop(Uri source) {
        this.source = source;
    }

    public UCrop output(Uri destination) {
        this.destination = destination;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class)
                .putExtra(EXTRA_INPUT_URI, source)
                .putExtra(EXTRA_OUTPUT_URI, destination);
    }
}
