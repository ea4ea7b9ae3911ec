package cn.briretix.yxt.base.model.event;

/** 请求关闭当前承载网页的容器（如商城详情跳转后）。 */
public class CloseWebContainerEvent {
}
