// Stand-in for the Umeng social SDK's SocializeConfig: which platforms the share
// panel offers, in order (at first all of SHARE_MEDIA).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}

	/** Puts the given platforms, those still offered, first and in this order. */
	public void setPlatformOrder(SHARE_MEDIA... order) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : order) {
			if (platforms.contains(media) && !ordered.contains(media)) {
				ordered.add(media);
			}
		}
		for (SHARE_MEDIA media : platforms) {
			if (!ordered.contains(media)) {
				ordered.add(media);
			}
		}
		platforms.clear();
		platforms.addAll(ordered);
	}

	/** The platforms offered, in order. */
	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}

	/** The handler waiting for this request's result: none, as no platform sign-in is ever started here. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		// Null even after a handler's addToSocialSDK, unlike the SDK, which returns that handler.
		return null;
	}
}
