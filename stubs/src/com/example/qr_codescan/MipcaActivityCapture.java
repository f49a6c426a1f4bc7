// Stand-in for the qr_codescan demo's MipcaActivityCapture (the camera scanner).
// In place of the camera it takes the text to "scan" from its own intent extra
// "scan" (EXTRA_SCAN): with one it returns it at once as the extra "result" with
// RESULT_OK; without one it returns RESULT_CANCELED. Either way it finishes.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {
	public static final String EXTRA_SCAN = "scan";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scanned = getIntent().getStringExtra(EXTRA_SCAN);
		if (scanned != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", scanned));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
