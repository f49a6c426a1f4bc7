/*
 * Collects three entries for one "other treatment" record and submits them to the server. The
 * submit button becomes clickable only when all three fields are non-empty. onCreate must run
 * onclick after setContentView so the view fields exist before the watchers and onsumit use them.
 * onsumit reads the patient id and record date from the "test" preferences and sends one GET
 * request on a worker thread. A response with respid 0 opens DiagnosisAndTreatmentRecordsActivity;
 * any other respid, or an exception, shows a toast instead.
 */
package com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan.otherTreatments;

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

/***
 * 描述：药物治疗
 ***/
public class Other_treatmentsActivity extends Activity {
    /**
     * The three inputs are sent as drugname, num and dose, in that order, inside the itmes
     * parameter.
     */
    private EditText yaowu;
    private EditText count;
    private EditText haoke;
    private Button sumit;
    /**
     * Shown by onsumit before the request and dismissed on every outcome path.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_treatments);
        pd = new ProgressDialog(this);
        // findViewById only finds views after setContentView has inflated the layout, so this call
        // must stay after it.
        onclick();
    }

    /***
     * 监听三个输入框，全部填写后提交按钮才可点击
     */
    public void onclick() {
        yaowu = (EditText) findViewById(R.id.yaowu);
        count = (EditText) findViewById(R.id.count);
        haoke = (EditText) findViewById(R.id.haoke);
        sumit = (Button) findViewById(R.id.sumit);

        // All three watchers run the same check, so editing any field re-evaluates all three; e.g.
        // "a", "2", "" leaves the button unclickable until haoke gets a character.
        haoke.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String edit1 = yaowu.getText().toString();
                // Qualified with the outer instance because the parameter named count shadows the
                // field here.
                String edit2 = Other_treatmentsActivity.this.count.getText().toString();
                String edit3 = haoke.getText().toString();
                // Only length is tested, so a field holding just spaces still counts as filled.
                if (edit1.length() > 0 && edit2.length() > 0 && edit3.length() > 0) {
                    sumit.setBackgroundResource(R.drawable.anniu);
                    sumit.setClickable(true);
                } else {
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
                String edit1 = yaowu.getText().toString();
                String edit2 = Other_treatmentsActivity.this.count.getText().toString();
                String edit3 = haoke.getText().toString();
                if (edit1.length() > 0 && edit2.length() > 0 && edit3.length() > 0) {
                    sumit.setBackgroundResource(R.drawable.anniu);
                    sumit.setClickable(true);
                } else {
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
                String edit1 = yaowu.getText().toString();
                String edit2 = Other_treatmentsActivity.this.count.getText().toString();
                String edit3 = haoke.getText().toString();
                if (edit1.length() > 0 && edit2.length() > 0 && edit3.length() > 0) {
                    sumit.setBackgroundResource(R.drawable.anniu);
                    sumit.setClickable(true);
                } else {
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

    /***
     * 此处是添加按钮
     *
     * @param view
     */
    public void onsumit(View view) {
        // The dialog is shown on the UI thread before the worker thread starts.
        MyService.MyProgressDialog(pd);
        //此处专门开启一个线程，去处理从后台返回来的数据


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Both values default to an empty string when absent, and are then sent as
                    // empty parameters.
                    SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
                    String recordTime = sp.getString("date", "");
                    String id = sp.getString("loginId", "");
                    // Each value is JSON-quoted and then URL-encoded so quotes and separators
                    // survive in the query; e.g. text ab becomes "ab", then %22ab%22. The wrapper
                    // braces and keys are not encoded, and category is fixed at 8.
                    String url = URLConfig.treatSave + "?patid=" + id + "&recordTime=" + recordTime + "&category=8" + "&itmes={items:["
                            + "{drugname:" + URLEncoder.encode(JSONObject.quote(yaowu.getText().toString()), "UTF-8") + ","
                            + "num:" + URLEncoder.encode(JSONObject.quote(count.getText().toString()), "UTF-8") + ","
                            + "dose:" + URLEncoder.encode(JSONObject.quote(haoke.getText().toString()), "UTF-8") + "}]}"
                            ;
                    // A network or JSON parse failure here, or a missing respid on the next line,
                    // throws into the catch block.
                    String result = MyService.HttpGet(url);
                    JSONObject myobj = new JSONObject(result);
                    // equals(0) compares against an Integer, so success requires respid to parse
                    // as the integer 0.
                    if (!myobj.get("respid").equals(0)) {
                        System.out.println("添加失败");
                        // Toast and dismissal must run on the UI thread, so they are posted from
                        // the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        pd.dismiss();
                        // The form finishes after opening the records screen, so Back does not
                        // return to it.
                        Intent intent = new Intent(Other_treatmentsActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            // The toast shows the exception's toString text.
                            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        }).start();

    }

    /***
     * 此处是返回按钮
     *
     * @param view
     */

    public void back(View view) {
        // Starts TreatmentPlanActivity anew and finishes this screen instead of only popping back.
        Intent i = new Intent(this, TreatmentPlanActivity.class);
        startActivity(i);
        finish();
    }
}
