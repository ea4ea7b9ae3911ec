/*
 * One message with its whole text, as the message detail request answers it: the fields of a
 * message of the lists.
 */
package cn.briretix.yxt.http.api.response;

import cn.briretix.yxt.http.bean.MsgEntity;

public class MessageDetailResp extends MsgEntity {
}
