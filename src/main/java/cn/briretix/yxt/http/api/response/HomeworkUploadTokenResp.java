/*
 * The answer of the homework upload-token requests: code 0 grants the upload, whose credentials
 * tokenResp() gives.
 */
package cn.briretix.yxt.http.api.response;

public class HomeworkUploadTokenResp {
    public int code;
    public TokenResp.StsToken stsToken;
    public String uploadToken;

    public int getCode() {
        return code;
    }

    public TokenResp tokenResp() {
        TokenResp tokenResp = new TokenResp();
        tokenResp.code = code;
        tokenResp.stsToken = stsToken;
        tokenResp.uploadToken = uploadToken;
        return tokenResp;
    }
}
