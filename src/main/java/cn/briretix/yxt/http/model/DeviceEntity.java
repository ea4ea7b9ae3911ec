/*
 * One device bound to the account: the binding record id, the device's own id and name, and the
 * bind and last login times (ms).
 */
package cn.briretix.yxt.http.model;

public class DeviceEntity {
    private long id;
    private String deviceId;
    private String deviceName;
    private long bindTime;
    private long lastLoginTime;

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getBindTime() {
        return bindTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
