/*
 * Whether the account may deactivate itself through the unregister page.
 */
package cn.briretix.yxt.http.api.response;

public class CancelAccountAuthResponse {
    public boolean hasAuth;
}
