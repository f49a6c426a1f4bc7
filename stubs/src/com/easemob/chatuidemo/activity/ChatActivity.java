// Stand-in for the EaseMob demo's ChatActivity (the chat screen): shows who the
// chat is with, from the extras "userName" and "userId".
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView with = new TextView(this);
		with.setText(getIntent().getStringExtra("userName") + "\n" + getIntent().getStringExtra("userId"));
		setContentView(with);
	}
}
