package cn.briretix.yxt.live.util;

/** The answer of BlackboardStatusUtil.getStatus. */
public interface BsStatusInter {

    void status(int status, String url, String pathprefix);

    void fail();
}
