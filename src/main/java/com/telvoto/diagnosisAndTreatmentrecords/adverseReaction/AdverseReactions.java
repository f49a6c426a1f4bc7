/*
 * Collects one answer from each of eight radio groups on an adverse-reaction form and saves them
 * to the server in a single GET request. A tap on the submit button starts a worker thread that
 * runs sumit(). Any exception there, including a reply the server rejects, becomes a failure toast
 * posted back to the UI thread. On success the form is replaced by
 * DiagnosisAndTreatmentRecordsActivity. The patient id and record time are read from the "test"
 * shared preferences, with empty defaults.
 */
package com.telvoto.diagnosisAndTreatmentrecords.adverseReaction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvoto.config.URLConfig;
import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdverseReactions extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adverse_reactions);
		// The listener is wired only after setContentView, because findViewById returns null
		// before the layout exists.
		onclick();
	}
	public void onclick(){
		Button sumit = (Button) findViewById(R.id.sumit);
		sumit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The network call runs off the UI thread, so the toast has to be posted back with
				// runOnUiThread, since a Toast needs a Looper thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							sumit();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
	}
	//点击发送
	public void sumit() throws Exception{
		// Every group needs a checked button. With none checked, getCheckedRadioButtonId returns
		// -1, findViewById(-1) gives null, and the getText call below throws, which ends in the
		// failure toast.
		RadioGroup radioGroup1=(RadioGroup)findViewById(R.id.radioGroup1);
		RadioButton radioButton1=(RadioButton)findViewById(radioGroup1.getCheckedRadioButtonId());
		RadioGroup radioGroup2=(RadioGroup)findViewById(R.id.radioGroup2);
		RadioButton radioButton2=(RadioButton)findViewById(radioGroup2.getCheckedRadioButtonId());
		RadioGroup radioGroup3=(RadioGroup)findViewById(R.id.radioGroup3);
		RadioButton radioButton3=(RadioButton)findViewById(radioGroup3.getCheckedRadioButtonId());
		RadioGroup radioGroup4=(RadioGroup)findViewById(R.id.radioGroup4);
		RadioButton radioButton4=(RadioButton)findViewById(radioGroup4.getCheckedRadioButtonId());
		RadioGroup radioGroup5=(RadioGroup)findViewById(R.id.radioGroup5);
		RadioButton radioButton5=(RadioButton)findViewById(radioGroup5.getCheckedRadioButtonId());
		RadioGroup radioGroup6=(RadioGroup)findViewById(R.id.radioGroup6);
		RadioButton radioButton6=(RadioButton)findViewById(radioGroup6.getCheckedRadioButtonId());
		RadioGroup radioGroup7=(RadioGroup)findViewById(R.id.radioGroup7);
		RadioButton radioButton7=(RadioButton)findViewById(radioGroup7.getCheckedRadioButtonId());
		RadioGroup radioGroup8=(RadioGroup)findViewById(R.id.radioGroup8);
		RadioButton radioButton8=(RadioButton)findViewById(radioGroup8.getCheckedRadioButtonId());
		//获取用户id
		SharedPreferences sharedPreferences = getSharedPreferences("test",MODE_PRIVATE);
		String datetimeString=sharedPreferences.getString("date","");
		String loginId =sharedPreferences.getString("loginId","");
		String url;
		// The items JSON is built by hand inside the query string, one entry per group, with ids
		// 1001 to 1008 in group order. Only the button labels are URL-encoded, as UTF-8.
		url =URLConfig.reactsSave+"?patid="+loginId+"&time="+datetimeString+"&val={\"items\":[{\"insfileid\":\"1001\",\"val\":\""+URLEncoder.encode(radioButton1.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1002\",\"val\":\""+URLEncoder.encode(radioButton2.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1003\",\"val\":\""+URLEncoder.encode(radioButton3.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1004\",\"val\":\""+URLEncoder.encode(radioButton4.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1005\",\"val\":\""+URLEncoder.encode(radioButton5.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1006\",\"val\":\""+URLEncoder.encode(radioButton6.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1007\",\"val\":\""+URLEncoder.encode(radioButton7.getText().toString(), "UTF-8")+"\"},{\"insfileid\":\"1008\",\"val\":\""+URLEncoder.encode(radioButton8.getText().toString(), "UTF-8")+"\"}]}";
		String datalist1 = MyService.HttpGet(url);
		JSONObject jsonObject1;
		try {
			jsonObject1 = new JSONObject(datalist1);
			// This succeeds only when respid parses as the number 0. For {"respid":0}, org.json
			// yields an Integer, which equals 0, but a string "0" does not and counts as failure.
			// A missing respid makes get throw a JSONException.
			if(jsonObject1.get("respid").equals(0)){
				Intent intent = new Intent(AdverseReactions.this,DiagnosisAndTreatmentRecordsActivity.class);
				startActivity(intent);
				finish();
			}else{
				System.out.println("添加失败");
				throw new Exception("添加失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The exception is rethrown so the worker's catch still shows the failure toast.
			throw e;
		}
	}
	/**
	 * 返回键
	 * @param view
	 */
	public void back(View view){
		// This returns to the records screen and finishes this form, so it is not left on the back
		// stack.
		startActivity(new Intent(AdverseReactions.this,DiagnosisAndTreatmentRecordsActivity.class));
		finish();
	}
}
