// Stand-in for the Umeng social SDK's UMSsoHandler: base of the handlers that
// let a platform's own app sign in and share. No platform app is reached here,
// so its methods do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
