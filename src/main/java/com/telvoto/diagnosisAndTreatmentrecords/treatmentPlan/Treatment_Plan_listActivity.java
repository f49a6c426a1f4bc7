/*
 * Shows a treatment-plan screen. A worker thread reads a saved date and the shared
 * treatmentPlanArray, packs each plan entry into a Message, and the Handler on the UI thread
 * writes that text into one of eight fixed title/detail rows. A message's what picks the target: 1
 * to 8 for a row, 21 for the date label. Its text holds the title before the first newline and the
 * detail after it. Click listeners then show or hide each row's detail using a per-row 1/2 flag,
 * and back returns to the records screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.treatmentPlan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.patient.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 治疗方案列表页面
 */
public class Treatment_Plan_listActivity extends Activity {

    //控制view的变量
    private Integer linear01 = 1; // 1或2，判断是否显示详细文字mixText
    /**
     * linear02 to linear08 follow the same 1/2 rule as linear01, each for its own row, and only
     * that row's click listener reads or writes it.
     */
    private Integer linear02 = 1;
    private Integer linear03 = 1;
    private Integer linear04 = 1;
    private Integer linear05 = 1;
    private Integer linear06 = 1;
    private Integer linear07 = 1;
    private Integer linear08 = 1;

    //声明Handler 处理从子线程传递过来的数据
    Handler handler = new Handler() {
        // The no-argument Handler binds to the thread that builds the activity, so handleMessage
        // runs on the UI thread. The worker in onset never touches views; it only sends messages.
        @Override
        public void handleMessage(Message msg) {
            // what 0 fills row 1 with placeholder text directly, without splitting.
            if (msg.what == 0) {
                TextView maxView = (TextView) findViewById(R.id.maxText1);
                TextView minView = (TextView) findViewById(R.id.mixText1);
                View tView = findViewById(R.id.textView1);
                maxView.setText("暂无");
                minView.setText("暂无"); // 记住空也要赋值
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {
                TextView maxView = (TextView) findViewById(R.id.maxText1);
                TextView minView = (TextView) findViewById(R.id.mixText1);
                View tView = findViewById(R.id.textView1);
                // split with limit 2 cuts only at the first newline, so "Drug\nA\nB\n" gives title
                // "Drug" and detail "A\nB\n". Text built in onset always contains a newline, so
                // index 1 exists.
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                // Only the title and the row's textView are made visible here. The detail view's
                // visibility is left to that row's click listener.
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                TextView maxView = (TextView) findViewById(R.id.maxText2);
                // Row 2 fills minText2, the same id its click listener toggles.
                TextView minView = (TextView) findViewById(R.id.minText2);
                View tView = findViewById(R.id.textView2);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 3) {
                TextView maxView = (TextView) findViewById(R.id.maxText3);
                TextView minView = (TextView) findViewById(R.id.mixText3);
                View tView = findViewById(R.id.textView3);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 4) {
                TextView maxView = (TextView) findViewById(R.id.maxText4);
                TextView minView = (TextView) findViewById(R.id.mixText4);
                View tView = findViewById(R.id.textView4);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 5) {
                TextView maxView = (TextView) findViewById(R.id.maxText5);
                TextView minView = (TextView) findViewById(R.id.mixText5);
                View tView = findViewById(R.id.textView5);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 6) {
                TextView maxView = (TextView) findViewById(R.id.maxText6);
                TextView minView = (TextView) findViewById(R.id.mixText6);
                View tView = findViewById(R.id.textView6);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 7) {
                TextView maxView = (TextView) findViewById(R.id.maxText7);
                TextView minView = (TextView) findViewById(R.id.mixText7);
                View tView = findViewById(R.id.textView7);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 8) {
                TextView maxView = (TextView) findViewById(R.id.maxText8);
                TextView minView = (TextView) findViewById(R.id.mixText8);
                View tView = findViewById(R.id.textView8);
                maxView.setText(msg.obj.toString().split("\n", 2)[0]);
                minView.setText(msg.obj.toString().split("\n", 2)[1]);
                maxView.setVisibility(View.VISIBLE);
                tView.setVisibility(View.VISIBLE);
            } else if (msg.what == 21) {

                // The date string is shown as stored; it is empty when no date was saved.
                TextView datetimeTextView = (TextView) findViewById(R.id.date01);
                String datetime = (String) msg.obj;
                datetimeTextView.setText(datetime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onset and onClick, because both look up views by id. The
        // worker's messages queue on this same UI thread, so they are handled only after onCreate
        // returns.
        setContentView(R.layout.treatment_plan_list);
        onset();
        onClick();
    }

    public void onset() {

        // Starts a new thread on each call. Results reach the screen only through handler
        // messages, in the order sent: the date first, then one message per plan entry.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Any exception, such as a missing key or an unset array, ends the work. Messages
                // already sent stay applied, and later rows keep whatever the layout gave them.
                try {
                    // Reads key date from the private preferences file test, with an empty string
                    // if the key is absent.
                    SharedPreferences preferences = getSharedPreferences("test", MODE_PRIVATE);
                    String datetimeString = preferences.getString("date", "");

                    Message msg3 = new Message();
                    msg3.obj = datetimeString; // 传递一个obj
                    msg3.what = 21;
                    handler.sendMessage(msg3);

                    // Reads the static treatmentPlanArray held by
                    // DiagnosisAndTreatmentRecordsActivity, so that array must be filled before
                    // this screen runs. Entry j goes to row j+1. Entries from index 8 on get what
                    // 9 and up, which no row branch handles.
                    for (int j = 0; j < DiagnosisAndTreatmentRecordsActivity.treatmentPlanArray.length(); j++) {
                        JSONObject jsonObject1 = DiagnosisAndTreatmentRecordsActivity.treatmentPlanArray.getJSONObject(j);

                        // get throws if category is missing, which jumps to the catch and stops
                        // the loop.
                        if (!jsonObject1.get("category").equals("")) { // 判断类别是否为空

                            JSONArray jsonObject2 = jsonObject1.getJSONArray("sublist"); // 子列表
                            StringBuffer str = new StringBuffer();

                            for (int i = 0; i < jsonObject2.length(); i++) {
                                JSONObject jsonObject3 = jsonObject2.getJSONObject(i);
                                // Each memo is followed by a newline, so a detail ends with one.
                                // An empty sublist gives "Drug\n", which splits into title "Drug"
                                // and an empty detail.
                                str.append(jsonObject3.get("memo") + "\n");
                            }

                            Message msg2 = new Message();
                            // The category comes first so the handler can split it off at the
                            // first newline. For example, category "Drug" with memos A and B gives
                            // "Drug\nA\nB\n".
                            msg2.obj = jsonObject1.get("category") + "\n" + str.toString(); // 用第一个"\n"分割开
                            // Row numbers start at 1 while j starts at 0, so entry 0 fills row 1.
                            msg2.what = j + 1; // 记住要给what赋值
                            handler.sendMessage(msg2);
                        } else { // 为空情况什么都没有
                            Message msg2 = new Message();
                            // Sends the same placeholder as title and detail, joined by the
                            // newline the handler splits on.
                            msg2.obj = "暂无\n暂无";
                            msg2.what = j + 1; // 写本条目自己的那一行
                            handler.sendMessage(msg2);
                        }
                    }

                } catch (Exception e) {

                }

            }
        }).start();

    }

    /**
     * Attaches one toggle listener to each row header maxlinear01 to maxlinear08. Each listener
     * flips its flag between 1 and 2. On 2 it shows the row's detail view; on 1 it sets the view
     * to GONE, which also frees its space. Flags start at 1, so the first tap shows the detail.
     */
    public void onClick() {
        findViewById(R.id.maxlinear01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear01 == 1) // 判断奇偶
                {
                    linear01 = 2;
                    findViewById(R.id.mixText1).setVisibility(View.VISIBLE);
                } else {
                    linear01 = 1;
                    findViewById(R.id.mixText1).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear02 == 1) // 判断奇偶
                {
                    linear02 = 2;
                    // Row 2 toggles minText2, the view the handler fills for what 2.
                    findViewById(R.id.minText2).setVisibility(View.VISIBLE);
                } else {
                    linear02 = 1;
                    findViewById(R.id.minText2).setVisibility(View.GONE);
                }
            }
        });


        findViewById(R.id.maxlinear03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear03 == 1) // 判断奇偶
                {
                    linear03 = 2;
                    findViewById(R.id.mixText3).setVisibility(View.VISIBLE);
                } else {
                    linear03 = 1;
                    findViewById(R.id.mixText3).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear04 == 1) // 判断奇偶
                {
                    linear04 = 2;
                    findViewById(R.id.mixText4).setVisibility(View.VISIBLE);
                } else {
                    linear04 = 1;
                    findViewById(R.id.mixText4).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear05 == 1) // 判断奇偶
                {
                    linear05 = 2;
                    findViewById(R.id.mixText5).setVisibility(View.VISIBLE);
                } else {
                    linear05 = 1;
                    findViewById(R.id.mixText5).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear06).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear06 == 1) // 判断奇偶
                {
                    linear06 = 2;
                    findViewById(R.id.mixText6).setVisibility(View.VISIBLE);
                } else {
                    linear06 = 1;
                    findViewById(R.id.mixText6).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear07).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear07 == 1) // 判断奇偶
                {
                    linear07 = 2;
                    findViewById(R.id.mixText7).setVisibility(View.VISIBLE);
                } else {
                    linear07 = 1;
                    findViewById(R.id.mixText7).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.maxlinear08).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (linear08 == 1) // 判断奇偶
                {
                    linear08 = 2;
                    findViewById(R.id.mixText8).setVisibility(View.VISIBLE);
                } else {
                    linear08 = 1;
                    findViewById(R.id.mixText8).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute. It opens a new records activity and then finishes this one, so
     * this screen does not stay on the back stack.
     */
    public void back(View view){
        Intent intent = new Intent(Treatment_Plan_listActivity.this, DiagnosisAndTreatmentRecordsActivity.class);
        startActivity(intent);
        Treatment_Plan_listActivity.this.finish();
    }
}
