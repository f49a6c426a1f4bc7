/*
 * Shows the adverse-reaction notes of the current record in a collapsible text panel. A worker
 * thread reads the record date from the "test" preferences and the memo fields of the static
 * adverseReactionsArray in DiagnosisAndTreatmentRecordsActivity. It passes its results as messages
 * to the handler, which is the only code that touches the views. Tapping the header toggles the
 * note text between visible and gone.
 */
package com.telvoto.diagnosisAndTreatmentrecords.adverseReaction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.patient.R;

import org.json.JSONObject;

public class Adverse_Reactions_listActivity extends Activity{
	/**
	 * Toggle state for mixText1: 1 means the next tap shows it, and 2 means the next tap hides it.
	 */
	private Integer linear01=1;
	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there. A what of 0 sets the placeholder text, 1 sets the joined memos, and 21 sets the
	 * date label.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			if (msg.what==0){
				TextView minView = (TextView) findViewById(R.id.mixText1);
				View tView = findViewById(R.id.textView1);
				minView.setText("暂无");
				tView.setVisibility(View.VISIBLE);
			}else if (msg.what==1){
				TextView minView = (TextView) findViewById(R.id.mixText1);
				View tView = findViewById(R.id.textView1);
				minView.setText(msg.obj.toString());
				tView.setVisibility(View.VISIBLE);
			}else if (msg.what==21){
				TextView datetimeTextView = (TextView) findViewById(R.id.date01);
				datetimeTextView.setText((String)msg.obj);
			}
		}
	};
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adverse_reactions_list);
		onset();
		onClick();
	}
public void onset(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer msg=new StringBuffer();
				JSONObject jsonObject;
		        try {
		        	SharedPreferences sharedPreferences = getSharedPreferences("test",MODE_PRIVATE);
					String datetimeString=sharedPreferences.getString("date","");
					Message msg3=new Message();
					msg3.obj=datetimeString;
					msg3.what=21;
					handler.sendMessage(msg3);
		        	StringBuffer str=new StringBuffer();
		        	// Each empty memo posts a what-0 placeholder, and non-empty memos are joined
		        	// one per line. For example, memos "a", "", "b" send 0, then 1 with "a\nb\n".
		        	// Because the handler keeps message order, the joined text replaces the
		        	// placeholder.
		        	for(int i = 0 ; i < DiagnosisAndTreatmentRecordsActivity.adverseReactionsArray.length() ; i++){
						jsonObject = DiagnosisAndTreatmentRecordsActivity.adverseReactionsArray.getJSONObject(i);
						if (jsonObject.get("memo").equals("")){//获取返回来的值
							Message msg2=new Message();
							msg2.obj=msg.toString();
							msg2.what=0;
							handler.sendMessage(msg2);
						}else {
							StringBuffer strcontent=new StringBuffer();
							strcontent.append(jsonObject.get("memo")+"\n");
							str.append(strcontent);
						}
					}
		        	if (str.length()>0){
		        	Message msg2=new Message();
					msg2.obj=str.toString();
					msg2.what=1;
					handler.sendMessage(msg2);
		        	}
				} catch (Exception e) {
					// Any failure, such as a null array whose length() call throws, falls back to
					// the placeholder text.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
public void onClick(){
	findViewById(R.id.maxlinear01).setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The first tap after creation takes the linear01==1 branch and shows the notes.
			if(linear01==1){
				linear01=2;
				findViewById(R.id.mixText1).setVisibility(View.VISIBLE);
			}else {
				linear01=1;
				findViewById(R.id.mixText1).setVisibility(View.GONE);
			}
			
		}
	});
}
public void back(View view){
	// This returns to the records screen and finishes this list, so it does not stay on the back
	// stack.
	startActivity(new Intent(Adverse_Reactions_listActivity.this,DiagnosisAndTreatmentRecordsActivity.class));
	finish();
}
}
