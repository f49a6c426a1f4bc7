// Stand-in for the EaseMob chat SDK's EMMessage: a message to send, with its
// receiver and its extra attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		CMD
	}

	public enum ChatType {
		Chat
	}

	private final Type type;
	private ChatType chatType;
	private String from;
	private String to;
	private CmdMessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	/** The receiver set with setReceipt. */
	public String getTo() {
		return to;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	/** The attribute's String or Integer value, or null. */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void addBody(CmdMessageBody body) {
		this.body = body;
	}
}
