/*
 * build fills a fresh signParams map with the app id, the op code, the record id, a validTime of
 * 3600 and validBegin as current epoch seconds; every call replaces the previous map.
 */
package cn.briretix.yxt.http.api.request;

import java.util.HashMap;
import java.util.Map;

public class GetSignReq {
    public static final String APP_ID = "appId";
    public static final String VALID_BEGIN = "validBegin";
    public static final String VALID_TIME = "validTime";
    public static final String SIGNATURE = "signature";

    public static final int VALID_TIME_DEFAULT = 120;

    public Map<String, Object> signParams;

    public void build(int op, String recordId){
        signParams = new HashMap<>();
        signParams.put(APP_ID, "briretix");
        signParams.put("op", op);
        signParams.put(VALID_TIME, 3600);
        signParams.put("recordId", recordId);
        signParams.put(VALID_BEGIN, (int)(System.currentTimeMillis()/1000));
    }
}
