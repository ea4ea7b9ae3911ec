/*
 * Credentials for one video upload: the write token, its signature and the upload state.
 */
package cn.briretix.yxt.http.api.response;

public class GetPolyvSignResponse {
    private String token;
    private String sign;
    private String state;

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }

    public String getState() {
        return state;
    }
}
