/*
 * The page is loading (see DefalutHandle).
 */
package cn.briretix.yxt.base;

public class LoadingHandle extends DefalutHandle {
}
