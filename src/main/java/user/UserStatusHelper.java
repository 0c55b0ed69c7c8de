package user;

import session.UserSession;

/** The question bank's view of the login state, read from UserSession. */
public class UserStatusHelper {

    public static boolean isLogin() {
        return UserSession.isLogin();
    }
}
