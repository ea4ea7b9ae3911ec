/*
 * UPIME_RECT: the board's rectangle, [code, [left, top], [width, height]] in Flutter's logical
 * pixels; decoding converts it to screen pixels and keeps it in UpimeHelper.
 */
package cn.briretix.prtcw.cmd;

import android.content.Context;

import cn.briretix.prtcw.UpimeHelper;

import java.util.List;

public class UpimeRectCmd extends BaseCmd {
    private final float density;

    public UpimeRectCmd(Context context, List rawCmd) {
        super();
        this.density = context.getResources().getDisplayMetrics().density;
        this.rawCmd = rawCmd;
        decode();
    }

    @Override
    public void decode() {
        super.decode();
        List point = (List) rawCmd.get(1);
        List size = (List) rawCmd.get(2);
        UpimeHelper.getInstance().setUpimeRect(pixels(point.get(0)), pixels(point.get(1)),
                pixels(size.get(0)), pixels(size.get(1)));
    }

    private int pixels(Object logical) {
        return Math.round(((Number) logical).floatValue() * density);
    }
}
