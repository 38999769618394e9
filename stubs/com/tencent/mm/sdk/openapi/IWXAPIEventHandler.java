/*
 * Stand-in for the WeChat SDK's handler of the answers that IWXAPI.handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
