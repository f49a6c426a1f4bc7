// Stand-in for the EaseMob chat SDK's EMChatManager: there is no chat server, so
// sendMessage keeps the messages in a list, read with getSentMessages().
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final List<EMMessage> sentMessages = Collections.synchronizedList(new ArrayList<EMMessage>());

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void sendMessage(EMMessage message) {
		sentMessages.add(message);
	}

	/** The messages sent so far, oldest first (the list itself: it may be cleared). */
	public List<EMMessage> getSentMessages() {
		return sentMessages;
	}
}
