/*
 * Collects eight blood-count values and submits them together as one check-result record. onCreate
 * inflates the layout and calls onclick, which binds the eight fields and the submit button and
 * attaches the same text check to every field, so the button is enabled only while all eight are
 * non-empty. onsumit shows a progress dialog and, on a worker thread, reads the patient id and
 * check date from the "test" preferences, packs each field into one GET URL under its own numeric
 * item id, and parses the JSON reply. A respid of 0 opens the records screen and closes this one;
 * any other respid or any exception dismisses the dialog and shows a toast. back returns to the
 * check-results screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.routine_blood_test;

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

public class Routine_blood_testActivity extends Activity{

	private EditText hb ;//血红蛋白
	private EditText wbc;//白细胞
	private EditText ntp;//中性粒细胞
	private EditText plt;//血小板
	private EditText Lymph;//淋巴
	private EditText Acidophilia;//嗜酸性
	private EditText Basophilia;//嗜碱性
	private EditText Monocyte;//单核细胞
	/**
	 * Its background and clickability are toggled by the watchers in onclick: enabled only while
	 * all eight fields hold text.
	 */
	private Button sumit;
	/**
	 * Created in onCreate and shown by onsumit; each of the three outcomes of the request
	 * (success, failure reply, exception) dismisses it.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_blood_test);
		pd =new ProgressDialog(this);//创建加载中的Dialog
		
		onclick();
	}
	
	/**
	 * Must run after setContentView in onCreate, because findViewById searches the inflated
	 * layout; the watchers close over these fields, so all nine views are assigned before the
	 * first watcher is attached.
	 */
	public void onclick(){
		hb = (EditText) findViewById(R.id.hb);
		wbc = (EditText) findViewById(R.id.wbc);
		ntp = (EditText) findViewById(R.id.ntp);
		plt = (EditText) findViewById(R.id.plt);
		Lymph = (EditText) findViewById(R.id.Lymph);
		Acidophilia = (EditText) findViewById(R.id.Acidophilia);
		Basophilia = (EditText) findViewById(R.id.Basophilia);
		Monocyte = (EditText) findViewById(R.id.Monocyte);
		sumit = (Button) findViewById(R.id.sumit);
		// Each of the eight watchers re-reads every field, not only the one that changed, so
		// editing any field re-evaluates the whole form and the registration order has no effect.
		Monocyte.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs after the edit has been applied, so getText() already returns
				// the new text of whichever field fired.
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				// The button stays disabled if any field is empty. Example: hb through Basophilia
				// filled but Monocyte empty gives Monocytestr.length() == 0, so this branch sets
				// anniu3 and clickable false; typing one digit into Monocyte makes all eight
				// lengths positive and the else branch enables it.
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Same check as the Monocyte watcher; without a watcher on this field, filling Basophilia
		// last would leave the button disabled until another field changed.
		Basophilia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		Acidophilia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		Lymph.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		plt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ntp.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		wbc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// hb is the last of the eight fields to get the check, so after this line an edit to any
		// field updates the button.
		hb.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hbstr = hb.getText().toString();
				String wbcstr = wbc.getText().toString();
				String ntpstr = ntp.getText().toString();
				String pltstr = plt.getText().toString();
				String Lymphstr = Lymph.getText().toString();
				String Acidophiliastr = Acidophilia.getText().toString();
				String Basophiliastr = Basophilia.getText().toString();
				String Monocytestr = Monocyte.getText().toString();
				
				if(!(hbstr.length() > 0)||!(wbcstr.length() > 0)||!(ntpstr.length() > 0) || !(pltstr.length() > 0)||
						!(Lymphstr.length() > 0)||!(Acidophiliastr.length() > 0 )||!( Basophiliastr.length() > 0)|| !(Monocytestr.length() > 0) ){
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}else{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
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
	/**
	 * Takes the clicked view, which it does not use. The dialog is shown first on the main thread;
	 * the request then runs on a worker thread because Android rejects network calls on the main
	 * thread.
	 */
	public void onsumit(View v){
		MyService.MyProgressDialog(pd);//加载中的Dialog
		
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
						// Both values default to empty strings when missing and are then appended
						// as an empty patid or checktime.
						String datetime = share.getString("date", "");
						String loginId = share.getString("loginId", "");
						
						// The URL is the base address, then patid, checktime and a val parameter
						// holding an items list of {insfileid:N,val:V} entries, one per field.
						StringBuffer buf = new StringBuffer();
						buf.append(URLConfig.inspectSave);//添加患者检查检验信息
						buf.append("?patid=");//用户ID
						buf.append(loginId);
						buf.append("&checktime=");
						buf.append(datetime);
						buf.append("&val=");
						buf.append("{items:[{");
						// Items run from Monocyte under 128 down to hb under 121, each id fixed to
						// one field; changing a pairing sends that value under a different id.
						buf.append("insfileid:128,val:");
						// Only the field values are UTF-8 URL-encoded: "4.5" stays "4.5" and "4 5"
						// becomes "4+5". The braces, colons and commas around them are appended as
						// they are.
						buf.append(URLEncoder.encode(Monocyte.getText().toString(), "UTF-8"));//单核细胞
						// Every entry except the last ends with "}," to separate it from the next
						// one.
						buf.append("},");
						buf.append("{insfileid:127,val:");
						buf.append(URLEncoder.encode(Basophilia.getText().toString(), "UTF-8"));//嗜碱性
						buf.append("},");
						buf.append("{insfileid:126,val:");
						buf.append(URLEncoder.encode(Acidophilia.getText().toString(), "UTF-8"));//嗜酸性
						buf.append("},");
						buf.append("{insfileid:125,val:");
						buf.append(URLEncoder.encode(Lymph.getText().toString(), "UTF-8"));//淋巴
						buf.append("},");
						buf.append("{insfileid:124,val:");
						buf.append(URLEncoder.encode(plt.getText().toString(), "UTF-8"));//血小板
						buf.append("},");
						buf.append("{insfileid:123,val:");
						buf.append(URLEncoder.encode(ntp.getText().toString(), "UTF-8"));//中性粒细胞
						buf.append("},");
						buf.append("{insfileid:122,val:");
						buf.append(URLEncoder.encode(wbc.getText().toString(), "UTF-8"));//白细胞
						buf.append("},");
						buf.append("{insfileid:121,val:");
						buf.append(URLEncoder.encode(hb.getText().toString(), "UTF-8"));//血红蛋白
						// The last entry closes both itself and the list, so the finished val text
						// holds eight brace-wrapped entries.
						buf.append("}]}");
						String httpGet = buf.toString();
						
						// The reply text is parsed into a JSONObject; a reply that is not a JSON
						// object throws and lands in the catch below.
						String datalist1 = MyService.HttpGet(httpGet);
						JSONObject json = new JSONObject(datalist1);
						// get throws when the respid key is absent, which also reaches the catch.
						Object respid = json.get("respid");
						// Success requires respid to equal the Integer 0: a reply {"respid":0}
						// takes the else branch, while {"respid":1} takes this failure branch.
						if (!respid.equals(0)) {
							System.out.println("添加失败");
							// The dialog and toast are view operations, so this branch posts them
							// to the UI thread with runOnUiThread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();//取消加载的dialog
									Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// On success the records screen is started and this activity finished,
							// so going back from the records screen does not return to this filled
							// form.
							pd.dismiss();//取消加载的dialog
							Intent intent = new Intent(Routine_blood_testActivity.this,
									DiagnosisAndTreatmentRecordsActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (final Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pd.dismiss();//取消加载的dialog
								Toast.makeText(getApplicationContext(), e+"", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
	}
	/**
	 * Opens the check-results screen and finishes this activity, discarding whatever was typed
	 * into the eight fields.
	 */
	public void back(View v){
		Intent intent = new Intent(Routine_blood_testActivity.this,CheckResultsActivity.class);
		startActivity(intent);
    	finish();
	}
}
