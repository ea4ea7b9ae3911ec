/*
 * The avatar strip over the board: one NormalHeaderView per user of the board's NEW_HEAD list, in
 * a horizontal row along the top; a tile that is moved out onto the board becomes a direct child
 * of this view, placed by its location's margins, and goes back into the row when moved in. The
 * board's head states and locations reach the tiles through here.
 */
package cn.briretix.prtcw.views.horizontallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.briretix.prtcw.UpimeHelper;
import cn.briretix.prtcw.cmd.UpdateHeadStateCmd;
import cn.briretix.prtcw.model.HeaderLocation;
import cn.briretix.prtcw.model.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HorizontalListHeadView extends FrameLayout {
    public final ActivatedStateObservable activatedStateObservable = new ActivatedStateObservable();
    private final LinearLayout listView;
    private final Map<String, NormalHeaderView> tiles = new LinkedHashMap<>();
    /** The last place each user's tile had on the board, where it goes when moved out again. */
    private final Map<String, HeaderLocation> lastLocations = new HashMap<>();

    public HorizontalListHeadView(Context context) {
        super(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.HORIZONTAL);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the board's users: known ones are bound again, new ones get a tile in the row. */
    public void setUsers(List<User> users) {
        for (User user : users) {
            NormalHeaderView tile = tiles.get(user.loginName);
            if (tile == null) {
                tile = new NormalHeaderView(getContext());
                tiles.put(user.loginName, tile);
                listView.addView(tile, listParams());
            }
            tile.bindUser(user);
        }
    }

    public void removeUser(String loginName) {
        NormalHeaderView tile = tiles.remove(loginName);
        if (tile != null) {
            ((ViewGroup) tile.getParent()).removeView(tile);
        }
    }

    public NormalHeaderView getTile(String loginName) {
        return tiles.get(loginName);
    }

    public void onThemeChange(boolean isDark) {
        for (NormalHeaderView tile : tiles.values()) {
            if (tile.getUser() != null) {
                tile.onThemeChange(isDark);
            }
        }
    }

    public void updateHeadState(List<UpdateHeadStateCmd.State> states) {
        for (UpdateHeadStateCmd.State state : states) {
            NormalHeaderView tile = tiles.get(state.userId);
            if (tile != null) {
                tile.updateHeadState(state);
            }
        }
    }

    /** A location from the board: a size moves the user's tile out to it, none moves it back in. */
    public void onLocationChanged(HeaderLocation location) {
        for (NormalHeaderView tile : tiles.values()) {
            User user = tile.getUser();
            if (user == null || user.idOfMedia1 != location.uid) {
                continue;
            }
            boolean out = tile.getParent() == this;
            if (location.shouldMoveOut() && !out) {
                moveHeaderViewOut(tile, location, false, false);
            } else if (!location.shouldMoveOut() && out) {
                moveHeaderViewIn(tile, false);
            }
            tile.onLocationChanged(location, true);
        }
    }

    public void moveHeaderViewIn(NormalHeaderView view, boolean notify) {
        removeView(view);
        view.setTranslationX(0);
        view.setTranslationY(0);
        listView.addView(view, listParams());
        if (notify && view.getUser() != null) {
            view.sendLocation(new HeaderLocation(view.getUser().idOfMedia1, view.getUser().loginName));
        }
    }

    public void moveHeaderViewOut(NormalHeaderView view, boolean notify) {
        moveHeaderViewOut(view, generateHeaderLocation(view), notify, false);
    }

    /**
     * Places the tile on the board at the location; fullScreen keeps the location's size even
     * below the tiles' minimum.
     */
    public void moveHeaderViewOut(NormalHeaderView view, HeaderLocation location, boolean notify, boolean fullScreen) {
        listView.removeView(view);
        if (view.getParent() == null) {
            LayoutParams params = new LayoutParams(
                    fullScreen ? location.width : Math.max(location.width, NormalHeaderView.getMinWidth(getContext())),
                    fullScreen ? location.height : Math.max(location.height, NormalHeaderView.getMinHeight(getContext())));
            params.leftMargin = location.left;
            params.topMargin = location.top;
            addView(view, params);
        }
        if (notify) {
            view.sendLocation(location);
        }
    }

    /** Where a tile goes when moved out: its last place on the board, else the board's middle at the minimum size. */
    public HeaderLocation generateHeaderLocation(NormalHeaderView view) {
        User user = view.getUser();
        HeaderLocation last = user == null ? null : lastLocations.get(user.loginName);
        if (last != null) {
            return last;
        }
        HeaderLocation location = new HeaderLocation(user != null ? user.idOfMedia1 : 0, user != null ? user.loginName : "");
        UpimeHelper upime = UpimeHelper.getInstance();
        location.width = NormalHeaderView.getMinWidth(getContext());
        location.height = NormalHeaderView.getMinHeight(getContext());
        location.left = upime.getUpimeLeft() + Math.max(0, (upime.getUpimeWidth() - location.width) / 2);
        location.top = upime.getUpimeTop() + Math.max(0, (upime.getUpimeHeight() - location.height) / 2);
        return location;
    }

    public void updateHeaderLocation(HeaderLocation location) {
        if (location.loginName != null) {
            lastLocations.put(location.loginName, location);
        }
    }

    /** After a drag on the board the tile is kept inside the board's rectangle. */
    public void dragViewUpWindow(NormalHeaderView view) {
        UpimeHelper upime = UpimeHelper.getInstance();
        float maxX = upime.getUpimeLeft() + upime.getUpimeWidth() - view.getWidth();
        float maxY = upime.getUpimeTop() + upime.getUpimeHeight() - view.getHeight();
        view.setX(Math.max(upime.getUpimeLeft(), Math.min(view.getX(), maxX)));
        view.setY(Math.max(upime.getUpimeTop(), Math.min(view.getY(), maxY)));
    }

    private LinearLayout.LayoutParams listParams() {
        int width = (int) (getResources().getDisplayMetrics().density * 120);
        return new LinearLayout.LayoutParams(width, (int) (width / UpimeHelper.getInstance().standardRatio()));
    }
}
