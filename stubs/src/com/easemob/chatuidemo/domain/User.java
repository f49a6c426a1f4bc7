// Stand-in for the EaseMob demo's User: a contact. The username is the phone
// number, the nick the name shown and the avatar the URL of the face picture.
package com.easemob.chatuidemo.domain;

public class User {
	private final String username;
	private String nick;
	private String avatar;
	private Integer id;
	private int userType;
	private String codeimg;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFaceURL() {
		return avatar;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	/** The relation to the signed-in user; 4 means the contact has removed them as a friend. */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}

	/** The URL of the contact's QR code picture. */
	public void setCodeimg(String codeimg) {
		this.codeimg = codeimg;
	}

	public String getCodeimg() {
		return codeimg;
	}

	/** The name shown: the nick, or the username when there is none. */
	@Override
	public String toString() {
		return nick != null && nick.length() > 0 ? nick : username;
	}
}
