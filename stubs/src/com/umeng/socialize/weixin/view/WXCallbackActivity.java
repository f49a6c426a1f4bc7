// Stand-in for the Umeng social SDK's WXCallbackActivity: the base of the
// activity WeChat opens after a share (here a plain Activity).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
