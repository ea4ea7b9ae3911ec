/*
 * The custom configuration of an OEM package's organisation: its id, the platform it runs on
 * (briretix, ai or hx), its web address and its ICP record number.
 */
package cn.briretix.yxt.http.api.response;

public class CustomConfigResponse {
    public int oemId;
    public String platform;
    public String web = "";
    public String appRecord;
}
