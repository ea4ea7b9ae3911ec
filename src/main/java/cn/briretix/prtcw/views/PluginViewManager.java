/*
 * The native overlays over the board: showViewIn places the avatar strip (HorizontalListHeadView)
 * at a rectangle of the activity's root, removeView takes the one whose inner view carries a tag
 * away, and processCmd applies the board's "control" commands (decoded by FlutterApi.parseCmd) to
 * the class state and to the strips' tiles.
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
import cn.briretix.prtcw.cmd.HeaderLocCmd;
import cn.briretix.prtcw.cmd.MediaCountCmd;
import cn.briretix.prtcw.cmd.MirrorChangeCmd;
import cn.briretix.prtcw.cmd.NewHeadCmd;
import cn.briretix.prtcw.cmd.RemoveHeadCmd;
import cn.briretix.prtcw.cmd.ReportSelfCmd;
import cn.briretix.prtcw.cmd.ThemeChangeCmd;
import cn.briretix.prtcw.cmd.UpdateHeadStateCmd;
import cn.briretix.prtcw.model.User;
import cn.briretix.prtcw.views.horizontallist.HorizontalListHeadView;
import cn.briretix.prtcw.views.horizontallist.NormalHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places native overlays on the activity's root and routes decoded board commands to them and to
 * shared class state. showViewIn wraps a new avatar strip in a PluginView, positions it by margins
 * taken from the rectangle and records it in views; removeView and processCmd work from that list.
 * processCmd first applies tile-level commands to every strip it finds in views, then applies
 * state-level commands to the UserManager and UpimeHelper singletons, so a NewHeadCmd both fills
 * the strips and updates the self user.
 */
public class PluginViewManager {
    private final Context context;
    /**
     * Every overlay added by showViewIn, in insertion order; this list, not the view tree, is what
     * strips() and the HeadHeightCmd visibility loop walk.
     */
    private final List<PluginView> views = new ArrayList<>();

    public PluginViewManager(Context context) {
        this.context = context;
    }

    public View showViewIn(FrameLayout group, int type, Rect rect) {
        PluginView view = new PluginView(context, new HorizontalListHeadView(context));
        // The rectangle's size becomes the layout size and its left and top become margins:
        // Rect(10, 20, 110, 70) gives a 100 by 50 overlay at (10, 20) inside group.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        group.addView(view, params);
        views.add(view);
        return view;
    }

    public void removeView(FrameLayout group, String tag) {
        // Iterates a copy because matching overlays are removed from views inside the loop, which
        // would otherwise throw ConcurrentModificationException; every overlay whose inner view's
        // tag equals tag is removed, not just the first, and a null tag removes nothing.
        for (PluginView view : new ArrayList<>(views)) {
            if (tag != null && tag.equals(view.getView().getTag())) {
                group.removeView(view);
                views.remove(view);
            }
        }
    }

    /**
     * Rebuilt on each call, so it reflects views at that moment and keeps only inner views that
     * are avatar strips.
     */
    private List<HorizontalListHeadView> strips() {
        List<HorizontalListHeadView> strips = new ArrayList<>();
        for (PluginView view : views) {
            if (view.getView() instanceof HorizontalListHeadView) {
                strips.add((HorizontalListHeadView) view.getView());
            }
        }
        return strips;
    }

    public void processCmd(List message) {
        // If parseCmd yields null or a type no branch matches, instanceof is false everywhere and
        // nothing happens.
        BaseCmd cmd = FlutterApi.parseCmd(message);
        for (HorizontalListHeadView strip : strips()) {
            if (cmd instanceof NewHeadCmd) {
                strip.setUsers(((NewHeadCmd) cmd).getUsers());
            } else if (cmd instanceof RemoveHeadCmd) {
                for (String loginName : ((RemoveHeadCmd) cmd).getLoginNames()) {
                    strip.removeUser(loginName);
                }
            } else if (cmd instanceof UpdateHeadStateCmd) {
                strip.updateHeadState(((UpdateHeadStateCmd) cmd).getStateList());
            } else if (cmd instanceof HeaderLocCmd) {
                strip.onLocationChanged(((HeaderLocCmd) cmd).location);
            } else if (cmd instanceof MirrorChangeCmd) {
                // A login name with no tile in a given strip is skipped; only a mirror value of
                // exactly 1 turns mirroring on, any other value turns it off.
                NormalHeaderView tile = strip.getTile(((MirrorChangeCmd) cmd).loginName);
                if (tile != null) {
                    tile.updateMirror(((MirrorChangeCmd) cmd).mirror == 1);
                }
            }
        }
        // These branches run once per command, even when there are no strips; a NewHeadCmd reaches
        // both this chain and the per-strip chain above.
        if (cmd instanceof MediaCountCmd) {
            UserManager.getInstance().updateMediaCount(((MediaCountCmd) cmd).getMediaCount());
        } else if (cmd instanceof ReportSelfCmd) {
            UserManager.getInstance().updateReportSelfInfo(((ReportSelfCmd) cmd).getUser());
        } else if (cmd instanceof NewHeadCmd) {
            // Each user flagged isSelf is passed to updateSelf, in list order.
            for (User user : ((NewHeadCmd) cmd).getUsers()) {
                if (user.isSelf) {
                    UserManager.getInstance().updateSelf(user);
                }
            }
        } else if (cmd instanceof ThemeChangeCmd) {
            // The theme is kept in UserManager as well as pushed to every strip.
            UserManager.getInstance().isDarkTheme = ((ThemeChangeCmd) cmd).isDark();
            for (HorizontalListHeadView strip : strips()) {
                strip.onThemeChange(((ThemeChangeCmd) cmd).isDark());
            }
        } else if (cmd instanceof ClassInfoCmd) {
            UserManager.getInstance().setGroupType(((ClassInfoCmd) cmd).getGroupType());
        } else if (cmd instanceof HeadHeightCmd) {
            HeadHeightCmd head = (HeadHeightCmd) cmd;
            // The board's height is multiplied by the display density and rounded to pixels, so 60
            // at density 2.0 becomes 120; the visibility flag then applies to every overlay, not
            // only strips.
            float density = context.getResources().getDisplayMetrics().density;
            UpimeHelper.getInstance().setHeadHeight(Math.round((float) head.getHeight() * density));
            for (PluginView view : views) {
                view.setVisibility(head.isVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
