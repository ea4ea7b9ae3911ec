/*
 * Settings of a mini-lesson recording: where drafts are kept, the lesson's topic, the skin and
 * whether audio (1) or video (2) is recorded.
 */
package cn.briretix.upime;

public class MiniLessonConfig extends UpimeConfig {
    public String draftPath;
    public String topic;
    public int skinId = -1;
    public int recordType = 1;
}
