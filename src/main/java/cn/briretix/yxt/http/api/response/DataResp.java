/*
 * The answer of the material-tree services that reply {data: ...} (getContent, getProgressList).
 */
package cn.briretix.yxt.http.api.response;

public class DataResp<T> {
    private T data;

    public T getData() {
        return data;
    }
}
