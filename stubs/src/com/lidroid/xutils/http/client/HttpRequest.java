// Stand-in for xUtils 2's HttpRequest: holds the HTTP methods HttpUtils can send.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
