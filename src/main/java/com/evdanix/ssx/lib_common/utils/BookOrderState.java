package com.evdanix.ssx.lib_common.utils;

import android.content.Context;

import com.evdanix.ssx.app_ssx.R;

/** What the user studies for: the name of the app's sku. */
public class BookOrderState {
    private static final BookOrderState INSTANCE = new BookOrderState();

    public static BookOrderState getInstance() {
        return INSTANCE;
    }

    public String getSkuName(Context context) {
        return context.getString(R.string.ssx_sku_name);
    }
}
