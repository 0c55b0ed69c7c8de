package pay.clientZfb.paypost.creater;

import android.provider.Settings;

import com.evdanix.qbank.utils.AppContextHolder;

import appconfig.AppConfig;
import pay.freelogin.WapUserInfo;

/**
 * Stand-in for the payment module's entry (the maker's wap pay pages and Alipay), a billing
 * service that can't be had: it gives the app type and the device's wap user info; it takes no
 * payment, and nothing here counts as paid.
 */
public class PayCreater {
    private static final PayCreater INSTANCE = new PayCreater();

    public static PayCreater getInstance() {
        return INSTANCE;
    }

    /** No pay page here tells book pay from other pay. */
    public void setBookPay(boolean bookPay) {
    }

    public int getAppType() {
        return AppConfig.getInstance().getAppType();
    }

    public CallBack getCallBack() {
        return new CallBack();
    }

    /** What the app tells the pay pages about the user. */
    public static class CallBack {
        /** The device id is the device's Android id, null where the device gives none. */
        public WapUserInfo getWapUserInfo() {
            return new WapUserInfo(Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
    }
}
