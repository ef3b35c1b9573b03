// Stand-in for the WeChat open SDK's IWXAPI (not served by any registry).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
