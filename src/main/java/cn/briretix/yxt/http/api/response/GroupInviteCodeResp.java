/*
 * Answer of acquireInviteCode: the invitation code of one class.
 */
package cn.briretix.yxt.http.api.response;

import com.google.gson.annotations.SerializedName;

public class GroupInviteCodeResp {
    private int groupId;
    @SerializedName(value = "groupCode", alternate = {"inviteCode"})
    private String groupCode;

    public String getGroupCode() {
        return groupCode;
    }
}
