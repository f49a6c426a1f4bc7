/*
 * Collects one radio choice and two free-text lab values and saves them to the server as a check
 * result. Two text watchers keep the submit button clickable only while both text fields are
 * filled; the radio choice is read only at submit time. onsumit reads the patient id and check
 * date from the "test" preferences, builds a URL with three items and runs the request on a
 * background thread. A respid of 0 opens the diagnosis records screen; a rejected save only closes
 * the dialog, while an exception also shows its text in a toast.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.hep;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvoto.config.URLConfig;
import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 	慢丙肝检验结果填写
 */
public class HepActivity extends Activity {

	private EditText hcvRnaCopy;
	private EditText hcvRnaUi;
	private Button sumit;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hep);
		pd = new ProgressDialog(this);
		// Must come after setContentView, because onclick looks up views in that layout.
		onclick();
	}

	/**
	 * 	点击   
	 */
	public void onclick() {
		
		hcvRnaCopy=(EditText) findViewById(R.id.hcvRnaCopy);
		hcvRnaUi=(EditText) findViewById(R.id.hcvRnaUi);
		sumit=(Button) findViewById(R.id.sumit);
		
		// Both fields are read from the views, not from s, so the rule sees the current text of
		// each; e.g. copy "" with ui "300" keeps the button unclickable.
		hcvRnaUi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String copy = hcvRnaCopy.getText().toString();
				String ui = hcvRnaUi.getText().toString();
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
		// Same rule as the watcher above, needed so that editing either field can enable or
		// disable the button.
		hcvRnaCopy.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String copy = hcvRnaCopy.getText().toString();
				String ui = hcvRnaUi.getText().toString();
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
					// The label text of the checked radio button is sent, not its id.
					RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
					RadioButton hcv1 = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
					
					SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
					String DateTime = sharedPreferences.getString("date","");
					System.out.println("hcvRnaCopy:"+hcvRnaCopy.getText()+",hcvRnaUi:"+hcvRnaUi.getText()+",hcv1:"+hcv1.getText());
					String userid = sharedPreferences.getString("loginId","");
					
					// Three items, each a fixed insfileid with one value; only the values pass
					// through URLEncoder, so "a b" becomes "a+b", while userid and DateTime go in
					// as stored.
					String Uri2=URLConfig.inspectSave+"?patid="+userid+"&checktime="+DateTime+"&val={items:[{insfileid:101,val:"+URLEncoder.encode(hcv1.getText().toString(), "UTF-8")+"},"
							+ "{insfileid:102,val:"+URLEncoder.encode(hcvRnaCopy.getText().toString(), "UTF-8")+"},"
							+ "{insfileid:103,val:"+URLEncoder.encode(hcvRnaUi.getText().toString(), "UTF-8")+"}]}";
					String	datalist1=MyService.HttpGet(Uri2);
					JSONObject	everyTopage=new JSONObject(datalist1);
					// Succeeds only when respid parses as Integer 0; a string "0" or any other
					// number counts as rejected, and a missing respid throws into the catch.
					if(!(everyTopage.get("respid").equals(0))){
						System.out.println("添加失败");
						// On a rejected save the user sees only the dialog closing, and the screen
						// stays open for another try.
						pd.dismiss();
					}else {
						pd.dismiss();
						Intent intent2=new Intent(HepActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent2);
						finish();
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The toast shows the exception's toString, its class name and
							// message.
							Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
							pd.dismiss();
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
		// Goes back to the check results screen and finishes this one.
		startActivity(new Intent(HepActivity.this, CheckResultsActivity.class));
		finish();
	}
}
