/*
 * Presents the outcome of a payment that the SDK hands back to the app. The launching intent, and
 * any later one, goes to the API object from MainApplication, which invokes onResp. onResp updates
 * the flag, persists the transaction on success and writes the result text. finish broadcasts the
 * result action only when the flag is true.
 */
package com.zl.hywksassist.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.regist.ProductActivity;

public class WXPayEntryActivity extends SecondaryBaseActivity implements IWXAPIEventHandler {


    private TextView tvResult;

    /**
     * Holds the outcome of the latest onResp. finish reads it, and with its false default no
     * broadcast goes out when no response came.
     */
    boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        initTitleBar("支付结果");

        // This lookup must come before handleIntent, because onResp uses tvResult.
        tvResult = findViewById(R.id.text_result);
        MainApplication.WXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent consistent with the result now being handled.
        setIntent(intent);
        MainApplication.WXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK marks success. User cancel gets its own text, and every other error code is
        // reported as a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            success = true;
            ProductActivity.saveWXID(resp.transaction);
            tvResult.setText("支付成功");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            success = false;
            tvResult.setText("用户取消支付");
        } else {
            success = false;
            tvResult.setText("支付失败");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sent after super.finish() and only on success, so listeners hear only of completed
        // payments.
        if (success) {
            sendBroadcast(new Intent("com.zl.wxpayresult"));
        }
    }
}
