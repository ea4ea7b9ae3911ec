/*
 * One message of the user's inbox or outbox as the message lists answer it: sender, receivers,
 * text, counts of pictures and files and the first picture as the cover. infoId is the id of the
 * message that a reply answers to; it is null where the message cannot be replied to.
 */
package cn.briretix.yxt.http.bean;

import java.io.Serializable;
import java.util.List;

public class MsgEntity implements Serializable {

    private long id;
    private Long infoId;
    private long fromId;
    private String from;
    private List<String> to;
    private List<Long> toIds;
    private String title;
    private String content;
    private long createTime;
    private boolean read;
    private int imageNum;
    private int fileNum;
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

    public List<Long> getToIds() {
        return toIds;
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

    public boolean isRead() {
        return read;
    }

    public int getImageNum() {
        return imageNum;
    }

    public int getFileNum() {
        return fileNum;
    }

    /** The first picture of the message, null when it has none. */
    public String getCover() {
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    @Override
    public String toString() {
        return "MsgEntity{id=" + id + ", from=" + from + ", to=" + to + ", content=" + content + "}";
    }
}
