// Stand-in for the Umeng social SDK's WXCallbackActivity: the base of the
// activity WeChat opens after a share (here a plain Activity). There is no
// WeChat reply to handle, so it closes itself once created, as the real one
// closes after handling the reply.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		finish();
	}
}
