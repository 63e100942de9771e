/*
 * Plain record of one app installation: its id, a device identifier, the device name, model and
 * OS, and a push-notification id, all strings set by the constructor.
 */
package au.com.soltedex.takefive.data.model;

public class Installation {
    public String id;
    public String udid;
    public String deviceName;
    public String model;
    public String os;
    public String pushNotificationId;

    public Installation(String id, String udid, String deviceName, String model, String os,String pushNotificationId) {
        this.id = id;
        this.udid = udid;
        this.deviceName = deviceName;
        this.model = model;
        this.os = os;
        this.pushNotificationId = pushNotificationId;
    }
}
