// Stand-in for the EaseMob demo's LoginActivity (the chat sign-in screen). It only
// shows its title; map holds the signed-in user's contacts by username.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	public static Map<String, User> map = new HashMap<String, User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("登录");
		setContentView(title);
	}
}
