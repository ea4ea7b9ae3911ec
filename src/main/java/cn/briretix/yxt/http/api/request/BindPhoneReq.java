/*
 * Binds a phone number to the account: the number, the SMS code sent to it, the action ("bind")
 * and the area code without "+".
 */
package cn.briretix.yxt.http.api.request;

public class BindPhoneReq extends BasicReq {
    public String phone;
    public String code;
    public String type;
    public String mobileCode;

    public BindPhoneReq(String phone, String code, String type, String mobileCode) {
        this.phone = phone;
        this.code = code;
        this.type = type;
        this.mobileCode = mobileCode;
    }
}
