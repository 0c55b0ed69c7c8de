package user;

import java.util.Arrays;

import remoteconfig.RemoteConfigManager;
import session.UserSession;

/** The question bank's view of the login state, read from UserSession. */
public class UserStatusHelper {

    public static boolean isLogin() {
        return UserSession.isLogin();
    }

    /** Consult is hidden for the skus that the remote setting "ConsultHiddenSkus" lists ("3,5"). */
    public static boolean isConsultHidden(long skuCode) {
        return Arrays.asList(RemoteConfigManager.getInstance().getConfig(null, "ConsultHiddenSkus").split(",")).contains(String.valueOf(skuCode));
    }
}
