// Stand-in for the Umeng social SDK's UMQQSsoHandler: sharing through the QQ app.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
