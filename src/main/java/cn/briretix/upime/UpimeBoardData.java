/*
 * What the board hands over when the user saves it: the folder holding the saved board (uploadDir),
 * its file (a .pb board file), and a picture of it.
 */
package cn.briretix.upime;

import java.util.Map;

public class UpimeBoardData {
    public String uploadDir;
    public String filePath;
    public String imagePath;
    public String name;

    public static UpimeBoardData parse(Map map) {
        UpimeBoardData data = new UpimeBoardData();
        data.uploadDir = string(map.get("uploadDir"));
        data.filePath = string(map.get("filePath"));
        data.imagePath = string(map.get("imagePath"));
        data.name = string(map.get("name"));
        return data;
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    public String getUploadDir() {
        return uploadDir;
    }

    @Override
    public String toString() {
        return "UpimeBoardData{uploadDir=" + uploadDir + ", filePath=" + filePath + ", imagePath=" + imagePath + ", name=" + name + "}";
    }
}
