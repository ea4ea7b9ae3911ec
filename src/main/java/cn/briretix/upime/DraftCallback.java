/*
 * The drafts the board keeps for a module.
 */
package cn.briretix.upime;

import java.util.List;

public interface DraftCallback {
    void onDraftList(List<LessonInfo> drafts);
}
