// Stand-in for xUtils 2's RequestParams: the body parameters of a request,
// encoded as multipart/form-data when a file is among them, else as
// application/x-www-form-urlencoded (UTF-8).
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {
	private static final String CHARSET = "UTF-8";

	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
	}

	/** The Content-Type of the body that getBody() gives. */
	public String getContentType() {
		return hasFile()
				? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=" + CHARSET;
	}

	/** The encoded body; reads the files. */
	public byte[] getBody() throws IOException {
		// This stub builds the whole body in memory, files included, unlike xUtils 2, whose
		// RequestParams hands out an HttpEntity through getEntity that streams its files as it is
		// sent.
		return hasFile() ? multipart() : formUrlEncoded().getBytes(CHARSET);
	}

	private boolean hasFile() {
		for (Map.Entry<String, Object> param : bodyParams) {
			if (param.getValue() instanceof File) {
				return true;
			}
		}
		return false;
	}

	private String formUrlEncoded() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> param : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = param.getValue();
			sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), CHARSET));
		}
		return sb.toString();
	}

	private byte[] multipart() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> param : bodyParams) {
			Object value = param.getValue();
			write(out, "--" + boundary + "\r\n");
			if (value instanceof File) {
				File file = (File) value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(out, "Content-Disposition: form-data; name=\"" + param.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n");
				write(out, "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
				try (InputStream in = new FileInputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			} else {
				write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n");
				write(out, "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
				write(out, value == null ? "" : value.toString());
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(CHARSET));
	}
}
