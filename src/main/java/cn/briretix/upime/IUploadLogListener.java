/*
 * Asked when the board wants to report issues (the categories the user chose); true lets the
 * report go.
 */
package cn.briretix.upime;

import java.util.List;

public interface IUploadLogListener {
    boolean onReportIssues(List<String> categories);
}
