/*
 * Shows a form of four text fields for liver imaging results and uploads them to the server.
 * Identical text watchers on all four fields keep the submit button enabled and highlighted only
 * while every field holds at least one character. onsumit runs the upload on a worker thread. It
 * reads the patient id and check date from the "test" shared preferences, sends the four values
 * with a GET request, and checks the "respid" in the JSON reply. A respid of 0 moves on to
 * DiagnosisAndTreatmentRecordsActivity; any other result, or any exception, dismisses the progress
 * dialog and shows a toast.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.LiverImaging;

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

public class Liver_imagingActivity extends Activity {
	private EditText PatBc;
	private EditText ColourDoppler;
	private EditText PatCt;
	private EditText PatCtmir;
	private ProgressDialog pd;//环形进度条
	private  Button sumit;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.liver_imaging);
		 // One dialog is created here and reused on every submit. MyService.MyProgressDialog shows
		 // it, and each exit path of the worker in onsumit dismisses it.
		 pd = new ProgressDialog(this);
		 onclick();
	}
	 
	 /**
	  * Must run after setContentView, because findViewById only finds views in the layout that has
	  * already been inflated.
	  */
	 private void onclick(){
		 
		 PatBc = (EditText) findViewById(R.id.PatBc);
		 ColourDoppler = (EditText) findViewById(R.id.ColourDoppler);
		 PatCt = (EditText) findViewById(R.id.PatCt);
		 PatCtmir = (EditText) findViewById(R.id.PatCtmir);
		 sumit = (Button) findViewById(R.id.sumit);
		 // The four watchers share one body, so an edit in any field re-checks all four. For
		 // example, with three fields filled, the button keeps anniu3 and stays unclickable until
		 // the fourth field gets a character.
		 PatCtmir.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
					String PatBcStr=PatBc.getText().toString();
					String ColourDopplerStr=ColourDoppler.getText().toString();
					String PatCtStr=PatCt.getText().toString();
					String PatCtmirStr=PatCtmir.getText().toString();
					// Only length is tested, with no trim, so a field holding just a space counts
					// as filled.
					if(PatBcStr.length()>0&&ColourDopplerStr.length()>0&&PatCtStr.length()>0&&PatCtmirStr.length()>0){
						sumit.setBackgroundResource(R.drawable.anniu);
						sumit.setClickable(true);
					}else{
						sumit.setBackgroundResource(R.drawable.anniu3);
						sumit.setClickable(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				 
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				 
				}
			});
		 PatCt.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
					String PatBcStr=PatBc.getText().toString();
					String ColourDopplerStr=ColourDoppler.getText().toString();
					String PatCtStr=PatCt.getText().toString();
					String PatCtmirStr=PatCtmir.getText().toString();
					if(PatBcStr.length()>0&&ColourDopplerStr.length()>0&&PatCtStr.length()>0&&PatCtmirStr.length()>0){
						sumit.setBackgroundResource(R.drawable.anniu);
						sumit.setClickable(true);
					}else{
						sumit.setBackgroundResource(R.drawable.anniu3);
						sumit.setClickable(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				 
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				 
				}
			});
		 ColourDoppler.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
					String PatBcStr=PatBc.getText().toString();
					String ColourDopplerStr=ColourDoppler.getText().toString();
					String PatCtStr=PatCt.getText().toString();
					String PatCtmirStr=PatCtmir.getText().toString();
					if(PatBcStr.length()>0&&ColourDopplerStr.length()>0&&PatCtStr.length()>0&&PatCtmirStr.length()>0){
						sumit.setBackgroundResource(R.drawable.anniu);
						sumit.setClickable(true);
					}else{
						sumit.setBackgroundResource(R.drawable.anniu3);
						sumit.setClickable(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				 
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				 
				}
			});
		 PatBc.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
					String PatBcStr=PatBc.getText().toString();
					String ColourDopplerStr=ColourDoppler.getText().toString();
					String PatCtStr=PatCt.getText().toString();
					String PatCtmirStr=PatCtmir.getText().toString();
					if(PatBcStr.length()>0&&ColourDopplerStr.length()>0&&PatCtStr.length()>0&&PatCtmirStr.length()>0){
						sumit.setBackgroundResource(R.drawable.anniu);
						sumit.setClickable(true);
					}else{
						sumit.setBackgroundResource(R.drawable.anniu3);
						sumit.setClickable(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				 
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				 
				}
			});
	 }
	 /**
	  * Takes a View, which is the signature of a click handler. It returns at once, and the
	  * network call and the result handling happen on the new thread.
	  */
	 public void onsumit(View v){
		 //调用显示进度条方法
		 MyService.MyProgressDialog(pd);
		 
		 new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Looks the views up again by id inside the worker rather than reading the
					// fields. These ids match the ones bound in onclick.
					EditText PatBc=(EditText) findViewById(R.id.PatBc);
					EditText ColourDoppler=(EditText) findViewById(R.id.ColourDoppler);
					EditText PatCt=(EditText) findViewById(R.id.PatCt);
					EditText PatCtmir=(EditText) findViewById(R.id.PatCtmir);
					
					// A missing key falls back to "", which then goes into the URL as an empty
					// patid or checktime.
					SharedPreferences sp = getSharedPreferences("test",Context.MODE_PRIVATE);
					String dateString = sp.getString("date", "");
					String loginIdString = sp.getString("loginId", "");
					
					// Only the four field values are URL-encoded; loginId and date are
					// concatenated as stored. Each value is placed unquoted after val: inside the
					// items list, with ids 161 to 164 in field order. For example, typing "a b"
					// sends val:a+b.
					String url=URLConfig.inspectSave
							+"?patid="+loginIdString
							+"&checktime="+dateString
							+"&val={" +
							"items:[{insfileid:161,val:"+URLEncoder.encode(PatBc.getText().toString(), "UTF-8")+"}," +
							"{insfileid:162,val:"+URLEncoder.encode(ColourDoppler.getText().toString(), "UTF-8")+"}," +
							"{insfileid:163,val:"+URLEncoder.encode(PatCt.getText().toString(), "UTF-8")+"},"+
							"{insfileid:164,val:"+URLEncoder.encode(PatCtmir.getText().toString(), "UTF-8")+"}]}";
					String datalist1 = MyService.HttpGet(url);
					// get throws if "respid" is absent, and that case ends in the catch block
					// below.
					JSONObject item0 = new JSONObject(datalist1);
					Object respid=item0.get("respid");
					
					// equals(0) compares against the Integer 0, so a numeric 0 in the reply
					// matches but a string "0" does not and takes the failure branch.
					if(respid.equals(0)){
						pd.dismiss();
						 Intent intent = new Intent(Liver_imagingActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
						 startActivity(intent);
						 Liver_imagingActivity.this.finish();
					}else{
						// The failure toast is posted through runOnUiThread because this code is
						// running on the worker thread.
						System.out.println("添加失败");
						 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						 
					}
				} catch ( Exception e) {
					// Network, encoding and JSON errors all end here, and the toast shows the
					// exception's toString.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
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
	  * Opens CheckResultsActivity and finishes this screen, so any typed values are discarded.
	  */
	 public void back(View v){
		 Intent intent = new Intent(this, CheckResultsActivity.class);
		 startActivity(intent);
		 Liver_imagingActivity.this.finish();
	 }

	
}
