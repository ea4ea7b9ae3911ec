/*
 * An error response that carries only a numeric code, handed to ErrorResp.
 */
package cn.briretix.yxt.login.pow;

import cn.briretix.yxt.http.api.response.ErrorResp;

public class LoginPowException extends ErrorResp {



    public LoginPowException(int code)
    {
        super(code);
    }

}
