/*
 * Decodes the avatar user list into User objects, reading each user's fields by position and
 * keeping defaults for any that are missing. For every user it records the mock state in
 * UserManager's shared mock map, keyed by loginName, which HeaderLocCmd later reads. It also
 * stamps each user with an increasing global sort key in arrival order.
 */
package cn.briretix.prtcw.cmd;

import cn.briretix.prtcw.UserManager;
import cn.briretix.prtcw.model.User;

import com.briretix.plogger.upime.UpimeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewHeadCmd extends BaseCmd {

    public static final String TAG = "NewHeadCmd";

    private List<User> mUsers;

    public NewHeadCmd(List rawCmd) {
        super(rawCmd);
    }

    public List<User> getUsers() {
        return mUsers;
    }

    // 0 code, 1 用户列表; 用户数据 loginName, name, userType, score, idOfMedia1, (5 未使用), status1, status2, groupColor, fixState, isMarked, isSelf, avatar, ...
    @Override
    public void decode() {
        super.decode();

        // Index 1 must be a list in which each element is that user's positional list. An empty
        // list gives an empty user list.
        List userList = (List) rawCmd.get(1);

        List<User> users = new ArrayList<>(userList.size());

        for (Object item : userList) {
            List userInfo = (List) item;

            User user = new User();
            int len = userInfo.size();

            UpimeLog.d(TAG, "user len = " + len);

            if (len > 0) {
                user.loginName = (String) userInfo.get(0);
            }

            if (len > 1) {
                user.name = (String) userInfo.get(1);
            }

            if (len > 2) {
                user.userType = (String) userInfo.get(2);
            }

            if (len > 3) {
                // The primitive casts at indexes 3 to 13 unbox directly, so a null at any of these
                // positions throws. Indexes 15 and above are null-checked instead.
                user.score = (int) userInfo.get(3);
            }

            if (len > 4) {
                user.idOfMedia1 = (int) userInfo.get(4);
            }

            // Index 5 is skipped, so status1 comes from index 6.
            if (len > 6) {
                user.setStatus1((int) userInfo.get(6));
            }

            if (len > 7) {
                user.status2 = (int) userInfo.get(7);
            }

            if (len > 8) {
                user.groupColor = (String) userInfo.get(8);
            }

            // 锁定状态
            if (len > 9) {
                user.fixState = (Integer) userInfo.get(9);
            }

            // 表示是否被点名 false 否  true 是
            if (len > 10) {
                user.isMarked = (Boolean) userInfo.get(10);
            }

            // 表示是否是自己
            if (len > 11) {
                user.isSelf = (boolean) userInfo.get(11);
            }

            // avatar 图像
            if (len > 12) {
                user.avatar = (String) userInfo.get(12);
            }

            if (len > 13) {
                user.mIsInPreview = (boolean) userInfo.get(13);
            }
            // If index 14 is present but null, the camera list is explicitly cleared.
            if (len > 14) {
                if (userInfo.get(14) != null) {
                    user.mCameraList = (List) userInfo.get(14);
                } else {
                    user.mCameraList = null;
                }
            }

            // Any value other than NO_ERROR_CODE marks the device as faulty. For the hand-up flag,
            // only a value equal to HANDING_UP counts as a raised hand.
            if (len > 15 && userInfo.get(15) != null) {
                user.mIsMicException = (int) userInfo.get(15) != User.NO_ERROR_CODE;
            }
            if (len > 16 && userInfo.get(16) != null) {
                user.mIsCamException = (int) userInfo.get(16) != User.NO_ERROR_CODE;
            }
            if (len > 17 && userInfo.get(17) != null) {
                user.mIsHandingUp = (int) userInfo.get(17) == User.HANDING_UP;
            }
            if (len > 18 && userInfo.get(18) != null) {
                user.mMicOpenTimes = (Integer) userInfo.get(18);
            }
            if (len > 19 && userInfo.get(19) != null) {
                user.mLiveConnect = (boolean) userInfo.get(19);
            }
            if (len > 20 && userInfo.get(20) != null) {
                user.mMicDisable = (boolean) userInfo.get(20);
            }
            if (len > 21 && userInfo.get(21) != null) {
                user.mCamDisable = (boolean) userInfo.get(21);
            }
            // The instanceof test already excludes null, so a string source id always sets
            // mIsMocked to true. Without one, mIsMocked keeps its User default.
            if (len > 22 && userInfo.get(22) != null && userInfo.get(22) instanceof String) {
                String sourceId = (String) userInfo.get(22);
                user.mIsMocked = sourceId != null;
                user.mSourceId = sourceId;
            }

            // 暂存mock状态信息
            updateMockUserMap(user.loginName,user.mIsMocked);
            // The static counter keeps increasing across all decoded commands, so a later user
            // always sorts after an earlier one.
            user.sortKey = User.globalSortKey++;

            users.add(user);
        }
        mUsers = users;
    }

    public void updateMockUserMap(String loginName, boolean isMocked){
        Map<String, Boolean> mockUserMap = UserManager.getInstance().getMockMap();
        mockUserMap.put(loginName,isMocked);

    }
}
