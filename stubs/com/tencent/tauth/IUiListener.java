// Stand-in for the QQ sign-in SDK's callback (sign-in service, not to be had here).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
