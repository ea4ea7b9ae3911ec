/*
 * Request of setLastFile: the chain of ids (outermost folder first, the file last) of what the
 * learner last opened in a course's material tree (xFileGroupId).
 */
package cn.briretix.yxt.http.api.request;

public class SetLastFileRequest extends BasicReq {
    public String xFileGroupId;
    public String[] lastReadFileIdChain;
}
