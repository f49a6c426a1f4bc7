// Stand-in for the qr_codescan demo's CodeTextActivity: shows the scanned text,
// the extra "codetext".
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CodeTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("codetext"));
		setContentView(text);
	}
}
