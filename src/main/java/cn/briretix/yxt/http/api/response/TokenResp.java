/*
 * Credentials for one upload to the object storage: a temporary (STS) key for the bucket, the path
 * to upload under, and the upload token the server checks afterwards. code 0 means granted.
 */
package cn.briretix.yxt.http.api.response;

public class TokenResp {
    public int code;
    public StsToken stsToken;
    public String uploadToken;

    public int getCode() {
        return code;
    }

    /** The storage key: where (bucket, region, domain) and under which path uploads may go, until expire. */
    public static class StsToken {
        public String accessKeyId;
        public String accessKeySecret;
        public String stsToken;
        public String uploadPath;
        public String bucket;
        public String region;
        public String domain;
        public String accelerateDomain;
        public String provider;
        public int expire;
    }
}
