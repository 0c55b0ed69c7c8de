package pay.freelogin;

/** Stand-in for the payment module's free-login parameters of a wap page: the app type. */
public class WapLoginFree {
    private int appType;

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getAppType() {
        return appType;
    }
}
