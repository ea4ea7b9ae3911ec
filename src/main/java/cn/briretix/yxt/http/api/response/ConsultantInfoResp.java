/*
 * The course consultant of an organisation or a product (name, WeChat id and QR code, guide text).
 */
package cn.briretix.yxt.http.api.response;

public class ConsultantInfoResp {
    private String nickName;
    private String wechatNumber;
    private String wechatQrCode;
    private String guide;

    public String getNickName() {
        return nickName;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public String getWechatQrCode() {
        return wechatQrCode;
    }

    public String getGuide() {
        return guide;
    }
}
