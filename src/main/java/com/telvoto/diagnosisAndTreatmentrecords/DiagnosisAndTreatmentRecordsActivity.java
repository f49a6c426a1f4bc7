/*
 * Shows a patient's summary screen of check results, treatment plans and adverse reactions for one
 * date, and sends taps on its rows and headers to the matching detail or list screens. onCreate
 * binds the views and wires the click listeners. It then reads the login id and date from the
 * "test" shared preferences and starts two worker threads: setTime posts the date labels, and
 * getdata runs three HTTP GETs in sequence. The worker threads never touch views; each sends a
 * Message whose what code picks the target TextView in the handler, and the handler runs on the
 * main thread. The static datetimeString and loginId are shared by the threads, the request URLs
 * and the listeners, so they must be loaded before setTime and getdata start.
 */
package com.telvoto.diagnosisAndTreatmentrecords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosisAndTreatmentRecordsActivity extends Activity{

	private ImageView checkresultsimgImageView;
	private TextView checkresultsText;
	private ImageView treatmentPlanImageView;
	private TextView treatmentPlanTextView;
	private ImageView adverseReactionsImageView;
	private TextView adverseReactionsTextView;
	private LinearLayout CheckResult1,CheckResult2,CheckResult3;
	private LinearLayout treatmentlinearLayout1,treatmentlinearLayout2,treatmentlinearLayout3;
	private LinearLayout adverselinearLayout1,adverselinearLayout2,adverselinearLayout3;
	
	
	/**
	 * Holds the check-result list from the latest successful response and is replaced on each one;
	 * it is public static, so other classes can read it after this activity finishes.
	 */
	public static JSONArray checkresultsArray;
	
	public static JSONArray treatmentPlanArray;
	public static JSONArray adverseReactionsArray;
	
	/**
	 * Sent as the patid query parameter in all three requests; it is empty when the preference key
	 * is absent.
	 */
	static String loginId ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis_andtrea_tment_record);
		
		
		checkresultsimgImageView = (ImageView) findViewById(R.id.CheckResultsimg);
		checkresultsText = (TextView) findViewById(R.id.checkresultstext);
		treatmentPlanImageView = (ImageView) findViewById(R.id.TreatmentPlanImg);
		treatmentPlanTextView = (TextView) findViewById(R.id.TreatmentPlanText);
		adverseReactionsImageView = (ImageView) findViewById(R.id.AdverseReactionsImg);
		adverseReactionsTextView = (TextView) findViewById(R.id.AdverseReactionsText);
		
		
		CheckResult1 = (LinearLayout) findViewById(R.id.CheckResult1);
		CheckResult2 = (LinearLayout) findViewById(R.id.CheckResult2);
		CheckResult3 = (LinearLayout) findViewById(R.id.CheckResult3);
		
		treatmentlinearLayout1 = (LinearLayout) findViewById(R.id.treatmentlinearLayout1);
		treatmentlinearLayout2 = (LinearLayout) findViewById(R.id.treatmentlinearLayout2);
		treatmentlinearLayout3 = (LinearLayout) findViewById(R.id.treatmentlinearLayout3);
		
		adverselinearLayout1 = (LinearLayout) findViewById(R.id.adverselinearLayout1);
		adverselinearLayout2 = (LinearLayout) findViewById(R.id.adverselinearLayout2);
		adverselinearLayout3 = (LinearLayout) findViewById(R.id.adverselinearLayout3);
		
		
		// The listeners use the image and text fields assigned above, so this call must come after
		// the findViewById block.
		onClick();
		
		// Both keys fall back to an empty value when missing; the date read here drives the
		// labels, the request filters and the list-screen extra.
		SharedPreferences SharedPreferencesutil = getSharedPreferences(
				"test", Context.MODE_PRIVATE);
		datetimeString=SharedPreferencesutil.getString("date",
				"");
		loginId=SharedPreferencesutil.getString("loginId", "");
		System.out.println(datetimeString+"--------");
		// setTime and getdata read the two statics just loaded, which is why they run only after
		// the preference reads.
		setTime();
		
		getdata();
		
	}
	
	
	/**
	 * The selected date serves as the label text, as the checktime/recordTime/reactTime filter
	 * value, and as the "date" extra for the check-result list.
	 */
	static String datetimeString="";
	
	/**
	 * Does no blocking work and only queues two messages: what 2 carries the bare date for
	 * date01/03/05, and what 3 carries the date plus a fixed suffix for date02/04/06.
	 */
	public void setTime(){
new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Message msgss2 = new Message();
				msgss2.obj = datetimeString;
				msgss2.what = 2;
				handler.sendMessage(msgss2);
				
				Message msgss1 = new Message();
				msgss1.obj = datetimeString+"您更新额以下检查结果";
				msgss1.what = 3;
				handler.sendMessage(msgss1);
				
			}
		}).start();
				
	}
	
	/**
	 * One thread makes the three requests in turn: check results (code 1), treatment plans (code
	 * 4), then adverse reactions (code 5). Each request has its own try, so a failed request still
	 * sends its fallback text and does not stop the later ones.
	 */
	public void getdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					String datalist = MyService.HttpGet(URLConfig.inspectFind+"?patid="+loginId+"&checktime=" + datetimeString);
					
					StringBuffer msg = new StringBuffer();
					JSONObject jsonObject = new JSONObject(datalist);
					// get returns an Object, and equals(0) compares it with an Integer, so the
					// branch is taken only when the parser produced the integer 0; a string "0" or
					// any other value falls to the else branch.
					if (jsonObject.get("respid").equals(0)) {
						checkresultsArray = jsonObject.getJSONArray("list");
						for (int j = 0; j < checkresultsArray.length(); j++) {
							JSONObject jsonObject1 = checkresultsArray.getJSONObject(j);
							// The loop visits every entry, but only the first two add text. For
							// example, categories ["Blood","Urine","Liver"] produce "Blood
							// ...Urine ...". An empty category adds the fallback text instead, and
							// an empty list sends an empty string.
							if(j < 2){
								if(jsonObject1.get("category").equals("")){
									msg.append("暂无");
								}else{
									msg.append(jsonObject1.get("category")+" ...");
								}
							}
						}
					}else{
						msg.append("暂无");
					}
					Message msg1 = new Message();
					msg1.obj = msg.toString();
					msg1.what = 1;
					handler.sendMessage(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, "暂无"));
				}
				
				
				
				try {
					// Follows the same pattern as the check-results block but filters by
					// recordTime and reports under code 4.
					String datalist = MyService.HttpGet(URLConfig.treatFind+"?patid="+loginId+"&recordTime=" + datetimeString);
					
					StringBuffer msg = new StringBuffer();
					JSONObject jsonObject = new JSONObject(datalist);
					if (jsonObject.get("respid").equals(0)) {
						treatmentPlanArray = jsonObject.getJSONArray("list");
						for (int j = 0; j < treatmentPlanArray.length(); j++) {
							JSONObject jsonObject1 = treatmentPlanArray.getJSONObject(j);
							if(j < 2){
								if(jsonObject1.get("category").equals("")){
									msg.append("暂无");
								}else{
									msg.append(jsonObject1.get("category")+" ...");
								}
							}
						}
					}else{
						msg.append("暂无");
					}
					Message msg1 = new Message();
					msg1.obj = msg.toString();
					msg1.what = 4;
					handler.sendMessage(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(4, "暂无"));
				}
				
				

				try {
					// Unlike the other two blocks, this one reads the array from "pats", and each
					// entry's text comes from memo rather than category.
					String datalist = MyService.HttpGet(URLConfig.reactsFind+"?patid="+loginId+"&reactTime=" + datetimeString);
										
					StringBuffer msg = new StringBuffer();
					JSONObject jsonObject = new JSONObject(datalist);
					if (jsonObject.get("respid").equals(0)) {
						adverseReactionsArray = jsonObject.getJSONArray("pats");
						for (int j = 0; j < adverseReactionsArray.length(); j++) {
							JSONObject jsonObject1 = adverseReactionsArray.getJSONObject(j);
							if(j < 2){
								// An entry whose id is the integer 0 adds the fallback text; any
								// other id adds its memo followed by " ...".
								if(jsonObject1.get("id").equals(0)){
									msg.append("暂无");
								}else{
									msg.append(jsonObject1.get("memo")+" ...");
								}
							}
						}
					}else{
						msg.append("暂无");
					}
					Message msg1 = new Message();
					msg1.obj = msg.toString();
					msg1.what = 5;
					handler.sendMessage(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(5, "暂无"));
				}
				
			}
		}).start();

	}
	
	

	// 1: check results, 2/3: dates, 4: treatment plan, 5: adverse reactions
	Handler handler = new Handler() {
		// Runs on the main thread, so it is the only place that changes the labels; views are
		// looked up again on each message, and codes other than 1 to 5 are ignored.
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				TextView CheckResultTviews = (TextView) findViewById(R.id.CheckResultTviews);
				CheckResultTviews.setText((String) msg.obj);

			} else if (msg.what==2) {
				TextView date01=(TextView) findViewById(R.id.date01);
				date01.setText((String)(msg.obj));
				TextView date03=(TextView) findViewById(R.id.date03);
				date03.setText((String)(msg.obj));
				TextView date05=(TextView) findViewById(R.id.date05);
				date05.setText((String)(msg.obj));
				
			}else if (msg.what==3) {
				TextView date02=(TextView) findViewById(R.id.date02);
				date02.setText((String)(msg.obj));
				TextView date04=(TextView) findViewById(R.id.date04);
				date04.setText((String)(msg.obj));
				TextView date06=(TextView) findViewById(R.id.date06);
				date06.setText((String)(msg.obj));
				
			}else if (msg.what==4) {
				TextView treatment_plan=(TextView) findViewById(R.id.treatment_planText);
				treatment_plan.setText((String)(msg.obj));
				
			}else if (msg.what==5) {
				TextView adverse_reactions=(TextView) findViewById(R.id.adverse_reactionsText);
				adverse_reactions.setText((String)(msg.obj));
				
			}
		};
	};

	/**
	 * Each listener starts its target screen and then calls finish, so this summary is not left on
	 * the back stack. Only the three CheckResult rows pass the date along.
	 */
	public void onClick() {

		findViewById(R.id.CheckResult3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.checkResults.check_results_listActivity.class);
				// datetimeString is read when the user taps, so the extra carries whatever value
				// the static holds at that moment.
				intent.putExtra("date", datetimeString);
				startActivity(intent);
				finish();
				
			}
		});
		
		
		findViewById(R.id.CheckResult1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.checkResults.check_results_listActivity.class);
				intent.putExtra("date", datetimeString);
				startActivity(intent);
				finish();
				
			}
		});
		
		
		findViewById(R.id.CheckResult2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.checkResults.check_results_listActivity.class);
				intent.putExtra("date", datetimeString);
				startActivity(intent);
				finish();
				
			}
		});
		
		
		
		
		// The check-results header image and text both open the detail screen without any extras.
		checkresultsimgImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		checkresultsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.checkResults.CheckResultsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		
		
		// The treatment-plan header image and text open the treatment detail screen without the
		// date.
		treatmentPlanImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.TreatmentPlanActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		treatmentPlanTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.TreatmentPlanActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		adverseReactionsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.adverseReaction.AdverseReactions.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		adverseReactionsTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.adverseReaction.AdverseReactions.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		
		
		// All three treatment rows open the same list screen, and none of them passes the date.
		findViewById(R.id.treatmentlinearLayout1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.Treatment_Plan_listActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		findViewById(R.id.treatmentlinearLayout3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.Treatment_Plan_listActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		findViewById(R.id.treatmentlinearLayout2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.Treatment_Plan_listActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		
		// All three adverse-reaction rows open the adverse-reaction list screen, again without a
		// date extra.
		findViewById(R.id.adverselinearLayout1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.adverseReaction.Adverse_Reactions_listActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		findViewById(R.id.adverselinearLayout2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.adverseReaction.Adverse_Reactions_listActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		findViewById(R.id.adverselinearLayout3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiagnosisAndTreatmentRecordsActivity.this, com.telvoto.diagnosisAndTreatmentrecords.adverseReaction.Adverse_Reactions_listActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Takes a View so it matches the click-handler signature, and it just closes this screen.
	 */
	public void back(View view) {
		finish();
	}
}
