// Stand-in for the EaseMob chat SDK's CmdMessageBody: the body of a command
// message, naming its action.
package com.easemob.chat;

public class CmdMessageBody {
	private final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
