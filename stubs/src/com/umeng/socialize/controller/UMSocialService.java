// Stand-in for the Umeng social SDK's UMSocialService: there is no share panel nor
// platform app, so openShare shares at once to the first platform the config
// offers and tells the registered listeners how it went.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private static final int STATUS_SUCCESS = 200;
	/** Nothing to share, or no platform to share to. */
	private static final int STATUS_NOTHING_TO_SHARE = -1;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	/** Calls onStart, then onComplete with the platform shared to and the status, on each listener. */
	public void openShare(Activity activity, boolean forceLogin) {
		List<SnsPostListener> told = new ArrayList<SnsPostListener>(listeners);
		for (SnsPostListener listener : told) {
			listener.onStart();
		}
		List<SHARE_MEDIA> platforms = config.getPlatforms();
		SHARE_MEDIA platform = platforms.isEmpty() ? null : platforms.get(0);
		int status = platform != null && shareMedia != null ? STATUS_SUCCESS : STATUS_NOTHING_TO_SHARE;
		for (SnsPostListener listener : told) {
			listener.onComplete(platform, status, entity);
		}
	}
}
