/*
 * Checks the pay result screens declared in the manifest, one per package, each with a name ending
 * in .wxapi.WXPayEntryActivity. Results are fed in by calling onResp with a hand-made BaseResp.
 * errCode 0 shows success, stores the transaction id in ProductActivity's preferences and leaves a
 * com.zl.wxpayresult broadcast once the screen finishes, while a user cancel shows its own text
 * and broadcasts nothing.
 */
package com.zl.ksassist.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.regist.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean broadcastPayResult() {
        // Scans every broadcast the app sent during the test for that action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.zl.wxpayresult".equals(intent.getAction()))
                return true;
        }
        return false;
    }

    private static void answer(Activity activity, int errCode, String transaction) {
        BaseResp resp = new BaseResp();
        resp.errCode = errCode;
        resp.transaction = transaction;
        ((IWXAPIEventHandler) activity).onResp(resp);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void everyFlavourOpensWithTheUnpaidAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int flavours = 0;
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.endsWith(".wxapi.WXPayEntryActivity"))
                continue;
            flavours++;
            // Each must be exported so that another app can start it with the result.
            assertTrue(info.name, info.exported);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup().get();
            assertEquals("支付结果", text(activity, R.id.tv_title));
            // With no response yet, each screen starts out showing the failure text.
            assertTrue(info.name, text(activity, R.id.text_result).startsWith("支付失败"));
            activity.finish();
        }
        // Exactly 31 matching declarations are expected; adding or removing one breaks this.
        assertEquals(31, flavours);
        // Opening and finishing without a paid answer sends no broadcast.
        assertFalse(broadcastPayResult());
    }

    @Test
    public void paidResultIsKeptAndBroadcast() {
        Activity activity = Robolectric.buildActivity(com.zl.bxksassist.wxapi.WXPayEntryActivity.class).setup().get();
        // errCode 0 is BaseResp.ErrCode.ERR_OK, the success code.
        answer(activity, 0, "T42");
        assertEquals("支付成功", text(activity, R.id.text_result));
        assertEquals("T42", activity.getSharedPreferences(ProductActivity.PREFS, Context.MODE_PRIVATE)
                .getString(ProductActivity.KEY_WXID, null));
        activity.finish();
        // The broadcast is checked only after finish, so this holds whether it is sent on the
        // answer or on closing.
        assertTrue(broadcastPayResult());
    }

    @Test
    public void cancelledPaymentIsNotBroadcast() {
        Activity activity = Robolectric.buildActivity(com.zl.ksassist1684.wxapi.WXPayEntryActivity.class).setup().get();
        answer(activity, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("用户取消支付", text(activity, R.id.text_result));
        activity.finish();
        assertFalse(broadcastPayResult());
    }
}
