/*
 * Collects five radio-button lab results and saves them to the server as one check result. The
 * submit button is wired in code: its click shows the progress dialog and runs sumit on a
 * background thread. sumit reads the label of each group's checked button and the patient id and
 * check date from the "test" preferences, then sends the five values as one request. A respid of 0
 * opens the diagnosis records screen; otherwise a toast reports the failure, with different text
 * depending on where it occurred.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.hepatitisBTwo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvoto.config.URLConfig;
import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	急乙肝检验结果填写
 */
public class Hepatitis_b_two_Activity extends Activity {


	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hepatitis_b_two);
		pd = new ProgressDialog(this);
		onclick();
	}
	
	
	/**
	 * 	点击   
	 */
	public void onclick() {
		
		// The button is only needed to attach the listener, so it stays a local rather than a
		// field.
		Button sumit=(Button) findViewById(R.id.sumit);
		sumit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyService.MyProgressDialog(pd);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Any exception escaping sumit, such as from the request or the URL
							// encoding, ends in the fixed failure toast.
							sumit();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();	
			}
		});
	}

	public void sumit() throws Exception {
		
		// Each group contributes the label of its checked button; the five labels are sent in
		// order under insfileid 104 through 108.
		RadioGroup HBsAg=(RadioGroup) findViewById(R.id.HBsAg);
		RadioButton HBsAg1=(RadioButton) findViewById(HBsAg.getCheckedRadioButtonId());
		RadioGroup HBsAb=(RadioGroup) findViewById(R.id.HBsAb);
		RadioButton HBsAb1=(RadioButton) findViewById(HBsAb.getCheckedRadioButtonId());
		RadioGroup HbeAg=(RadioGroup) findViewById(R.id.HbeAg);
		RadioButton HbeAg1=(RadioButton) findViewById(HbeAg.getCheckedRadioButtonId());
		RadioGroup HBeAb=(RadioGroup) findViewById(R.id.HBeAb);
		RadioButton HBeAb1=(RadioButton) findViewById(HBeAb.getCheckedRadioButtonId());
		RadioGroup HBcAb=(RadioGroup) findViewById(R.id.HBcAb);
		RadioButton HBcAb1=(RadioButton) findViewById(HBcAb.getCheckedRadioButtonId());
		
		
		SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		String DateTime = sharedPreferences.getString("date","");
		String userid = sharedPreferences.getString("loginId","");
		// Only the five labels pass through URLEncoder, so "a b" becomes "a+b"; userid and
		// DateTime go in as stored.
		String Uri2=URLConfig.inspectSave+"?patid="+userid+"&checktime="+DateTime+"&val={items:[{insfileid:104,val:"+URLEncoder.encode(HBsAg1.getText().toString(), "UTF-8")+"},"
				+ "{insfileid:105,val:"+URLEncoder.encode(HBsAb1.getText().toString(), "UTF-8")+"},"
				+ "{insfileid:106,val:"+URLEncoder.encode(HbeAg1.getText().toString(), "UTF-8")+"},"
				+ "{insfileid:107,val:"+URLEncoder.encode(HBeAb1.getText().toString(), "UTF-8")+"},"
				+ "{insfileid:108,val:"+URLEncoder.encode(HBcAb1.getText().toString(), "UTF-8")+"}]}";
		String datalist1=MyService.HttpGet(Uri2);
		// Only JSON handling is caught here, so a malformed response shows the exception text,
		// while request errors reach the caller's catch.
		try {
			JSONObject	everyTopage=new JSONObject(datalist1);
			// Succeeds only when respid parses as Integer 0; a string "0" counts as rejected, and
			// a missing respid throws into the catch below.
			if(!(everyTopage.get("respid").equals(0))){
				System.out.println("添加失败");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					}
				});
				
			}else {
				pd.dismiss();
				Intent intent2=new Intent(Hepatitis_b_two_Activity.this, DiagnosisAndTreatmentRecordsActivity.class);
				startActivity(intent2);
				finish();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	

	/**
	 * 	返回   
	 */
	public void back(View view){
		// Goes back to the check results screen and finishes this one.
		startActivity(new Intent(Hepatitis_b_two_Activity.this, CheckResultsActivity.class));
		finish();
	}
}
