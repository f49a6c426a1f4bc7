/*
 * Collects two free-text lab values on one screen and saves them to the server as a check result.
 * Two text watchers keep the submit button clickable only while both fields hold text. onsumit
 * reads the patient id and check date from the "test" preferences, builds a request URL with both
 * values and runs it on a background thread. A respid of 0 opens the diagnosis records screen; any
 * other answer or any exception closes the progress dialog and shows a toast.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.hbv;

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

/**
 * 	慢乙肝检验结果填写
 */
public class HbvActivity extends Activity {
	private EditText hbvdnaCopy;
	private EditText hbvdnaUi;
	private Button sumit;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hbv);
		pd = new ProgressDialog(this);
		// Must come after setContentView, because onclick looks up views in that layout.
		onclick();
	}
	/**
	 * 	点击   
	 */
	public void onclick() {
		hbvdnaCopy=(EditText) findViewById(R.id.hbvdnaCopy);
		hbvdnaUi=(EditText) findViewById(R.id.hbvdnaUi);
		sumit=(Button) findViewById(R.id.sumit);
		
		// Both fields are read from the views rather than from s, so an edit in either field is
		// judged against the current text of the other; e.g. copy "120" with ui "" leaves the
		// button greyed and unclickable.
		hbvdnaUi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String copy = hbvdnaCopy.getText().toString();
				String ui = hbvdnaUi.getText().toString();
				if((copy.length()>0)&&(ui.length()>0)){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else {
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
		// Applies the same rule as the other watcher; both are needed because either field can be
		// the last one filled or emptied.
		hbvdnaCopy.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String copy = hbvdnaCopy.getText().toString();
				String ui = hbvdnaUi.getText().toString();
				if((copy.length()>0)&&(ui.length()>0)){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
				else {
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
	

	
	/**
	 * 	提交   
	 */
	public void onsumit(View view){
		MyService.MyProgressDialog(pd);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
					// Missing keys give empty strings, and those still go into the URL.
					String DateTime = sharedPreferences.getString("date","");
					String userid = sharedPreferences.getString("loginId","");
					
					// Only the two field texts pass through URLEncoder, so "1.5 e3" becomes
					// "1.5+e3"; userid and DateTime go in as stored. Each item pairs a fixed
					// insfileid with one field.
					String Uri=URLConfig.inspectSave+"?patid="+userid+"&checktime="+DateTime+"&val={items:[{insfileid:109,val:"+URLEncoder.encode(hbvdnaCopy.getText().toString(), "UTF-8")+"},"
							+ "{insfileid:110,val:"+URLEncoder.encode(hbvdnaUi.getText().toString(), "UTF-8")+"}]}";

					String	datalist1=MyService.HttpGet(Uri);
					JSONObject	everyTopage=new JSONObject(datalist1);
					// JSONObject parses a numeric respid of 0 as Integer 0, which equals(0); a
					// respid sent as the string "0" takes the failure branch, and a missing respid
					// makes get throw into the catch.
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
						Intent intent2=new Intent(HbvActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent2);
						finish();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							// The toast shows the exception's toString, its class name and
							// message.
							Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		}).start();		
	}
	/**
	 * 	返回   
	 */
	public void back(View view){
		// Goes back to the check results screen and finishes this one so it does not stay on the
		// back stack.
		startActivity(new Intent(HbvActivity.this, CheckResultsActivity.class));
		finish();
	}
}
