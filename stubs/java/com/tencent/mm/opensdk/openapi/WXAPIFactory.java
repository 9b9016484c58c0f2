/*
 * Stand-in for the WeChat SDK, a billing service that is not rebuilt. No payment goes through:
 * every intent is answered as a failed payment.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = -1;
                resp.errStr = "（未接入微信支付）";
                handler.onResp(resp);
            }
        };
    }
}
