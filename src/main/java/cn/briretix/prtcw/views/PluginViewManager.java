/*
 * The native overlays over the board: showViewIn places one at a rectangle of the activity's root,
 * removeView takes the one whose inner view carries a tag away, and processCmd applies the
 * board's "control" commands (decoded by FlutterApi.parseCmd) to the class state and the overlays.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import cn.briretix.prtcw.FlutterApi;
import cn.briretix.prtcw.UpimeHelper;
import cn.briretix.prtcw.UserManager;
import cn.briretix.prtcw.cmd.BaseCmd;
import cn.briretix.prtcw.cmd.ClassInfoCmd;
import cn.briretix.prtcw.cmd.HeadHeightCmd;
import cn.briretix.prtcw.cmd.MediaCountCmd;
import cn.briretix.prtcw.cmd.NewHeadCmd;
import cn.briretix.prtcw.cmd.ReportSelfCmd;
import cn.briretix.prtcw.cmd.ThemeChangeCmd;
import cn.briretix.prtcw.model.User;

import java.util.ArrayList;
import java.util.List;

public class PluginViewManager {
    private final Context context;
    private final List<PluginView> views = new ArrayList<>();

    public PluginViewManager(Context context) {
        this.context = context;
    }

    public View showViewIn(FrameLayout group, int type, Rect rect) {
        PluginView view = new PluginView(context, new FrameLayout(context));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        group.addView(view, params);
        views.add(view);
        return view;
    }

    public void removeView(FrameLayout group, String tag) {
        for (PluginView view : new ArrayList<>(views)) {
            if (tag != null && tag.equals(view.getView().getTag())) {
                group.removeView(view);
                views.remove(view);
            }
        }
    }

    public void processCmd(List message) {
        BaseCmd cmd = FlutterApi.parseCmd(message);
        if (cmd instanceof MediaCountCmd) {
            UserManager.getInstance().updateMediaCount(((MediaCountCmd) cmd).getMediaCount());
        } else if (cmd instanceof ReportSelfCmd) {
            UserManager.getInstance().updateReportSelfInfo(((ReportSelfCmd) cmd).getUser());
        } else if (cmd instanceof NewHeadCmd) {
            for (User user : ((NewHeadCmd) cmd).getUsers()) {
                if (user.isSelf) {
                    UserManager.getInstance().updateSelf(user);
                }
            }
        } else if (cmd instanceof ThemeChangeCmd) {
            UserManager.getInstance().isDarkTheme = ((ThemeChangeCmd) cmd).isDark();
        } else if (cmd instanceof ClassInfoCmd) {
            UserManager.getInstance().setGroupType(((ClassInfoCmd) cmd).getGroupType());
        } else if (cmd instanceof HeadHeightCmd) {
            HeadHeightCmd head = (HeadHeightCmd) cmd;
            float density = context.getResources().getDisplayMetrics().density;
            UpimeHelper.getInstance().setHeadHeight(Math.round((float) head.getHeight() * density));
            for (PluginView view : views) {
                view.setVisibility(head.isVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
