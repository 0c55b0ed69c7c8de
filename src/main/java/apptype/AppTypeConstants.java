package apptype;

import appconfig.AppConfig;

public class AppTypeConstants {
    /** This app's type, as the app's settings give it. */
    public static final int APP_TYPE = AppConfig.getInstance().getAppType();
}
