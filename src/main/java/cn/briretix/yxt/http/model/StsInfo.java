/*
 * Only getters exist, so nothing in this class sets the three strings; unfilled ones stay null.
 */
package cn.briretix.yxt.http.model;

/** 对象存储临时凭证所在的存储桶、地域与域名。 */
public class StsInfo {
    private String bucket;
    private String region;
    private String domain;

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public String getDomain() {
        return domain;
    }
}
