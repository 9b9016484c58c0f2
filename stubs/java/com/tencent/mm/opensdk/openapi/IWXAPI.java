/*
 * Stand-in for the WeChat SDK, a billing service that is not rebuilt: the app's WeChat API.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Hands the result that WeChat sent with the intent to the handler. */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
