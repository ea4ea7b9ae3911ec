/*
 * The annotated work file the marking screen uploaded for a courseware annotation: its file id,
 * name and address. The homework page receives it as JSON once the work's plist is updated.
 */
package cn.briretix.yxt.http.api.response;

public class UploadFileWorkResponse {
    public String fileId;
    public String name;
    public String url;
}
