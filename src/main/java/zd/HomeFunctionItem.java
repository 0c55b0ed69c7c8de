package zd;

import androidx.annotation.DrawableRes;

/** One entry of the home function grid; its type (101..111) picks the badge and the click. */
public class HomeFunctionItem {
    private final int iconRes;
    private final CharSequence title;
    private final int type;

    public HomeFunctionItem(@DrawableRes int iconRes, CharSequence title, int type) {
        this.iconRes = iconRes;
        this.title = title;
        this.type = type;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
