// Stand-in for the WeChat SDK's sign-in request and response (sign-in service, not to be had
// here).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}
}
