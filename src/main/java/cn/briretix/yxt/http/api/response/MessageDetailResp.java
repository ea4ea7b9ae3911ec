/*
 * One message with its whole text and its pictures, as the message detail request answers it.
 */
package cn.briretix.yxt.http.api.response;

import java.util.List;

public class MessageDetailResp {

    private long id;
    private Long infoId;
    private long fromId;
    private String from;
    private List<String> to;
    private String title;
    private String content;
    private long createTime;
    private List<String> images;

    public long getId() {
        return id;
    }

    public Long getInfoId() {
        return infoId;
    }

    public long getFromId() {
        return fromId;
    }

    public String getFrom() {
        return from;
    }

    public List<String> getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "MessageDetailResp{id=" + id + ", from=" + from + ", content=" + content + "}";
    }
}
