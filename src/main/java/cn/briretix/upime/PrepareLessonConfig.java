/*
 * Settings of the lesson-preparation board: a class board where the user is the speaker, with the
 * folder its drafts are kept in.
 */
package cn.briretix.upime;

import java.util.Map;

public class PrepareLessonConfig extends ClassConfig {
    public String draftPath;
    public String loginName;
    public String userType;
    public String avatar;

    @Override
    public void addConfigToMap(Map<String, Object> map) {
        super.addConfigToMap(map);
        map.put("draftPath", draftPath);
        map.put("loginName", loginName);
        map.put("userType", userType);
        map.put("avatar", avatar);
    }
}
