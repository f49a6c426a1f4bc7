/*
 * Collects eight thyroid test values from a form and uploads them as one record for the logged-in
 * patient. onclick must run after setContentView, because it looks up the views. It then gives
 * each of the eight input fields a watcher that keeps the submit button enabled only while every
 * field has text. onsumit shows a progress dialog and builds a GET URL from shared-preference
 * values and the field contents. It sends the URL on a background thread, then either opens the
 * records screen or shows a toast. back returns to the check-results screen instead.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.thyroidFunction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Thyroid_Function_Activity extends Activity {
	/**
	 * Input fields read by every watcher and by onsumit; each one maps to a fixed insfileid in the
	 * upload URL, so all eight must be assigned before any watcher can fire.
	 */
	private EditText tt4,tt3,ft4,ft3,fsh,Stimulating,trab,p_ANCA;
	private Button sumit;
	/**
	 * Created once in onCreate and dismissed on each exit path of the upload thread, so a new path
	 * added there must dismiss it too.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thyroid_function);
		// The dialog has to exist before onsumit hands it to MyService.MyProgressDialog; creating
		// it later would pass null.
		pd = new ProgressDialog(this);
		// 布局初始化
		onclick();
	}

	/**
	 * Despite its name this handles no clicks: it binds the views and registers the watchers. The
	 * button's look before the first edit comes from the layout, because the watchers only run
	 * when some field's text changes.
	 */
	public void onclick() {

		tt4 = (EditText) this.findViewById(R.id.tt4);
		tt3 = (EditText) this.findViewById(R.id.tt3);
		ft4 = (EditText) this.findViewById(R.id.ft4);
		ft3 = (EditText) this.findViewById(R.id.ft3);
		fsh = (EditText) this.findViewById(R.id.fsh);
		Stimulating=(EditText)this.findViewById(R.id.Stimulating);
		trab=(EditText)this.findViewById(R.id.trab);
		p_ANCA=(EditText)this.findViewById(R.id.p_ANCA);
		sumit=(Button)this.findViewById(R.id.sumit);

		// 所有输入框都有内容时才启用提交按钮
		p_ANCA.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				// Only length is checked: a single space counts as filled, and no value is parsed
				// as a number before upload.
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					// anniu pairs with clickable true and anniu3 with false; the background and
					// the clickable flag are always changed together.
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// This and the watchers below repeat the same check word for word, so a change to the
		// enabling rule has to be copied into all eight.
		trab.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Stimulating.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		fsh.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ft4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ft3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tt3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tt4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				String tt4str=tt4.getText().toString();
				String tt3str=tt3.getText().toString();
				String ft4str=ft4.getText().toString();
				String ft3str=ft3.getText().toString();
				String fshstr=fsh.getText().toString();
				String Stimulatingstr=Stimulating.getText().toString();
				String trabstr=trab.getText().toString();
				String p_ANCAstr =p_ANCA.getText().toString();
				if(tt4str.length()>0&&tt3str.length()>0&&ft4str.length()>0&&ft3str.length()>0&&fshstr.length()>0&&Stimulatingstr.length()>0&&trabstr.length()>0&&p_ANCAstr.length()>0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Takes a View, the form used for click handlers. Network access runs on a new thread because
	 * Android forbids it on the main thread, and UI work is posted back with runOnUiThread.
	 */
	public void onsumit(View view) {
		MyService.MyProgressDialog(pd);
		//提交数据
		new Thread(new Runnable() {
			public void run() {
				// 网络访问，更新界面
				try {
					// Patient id and check date come from the "test" preferences; a missing key
					// falls back to an empty string, which is still put into the URL.
					SharedPreferences sp = getSharedPreferences("test",
							Context.MODE_PRIVATE);
					String time = sp.getString("date", "");
					String patid = sp.getString("loginId", "");
					// Builds val as JSON-like text with unquoted keys. Only each field value is
					// URL-encoded; patid, the time, and the braces, colons and commas around the
					// values are placed as they are. For example, tt4 "1.2" gives
					// "{insfileid:151,val:1.2}", and a space in a value becomes "+". trab is sent
					// as 158 before p_ANCA as 157, so ids follow the field, not the list order.
					String url = URLConfig.inspectSave
							+ "?patid="+patid+"&checktime="+time+"&val="
							+ "{items:["
							+"{insfileid:151,val:"
							+ URLEncoder.encode(
							tt4.getText().toString(),
							"UTF-8")
							+ "},"
							+ "{insfileid:152,val:"
							+ URLEncoder.encode(
							tt3.getText().toString(),
							"UTF-8")
							+ "},"
							+ "{insfileid:153,val:"
							+URLEncoder.encode(
							ft4.getText().toString(),
							"UTF-8")
							+ "},"
							+ "{insfileid:154,val:"
							+URLEncoder.encode(
							ft3.getText().toString(),
							"UTF-8")
							+ "},"
							+"{insfileid:155,val:"
							+URLEncoder.encode(
							fsh.getText().toString(),
							"UTF-8")
							+"},"
							+"{insfileid:156,val:"
							+URLEncoder.encode(
							Stimulating.getText().toString(),
							"UTF-8")
							+ "},"
							+ "{insfileid:158,val:"
							+URLEncoder.encode(
							trab.getText().toString(),
							"UTF-8")
							+"},"
							+"{insfileid:157,val:"
							+URLEncoder.encode(
							p_ANCA.getText().toString(),
							"UTF-8")

							+ "}]}";

					// The raw response is parsed as a JSON object; a non-JSON reply throws here
					// and ends up in the catch block below.
					String datalist1 = MyService
							.HttpGet(url);
					JSONObject result = new JSONObject(
							datalist1);
					// get throws if respid is absent. equals(0) compares against Integer 0, so
					// success needs respid parsed as the number 0; a string "0" counts as failure.
					Object respid = result.get("respid");
					if (!respid.equals(0)) {
						System.out.println("添加失败");
						// The failure toast touches the UI, so it is posted to the main thread
						// together with the dismiss.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT)
										.show();
							}
						});

					} else {
						// Success path: the records screen opens and this activity finishes, so
						// going back does not return to the filled form.
						pd.dismiss();
						Intent intent = new Intent(Thyroid_Function_Activity.this,DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (final Exception e) {
					// One catch covers encoding, network and JSON errors alike; e is final so the
					// posted Runnable can capture it, and ""+e shows its toString in the toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			};

		}).start();

	}

	/**
	 * Starts CheckResultsActivity explicitly rather than relying on the back stack, then finishes
	 * so this form is not kept behind it.
	 */
	public void back(View view) {
		startActivity(new Intent(this,CheckResultsActivity.class));
		finish();
	}

}
