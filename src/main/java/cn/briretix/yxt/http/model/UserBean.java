/*
 * User subclass built from a Student plus a role, adding roleId. toUser turns it back into a plain
 * User whose avatar is expanded by StringUtil.getRealImgUrl against the OEM server.
 */
package cn.briretix.yxt.http.model;

import android.text.TextUtils;

import cn.briretix.data.User;
import cn.briretix.yxt.util.string.StringUtil;

import com.briretix.util.BriretixProp;

public class UserBean extends User {
	
	public String roleId;
	
	public UserBean(String role, Student stu) {
		setRole(role);
		setName(stu.getName());
		setLoginName(stu.getUniqueLoginName());
		avatar = stu.getAvatarUrl();
		roleId = stu.getRoleId();
		// Any nonzero mute value, not just 1, marks the user permanently muted.
		permanentlyMuted = stu.getPermanentMute()!=0;

	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	private String getRealAvatarUrl(){
		if (!TextUtils.isEmpty(avatar)) {
			return StringUtil.getRealImgUrl(avatar, BriretixProp.getOem_server());
		}
		return null;
	}

	/**
	 * Copies only the listed fields, so roleId is left behind, and an empty avatar becomes null.
	 */
	public User toUser() {
		User u = new User();
		u.setRole(getRole());
		u.setName(getName());
		u.setLoginName(getLoginName());
		u.avatar = getRealAvatarUrl();
		u.hidden = hidden;
		u.score = score;
		u.permanentlyMuted = permanentlyMuted;
		u.isExcusedAbsence = isExcusedAbsence;
		return u;
	}

}
