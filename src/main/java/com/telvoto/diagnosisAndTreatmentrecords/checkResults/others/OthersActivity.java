/*
 * Lets the user enter one value and submit it as a check-result record. A text watcher enables the
 * submit button only while the field has text. onsumit shows a progress dialog, then on a worker
 * thread builds a GET URL from stored preferences plus the value under item id 160, and parses the
 * reply as JSON. A respid of 0 opens the records screen and finishes this one; any other respid or
 * any exception dismisses the dialog and shows a toast. back returns to the check-results screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.others;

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
import com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONObject;

public class OthersActivity extends Activity{
	
	private EditText afp ;
	private Button sumit;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others);
		pd =new ProgressDialog(this);//创建加载中的Dialog
	
		onclick();
	}

	/**
	 * Called once from onCreate after setContentView, because findViewById searches the inflated
	 * layout; the watcher closes over afp and sumit, so both must be assigned before it is
	 * attached.
	 */
	public void onclick(){
		
		afp =(EditText) findViewById(R.id.afp);
		sumit = (Button) findViewById(R.id.sumit);
		afp.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// onTextChanged runs after the edit is applied, so afp's text is already current.
				// Typing "5" gives length 1 and enables the button; deleting it back to length 0
				// disables it again.
				String afps = afp.getText().toString();
				if(afps.length()> 0){
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	public void onsumit(View v){
		MyService.MyProgressDialog(pd);//加载中的Dialog
		
			// The request runs on a worker thread because Android rejects network calls on the
			// main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
						// Both values default to empty strings when missing and are then appended
						// as an empty patid or checktime.
						String datetime = share.getString("date", "");
						String loginId = share.getString("loginId", "");
						
						StringBuffer buf = new StringBuffer();
						buf.append(URLConfig.inspectSave);//添加患者检查检验信息
						buf.append("?patid=");
						buf.append(loginId);//用户ID
						buf.append("&checktime=");
						buf.append(datetime);//检查日期
						buf.append("&val=");
						buf.append("{items:[{");
						buf.append("insfileid:160,val:");
						// Only the typed value is UTF-8 URL-encoded, so "4.5" stays "4.5" and "4
						// 5" becomes "4+5"; the surrounding braces go in as they are.
						buf.append(URLEncoder.encode(afp.getText().toString(), "UTF-8"));//AFP
						buf.append("}]}");
						String httpGet = buf.toString();
						
						String datalist1 = MyService.HttpGet(httpGet);
						JSONObject json = new JSONObject(datalist1);
						Object respid = json.get("respid");
						// Success needs respid to equal the Integer 0; a missing respid key or a
						// reply that is not a JSON object throws and reaches the catch.
						if (!respid.equals(0)) {
							System.out.println("添加失败");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							pd.dismiss();//取消加载的dialog
							Intent intent = new Intent(OthersActivity.this,DiagnosisAndTreatmentRecordsActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (final Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), e+"", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
	}
	public void back(View v){
		Intent intent = new Intent(OthersActivity.this,CheckResultsActivity.class);
		startActivity(intent);
    	finish();
	}
	
}
