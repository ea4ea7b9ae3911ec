/*
 * The devices bound to the account.
 */
package cn.briretix.yxt.http.api.response;

import java.util.List;

import cn.briretix.yxt.http.model.DeviceEntity;

public class DeviceListResp {
    public List<DeviceEntity> list;
}
