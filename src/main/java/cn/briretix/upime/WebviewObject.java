/*
 * A web page the board may open: its type, address and the text shown when it has no content.
 */
package cn.briretix.upime;

public class WebviewObject {
    public static final int TYPE_TEACH_MATERIAL = 1;

    public int type;
    public String url;
    public String message;

    public WebviewObject(int type, String url, String message) {
        this.type = type;
        this.url = url;
        this.message = message;
    }
}
