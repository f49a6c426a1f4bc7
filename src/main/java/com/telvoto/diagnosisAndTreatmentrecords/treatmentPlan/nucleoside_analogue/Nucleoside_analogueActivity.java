/*
 * Collects two drug entries, each a drug name, a count and a dose, and submits them as one
 * treatment record. onCreate loads the layout and calls onclick, which gives each of the six
 * fields a watcher that enables the submit button only while all six are non-empty. onsumit reads
 * the record date and login id from the "test" preferences and builds a GET URL that carries both
 * entries in a JSON-like items parameter. It sends the request on a worker thread, then opens the
 * records screen when respid is 0 and shows a toast otherwise; back returns to the treatment plan
 * screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.nucleoside_analogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvoto.config.URLConfig;
import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.TreatmentPlanActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Nucleoside_analogueActivity extends Activity {
	// 核苷（酸）类似物
	private EditText yaowu, count, haoke, yaowu2, count2, haoke2;
	/**
	 * Only the text watchers change its background and clickable state, so until the first edit it
	 * keeps whatever the layout gives it.
	 */
	private Button sumit;
	/**
	 * Created once in onCreate, passed to MyService.MyProgressDialog when a submit starts, and
	 * dismissed on each outcome of that submit.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nucleoside_analogue);
		pd = new ProgressDialog(this);
		// Must run after setContentView, because onclick looks its views up with findViewById.
		onclick();
	}

	/**
	 * Binds the six inputs and the button, then attaches the same completeness check to every
	 * input, so editing any field re-evaluates the button.
	 */
	public void onclick() {
		yaowu = (EditText) findViewById(R.id.yaowu);
		count = (EditText) findViewById(R.id.count);
		haoke = (EditText) findViewById(R.id.haoke);
		yaowu2 = (EditText) findViewById(R.id.yaowu2);
		count2 = (EditText) findViewById(R.id.count2);
		haoke2 = (EditText) findViewById(R.id.haoke2);
		sumit = (Button) findViewById(R.id.sumit);

		count2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads all six fields, not just the one that changed, because the button depends
				// on the whole form.
				String yaowur = yaowu.getText().toString();
				// The qualified name is needed because the callback parameter count hides the
				// EditText field of the same name.
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				// Only length is tested, so a field holding just a space counts as filled. With
				// five fields filled and haoke2 empty, the check fails and the button stays
				// disabled.
				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					// All six fields are filled, so the button shows the anniu background and
					// accepts clicks.
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					// Any empty field falls back to anniu3 and blocks clicks, so clearing a field
					// disables a button that was enabled.
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same six-field check as the count2 watcher, triggered by edits to the first count.
		count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String yaowur = yaowu.getText().toString();
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same six-field check, triggered by edits to the second drug name.
		yaowu2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String yaowur = yaowu.getText().toString();
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same six-field check, triggered by edits to the first drug name.
		yaowu.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String yaowur = yaowu.getText().toString();
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same six-field check, triggered by edits to the second dose.
		haoke2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String yaowur = yaowu.getText().toString();
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same six-field check, triggered by edits to the first dose.
		haoke.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String yaowur = yaowu.getText().toString();
				String countr = Nucleoside_analogueActivity.this.count
						.getText().toString();
				String haoker = Nucleoside_analogueActivity.this.haoke
						.getText().toString();
				String yaowu2r = yaowu2.getText().toString();
				String count2r = Nucleoside_analogueActivity.this.count2
						.getText().toString();
				String haoke2r = Nucleoside_analogueActivity.this.haoke2
						.getText().toString();

				if (yaowur.length() > 0 && countr.length() > 0
						&& haoker.length() > 0 && yaowu2r.length() > 0
						&& count2r.length() > 0 && haoke2r.length() > 0) {
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else {
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 添加
	public void onsumit(View view) {
		// The dialog is shown on the calling thread before the worker starts, and each branch
		// below dismisses it.
		MyService.MyProgressDialog(pd);
		// The HTTP call and JSON parsing run on this worker thread rather than the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 获取日期时间
					SharedPreferences sharedPreferences = getSharedPreferences(
							"test", Activity.MODE_PRIVATE);
					// A missing date or loginId becomes an empty string and is still sent, as an
					// empty recordTime or patid.
					String datetime = sharedPreferences.getString("date", "");
					String patid = sharedPreferences.getString("loginId",
							"");
					// 拼接Url
					String Url = URLConfig.treatSave
							+ "?patid="
							+ patid
							+ "&recordTime="
							+ datetime
							+ "&category=3"
							+ "&itmes={items:"
							+ "[{drugname:"
							+ URLEncoder.encode(JSONObject.quote(yaowu.getText().toString()),
									"UTF-8")
							+ ",num:"
							+ URLEncoder.encode(JSONObject.quote(count.getText().toString()),
									"UTF-8")
							+ ",dose:"
							+ URLEncoder.encode(JSONObject.quote(haoke.getText().toString()),
									"UTF-8")
							+ "},"
							+ "{drugname:"
							+ URLEncoder.encode(JSONObject.quote(yaowu2.getText().toString()),
									"UTF-8")
							+ ",num:"
							+ URLEncoder.encode(JSONObject.quote(count2.getText().toString()),
									"UTF-8")
							+ ",dose:"
							+ URLEncoder.encode(JSONObject.quote(haoke2.getText().toString()),
									"UTF-8") + "}]}";

					// The URL holds a fixed category=3 and unencoded patid and recordTime. Each
					// field value is quoted as a JSON string and then URL-encoded, but the keys
					// stay unquoted. A drug name A becomes %22A%22, which decodes to drugname:"A"
					// inside {items:[{...},{...}]}.
					String jsData = MyService.HttpGet(Url);
					// A reply that is not a JSON object throws here, so control moves to the catch
					// block.
					JSONObject jsos = new JSONObject(jsData);
					// If the reply has no respid key, get throws and the catch block reports it.
					Object respid = jsos.get("respid");
					// Only a respid equal to Integer 0 counts as success; any other value or type
					// takes the failure branch.
					if (!respid.equals(0)) {
						System.out.println("添加失败");
						// The toast and the dismiss are posted to the UI thread, because this code
						// is still on the worker thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "添加失败",
										Toast.LENGTH_SHORT).show();

							}
						});
					} else {
						// On success the records screen is opened and this form is finished, so
						// going back does not show the submitted form again.
						pd.dismiss();
						Intent intent = new Intent(
								Nucleoside_analogueActivity.this,
								DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					// This catches any exception, whether from encoding, the request or parsing,
					// and the toast shows its text to the user.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(),
									"" + e, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Starts a new TreatmentPlanActivity instead of only closing this screen, then finishes this
	 * one.
	 */
	public void back(View view) {
		startActivity(new Intent(this, TreatmentPlanActivity.class));
		finish();
	}
}
