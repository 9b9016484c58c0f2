/*
 * Stand-in for the WeChat SDK, a billing service that is not rebuilt: WeChat's answer, here a
 * payment's result.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
