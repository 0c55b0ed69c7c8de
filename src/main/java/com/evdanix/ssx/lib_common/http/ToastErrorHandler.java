/*
 * Error callback that shows a short toast. It uses the network-error text when the device has no
 * connection and the data-error text otherwise; the code and message it receives are not used.
 */
package com.evdanix.ssx.lib_common.http;

import android.app.Activity;
import android.widget.Toast;

import com.evdanix.ssx.lib_common.R;
import com.evdanix.ssx.lib_common.utils.NetworkUtils2;

/**
 * 用toast捕获错误信息
 */
public class ToastErrorHandler implements HttpErrorHandler.CodeErrorCallback{
    private Activity activity;
    public ToastErrorHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 根据网络是否连接提示不同的错误信息
     * @param code
     * @param msg
     */
    @Override
    public void onCodeError(String code, String msg) {
        // Connectivity is checked at the moment the callback runs, not when the request failed.
        if(!NetworkUtils2.isNetworkConnected(activity)){
            Toast.makeText(activity,R.string.net_error_tip,Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity,R.string.data_error_tip,Toast.LENGTH_SHORT).show();
        }
    }
}
