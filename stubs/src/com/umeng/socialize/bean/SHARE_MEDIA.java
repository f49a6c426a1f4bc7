// Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms to share to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Holds only these six platforms; the SDK's enum has more.
	 */
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE
}
