/*
 * Stand-in for the WeChat SDK, a billing service that is not rebuilt: a request from WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
