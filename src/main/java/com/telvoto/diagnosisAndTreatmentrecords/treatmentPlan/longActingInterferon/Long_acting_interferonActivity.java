/*
 * Collects a single drug entry (name, quantity, dose) and saves it to the treatment-record service
 * under category 2. Text watchers on the three inputs keep the submit button clickable only while
 * none is empty. On submit, a worker thread takes the patient id and record date from the "test"
 * preferences, builds one GET URL with the entry and parses the JSON reply. A respid of 0 opens
 * the records screen and closes this one; otherwise the dialog is dismissed and a toast appears.
 */
package com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.longActingInterferon;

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

public class Long_acting_interferonActivity extends Activity {
	private Button sumit;
	/**
	 * Sent as drugname, num and dose respectively; all three must be non-empty for the button to
	 * accept clicks.
	 */
	private EditText yaowu,count,haoke;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_acting_interferon);
		// Created before onclick so that onsumit always has a dialog to show and dismiss.
		pd=new ProgressDialog(this);
		onclick();
	}
	/**
	 * Depends on setContentView having run, since every lookup searches the inflated layout.
	 */
	public void onclick(){
		yaowu=(EditText) findViewById(R.id.yaowu);
		count=(EditText) findViewById(R.id.count);
		haoke=(EditText) findViewById(R.id.haoke);
		sumit=(Button) findViewById(R.id.sumit);
		// All three watchers apply one rule: after a change in any field, the button is enabled
		// only when every field has text.
		haoke.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String yaowu1 = yaowu.getText().toString();
				// Qualified with the outer instance because the parameter count shadows the
				// EditText field.
				String count1 = Long_acting_interferonActivity.this.count.getText().toString();
				String haoke1=haoke.getText().toString();
				// Example: all three filled gives anniu and a clickable button; clearing the
				// quantity switches back to anniu3 and blocks clicks.
				if(yaowu1.length()>0&&count1.length()>0&&haoke1.length()>0)
				{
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
		count.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String yaowu1 = yaowu.getText().toString();
				String count1 = Long_acting_interferonActivity.this.count.getText().toString();
				String haoke1=haoke.getText().toString();
				if(yaowu1.length()>0&&count1.length()>0&&haoke1.length()>0)
				{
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
		yaowu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String yaowu1 = yaowu.getText().toString();
				String count1 = Long_acting_interferonActivity.this.count.getText().toString();
				String haoke1=haoke.getText().toString();
				if(yaowu1.length()>0&&count1.length()>0&&haoke1.length()>0)
				{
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
		MyService.MyProgressDialog(pd);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{

					 // Read off the UI thread; absent keys default to empty strings, which are
					 // then sent as they are.
					 SharedPreferences mySharePreferences=getSharedPreferences("test",  
		                     Activity.MODE_PRIVATE);  
		           
		           //用getString获取值  
		           String datetime2=mySharePreferences.getString("date", "");
		           String loginId=mySharePreferences.getString("loginId", "");
		          
				
						// Only the three typed values pass through JSONObject.quote and
						// URLEncoder, so a dose 1 becomes %221%22; the surrounding items text is
						// appended raw.
						String url=URLConfig.treatSave+"?patid="+loginId+"&recordTime="+datetime2+""
								+ "&category=2&itmes="+
								"{items:[{drugname:"+URLEncoder.encode(JSONObject.quote(yaowu.getText().toString()),"UTF-8")+",num:"+URLEncoder.encode(JSONObject.quote(count.getText().toString()),"UTF-8")+",dose:"+URLEncoder.encode(JSONObject.quote(haoke.getText().toString()),"UTF-8")+"}]}";
					String datalist1 = MyService.HttpGet(url);
					JSONObject json = new JSONObject(datalist1);
					// Only an Integer 0 counts as success; any other value, including the string
					// "0", takes the failure branch, and a reply without respid throws.
					if(!json.get("respid").equals(0)){
						System.out.println("添加失败");
						runOnUiThread(new Runnable() {

							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
							}
						});
					
					}else{
						// After saving, this form finishes, so it does not reappear when leaving
						// the records screen.
						pd.dismiss();
						Intent intent=new Intent(Long_acting_interferonActivity.this,DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent);
						finish();
					}
					
				}catch(Exception e){
					// Any exception from the request, the JSON parsing or the encoding is caught
					// here; the toast displays its text.
					e.printStackTrace();
					 runOnUiThread(new Runnable() {

							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
							}
						});
					
				}
			}
		}).start();
	}
	/**
	 * Leaves without saving: opens the treatment plan screen and finishes this form.
	 */
	public void back(View v){
		Intent intent=new Intent(Long_acting_interferonActivity.this,TreatmentPlanActivity.class);
		startActivity(intent);
		finish();

	}
}
