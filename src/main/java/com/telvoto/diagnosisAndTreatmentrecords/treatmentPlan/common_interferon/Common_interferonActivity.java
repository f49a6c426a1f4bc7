/*
 * Builds a form screen for one treatment item with three text fields (yaowu, count, haoke) and
 * sends it to URLConfig.treatSave. onCreate loads the layout, creates the progress dialog and
 * calls onclick, which puts a watcher on each field to switch the submit button's background and
 * clickability. onsumit shows the dialog and then works on a worker thread. There it reads the
 * patient id and record time from the "test" preferences, builds a GET URL with category 1 and
 * parses the JSON reply. A respid of 0 opens DiagnosisAndTreatmentRecordsActivity and closes this
 * screen; any other reply or an exception shows a toast, and back returns to
 * TreatmentPlanActivity.
 */
package com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.common_interferon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Common_interferonActivity extends Activity {
	private EditText yaowu;
	private EditText count;
	private EditText haoke;
	
	private Button sumit;
	/**
	 * Created once in onCreate and reused by every submission; each of the three outcomes in
	 * onsumit dismisses it.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_interferon);
		
		pd = new ProgressDialog(this);
		
		// onclick must run here, after setContentView, because findViewById only finds the fields
		// once the layout is set.
		onclick();
		
	}
	
	// The submit button is only enabled while all three fields are filled in
	public void onclick(){
		yaowu=(EditText) findViewById(R.id.yaowu);
		count=(EditText) findViewById(R.id.count);
		
       haoke=(EditText) findViewById(R.id.haoke);
      
       sumit=(Button) findViewById(R.id.sumit);
       
       // All three watchers run the same check, so an edit to any field re-tests every field;
       // until the first edit no watcher has run, and the button keeps whatever state the layout
       // gives it.
       haoke.addTextChangedListener(new TextWatcher() {

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   String yaowu_str = yaowu.getText().toString();
	             // The qualifier is needed because the watcher's int parameter named count hides
	             // the field.
	             String count_str = Common_interferonActivity.this.count.getText().toString();
	           
	             String haoke_str = haoke.getText().toString();
	          
               // For example, yaowu "a", count "2" and haoke empty gives a haoke length of 0, so
               // the button gets anniu3 and stops taking clicks.
               if (yaowu_str.length()>0 && count_str.length()>0 && haoke_str.length()>0) {
                   sumit.setBackgroundResource(R.drawable.anniu);
                
                   sumit.setClickable(true);
               }
               else{
            	   sumit.setBackgroundResource(R.drawable.anniu3);
                  
                   sumit.setClickable(false);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
       count.addTextChangedListener(new TextWatcher() {

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   String yaowu_str = yaowu.getText().toString();
	             String count_str = Common_interferonActivity.this.count.getText().toString();
	           
	             String haoke_str = haoke.getText().toString();
	          
               if (yaowu_str.length()>0 && count_str.length()>0 && haoke_str.length()>0) {
                   sumit.setBackgroundResource(R.drawable.anniu);
                
                   sumit.setClickable(true);
               }
               else{
            	   sumit.setBackgroundResource(R.drawable.anniu3);
                  
                   sumit.setClickable(false);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
       yaowu.addTextChangedListener(new TextWatcher() {

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   String yaowu_str = yaowu.getText().toString();
	             String count_str = Common_interferonActivity.this.count.getText().toString();
	           
	             String haoke_str = haoke.getText().toString();
	          
               if (yaowu_str.length()>0 && count_str.length()>0 && haoke_str.length()>0) {
                   sumit.setBackgroundResource(R.drawable.anniu);
                
                   sumit.setClickable(true);
               }
               else{
            	   sumit.setBackgroundResource(R.drawable.anniu3);
                  
                   sumit.setClickable(false);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
       sumit  =(Button) findViewById(R.id.sumit);

	}


	public void onsumit(android.view.View v){

		MyService.MyProgressDialog(pd);
    	
		// The HTTP request runs off the UI thread; toasts are posted back with runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// These locals hide the fields of the same names but look up the same views by id.
				final  EditText yaowu=(EditText) findViewById(R.id.yaowu);
				final	EditText count=(EditText) findViewById(R.id.count);
				final  EditText haoke=(EditText) findViewById(R.id.haoke);
				
				try {
					SharedPreferences userInfo =getSharedPreferences("test", MODE_PRIVATE);
					// A missing key yields an empty string, which goes into the URL as it is.
					String datetime_str=userInfo.getString("date", "");
					String loginId = userInfo.getString("loginId", "");
					
					// Each field is quoted by JSONObject.quote and then URL-encoded, so drug text
					// ab becomes "ab" and then %22ab%22; the braces, brackets and colons around
					// the fields stay unencoded.
					String url=URLConfig.treatSave+"?patid="+loginId+"&recordTime="+datetime_str+"&category="+1+"&itmes={items:[{drugname:"+URLEncoder.encode(JSONObject.quote(yaowu.getText().toString()), "UTF-8")+",num:"+URLEncoder.encode(JSONObject.quote(count.getText().toString()), "UTF-8")+",dose:"+URLEncoder.encode(JSONObject.quote(haoke.getText().toString()), "UTF-8")+"}]}";
					String result = MyService.HttpGet(url);
					JSONObject obj = new JSONObject(result);
					
					// equals(0) compares against a boxed Integer, so it holds only when respid
					// parsed as the number 0, not the string "0".
					if(obj.get("respid").equals(0)){
						pd.dismiss();
						 Intent intent=new Intent(Common_interferonActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
						  startActivity(intent);
						  finish();
					}else{
						// Any reply whose respid is not 0 takes this branch.
						System.out.println("添加失败");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(Common_interferonActivity.this.getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} catch (final Exception e) {
					// This also catches a reply that is not JSON or has no respid key, since get
					// throws for a missing key; the toast shows the exception's toString.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(Common_interferonActivity.this.getApplicationContext(), e+"", Toast.LENGTH_SHORT).show();
						}
					});
				}
				  
		
			}
		}).start();
		
		
	
		
	}
	
	/**
	 * finish removes this form, so pressing Back on the plan screen does not return to it.
	 */
	public void back(android.view.View v){
		 Intent intent=new Intent(Common_interferonActivity.this, TreatmentPlanActivity .class);
		  startActivity(intent);
		  finish();
			
	}


}
