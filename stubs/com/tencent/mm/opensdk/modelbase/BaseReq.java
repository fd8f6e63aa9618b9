// Stand-in for the WeChat SDK's request (sign-in and billing service, not to be had here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
