/*
 * A page state published by BaseViewModel.mErrorHandler: loading, content, empty, network error or
 * error. The screens switch their StateLayout by the subtype they receive.
 */
package cn.briretix.yxt.base;

public class DefalutHandle {
}
