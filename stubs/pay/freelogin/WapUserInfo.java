package pay.freelogin;

/** Stand-in for the payment module's wap user info: the device id the wap pages sign the user in with. */
public class WapUserInfo {
    private final String deviceId;

    public WapUserInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
