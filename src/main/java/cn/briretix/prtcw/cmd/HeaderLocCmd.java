/*
 * Converts an avatar's location between a HeaderLocation in local view coordinates and its
 * positional list form. encode subtracts the Upime origin and then scales with getStandardValue.
 * decode reverses this with getActualValue and then adds the origin back. Both directions share a
 * static z-index counter, so stacking order stays consistent across every location command in the
 * process.
 */
package cn.briretix.prtcw.cmd;

import cn.briretix.prtcw.UpimeHelper;
import cn.briretix.prtcw.UserManager;
import cn.briretix.prtcw.model.HeaderLocation;

import java.util.ArrayList;
import java.util.List;

public class HeaderLocCmd extends BaseCmd {
    /**
     * Shared by all instances and starts at 2. encode hands out the current value and then
     * increments it, while decode raises it to any larger incoming index. It is not synchronized.
     */
    private static int sIndex = 2;
    public HeaderLocation location;

    public HeaderLocCmd(HeaderLocation location) {
        super();

        this.code = CmdCode.HEAD_LOC;
        this.location = location;
    }

    public HeaderLocCmd(List rawCmd) {
        super(rawCmd);
    }

    // 0 code、1 uid、2 原点(PointD)、3 大小(SizeD)、4 zindex、5 loginName、6 mock、7 isAnnotationByButtonClick
    @Override
    public List encode() {
        List list = super.encode();

        // With no location, only the fields from the base class are sent.
        if (location == null) {
            return list;
        }

        list.add(location.uid);

        // An all-zero rectangle sends only uid, loginName and the mock flag. It carries no point,
        // size or z-index, so the receiver finds loginName at index 2 instead of 5.
        if (location.left == 0 && location.top == 0 && location.width == 0 && location.height == 0) {
            list.add(location.loginName);
            list.add(UserManager.getInstance().getMockMap().get(location.loginName));
            return list;
        }

        // Making the value relative to the Upime origin is what decode undoes. For example, a left
        // of 150 with an Upime left of 50 is sent as getStandardValue(100).
        double left = HeaderLocation.getStandardValue(location.left - UpimeHelper.getInstance().getUpimeLeft());
        double top = HeaderLocation.getStandardValue(location.top - UpimeHelper.getInstance().getUpimeTop());

        double width = HeaderLocation.getStandardValue(location.width);
        double height = HeaderLocation.getStandardValue(location.height);

        List point = new ArrayList();
        point.add(left);
        point.add(top);
        list.add(point);

        List size = new ArrayList();
        size.add(width);
        size.add(height);
        list.add(size);

        // The post-increment sends the current value and then bumps it: with the counter at 2,
        // this sends 2 and leaves 3 for the next encode.
        list.add(sIndex++);
        list.add(location.loginName);
        // This is null when NewHeadCmd has never recorded this loginName.
        list.add(UserManager.getInstance().getMockMap().get(location.loginName));
        list.add(location.isAnnotationByButtonClick);

        return list;
    }

    @Override
    public void decode() {
        super.decode();

        location = new HeaderLocation();

        int len = rawCmd.size();

        if (len > 1) {
            Object tmp = rawCmd.get(1);
            // The uid may arrive as a Number or as a numeric string. A string that is not numeric
            // makes parseInt throw NumberFormatException.
            if (tmp instanceof Number) {
                location.uid = ((Number) tmp).intValue();
            } else if (tmp != null) {
                location.uid = Integer.parseInt(tmp.toString());
            }
        }

        if (len > 2) {
            List list = (List) rawCmd.get(2);

            if (list.size() > 0) {
                Number num = (Number) list.get(0);
                location.left = HeaderLocation.getActualValue(num.doubleValue()) + UpimeHelper.getInstance().getUpimeLeft();
            }

            if (list.size() > 1) {
                Number num = (Number) list.get(1);
                location.top = HeaderLocation.getActualValue(num.doubleValue()) + UpimeHelper.getInstance().getUpimeTop();
            }
        }

        if (len > 3) {
            List list = (List) rawCmd.get(3);

            if (list.size() > 0) {
                Number num = (Number) list.get(0);
                location.width = HeaderLocation.getActualValue(num.doubleValue());
            }

            if (list.size() > 1) {
                Number num = (Number) list.get(1);
                location.height = HeaderLocation.getActualValue(num.doubleValue());
            }
        }

        if (len > 4) {
            // The z-index becomes the larger of the counter and the incoming value, not the
            // incoming value itself. For example, with sIndex 5, an incoming 3 gives zindex 5,
            // while an incoming 9 sets both the counter and zindex to 9. A null value here fails
            // when it is unboxed.
            int index = (int) rawCmd.get(4);
            if (sIndex < index) {
                sIndex = index;
            }
            location.zindex = sIndex;
        }

        if (len > 5 && rawCmd.get(5) != null) {
            location.waterMarkOption.mShowWaterMark = (boolean) rawCmd.get(5);
        }

        // Index 6 can hold two kinds of value. A list is read as watermark settings in the order
        // text, font size, opacity and dynamic, while a string is read as the loginName.
        if (len > 6 && rawCmd.get(6) != null) {
            if (rawCmd.get(6) instanceof List) {
                List list = (List) rawCmd.get(6);

                if (list.size() > 0) {
                    location.waterMarkOption.mText = (String) list.get(0);
                }

                if (list.size() > 1) {
                    // The (double) cast requires a Double, so an Integer font size or opacity
                    // throws ClassCastException.
                    location.waterMarkOption.mFontSize = (double) list.get(1);
                }

                if (list.size() > 2) {
                    location.waterMarkOption.mOpacity = (double) list.get(2);
                }

                if (list.size() > 3) {
                    location.waterMarkOption.mDynamic = (boolean) list.get(3);
                }
            } else if (rawCmd.get(6) instanceof String) {
                location.loginName = (String) rawCmd.get(6);
            }
        }

        // When index 7 is a string, it replaces any loginName that was taken from index 6.
        if (len > 7
                && rawCmd.get(7) != null
                && rawCmd.get(7) instanceof String) {
            location.loginName = (String) rawCmd.get(7);
        }
    }
}
