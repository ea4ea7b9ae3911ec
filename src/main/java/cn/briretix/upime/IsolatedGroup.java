/*
 * Holds isolated-group member counts and group ids for a class. toJson turns it into a map in
 * which all ids are strings and each id-name pair becomes a small map.
 */
package cn.briretix.upime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsolatedGroup {
    public IsolatedGroup() {
    }

    /**
     * Counts default to 0 and the lists start empty, so toJson works on a fresh instance.
     */
    public int classUserCount = 0;
    public List groupIDs = new ArrayList<>();
    public int groupUserCount = 0;
    public List myGroupIDs = new ArrayList<>();
    public List<GroupIdName> myGroupIdNames = new ArrayList<>();

    public static class GroupIdName {
        public GroupIdName() {
        }

        public GroupIdName(int groupId, String groupIdName) {
            super();
            this.groupId = groupId;
            this.groupIdName = groupIdName;
        }

        public int groupId;
        public String groupIdName;
    }

    public Map toJson() {
        Map map = new HashMap<>();
        map.put("classUserCount", classUserCount);
        // Only the first element is checked. If it is not a String, every element is converted
        // with String.valueOf, so [3, 5] becomes ["3", "5"]. A null, empty or string-led list is
        // passed through as is.
        if (groupIDs != null && groupIDs.size() > 0 && !(groupIDs.get(0) instanceof String)) {
            List temp = new ArrayList<>();
            for (int i = 0; i < groupIDs.size(); i++) {
                temp.add(String.valueOf(groupIDs.get(i)));
            }
            map.put("groupIDs", temp);
        } else {
            map.put("groupIDs", groupIDs);
        }
        map.put("groupUserCount", groupUserCount);
        if (myGroupIDs != null && myGroupIDs.size() > 0 && !(myGroupIDs.get(0) instanceof String)) {
            List temp = new ArrayList<>();
            for (int i = 0; i < myGroupIDs.size(); i++) {
                temp.add(String.valueOf(myGroupIDs.get(i)));
            }
            map.put("myGroupIDs", temp);
        } else {
            map.put("myGroupIDs", myGroupIDs);
        }
        // The name list is left out when it is null or empty, and a null name is sent as an empty
        // string.
        if (myGroupIdNames != null && !myGroupIdNames.isEmpty()) {
            List temp = new ArrayList();
            for (GroupIdName groupIdName : myGroupIdNames) {
                Map p = new HashMap();
                p.put("groupId", groupIdName.groupId);
                p.put("groupIdName", groupIdName.groupIdName == null ? "" : groupIdName.groupIdName);
                temp.add(p);
            }
            map.put("myGroupIdNames", temp);
        }
        return map;
    }
}
