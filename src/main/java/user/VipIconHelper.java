package user;

import android.app.Activity;

import com.evdanix.qbank.R;
import com.evdanix.qbank.api.UserInfo;

/** The user's VIP badge. */
public class VipIconHelper {
    /** A VIP member's badge image, none for others. */
    public static String getVipIconUrl(Activity activity) {
        return UserInfo.INSTANCE.getUserVip() ? "android.resource://" + activity.getPackageName() + "/" + R.drawable.nqbank_vip_icon : null;
    }
}
