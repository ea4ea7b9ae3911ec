/*
 * The running board as the host may drive it: put a document or picture on it.
 */
package cn.briretix.upime;

public interface UpimeBoard {
    void insertObject(UpimeObject object);
}
