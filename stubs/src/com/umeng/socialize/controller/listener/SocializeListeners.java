// Stand-in for the Umeng social SDK's SocializeListeners: the listener told how a share went.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public final class SocializeListeners {

	private SocializeListeners() {
	}

	public interface SnsPostListener {
		void onStart();

		/** status is 200 when the share succeeded. */
		void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
	}
}
