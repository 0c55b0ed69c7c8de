package miniprogram;

import android.content.Context;

import com.evdanix.ssx.app_ssx.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Opens a WeChat mini program through WeChat's open SDK; false when WeChat can't take the request. */
public class MiniProgramLauncher {

    /**
     * @param ghId the mini program's original id
     * @param type 0 released, 1 test, 2 preview version
     */
    public static boolean launch(Context context, String ghId, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = ghId;
        req.path = path;
        req.miniprogramType = type;
        return WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id)).sendReq(req);
    }
}
