/*
 * Collects nine test values typed into a form and sends them to a server as one check record.
 * onCreate inflates the layout and hands off to onclick, which looks up the nine EditText fields
 * and the submit button and gives every field the same completeness check. That check makes the
 * button look enabled and clickable only while all nine fields hold text. onsumit shows a progress
 * dialog and, on a worker thread, builds a GET URL from a stored login id and date plus the nine
 * URL-encoded values. It then either moves on to the records screen or shows a toast, and back
 * returns to the check results screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.autoantibody;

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

/**
 * The field views are shared by onclick, which finds and wires them, and by onsumit, which reads
 * them from a background thread. onclick must have run before any watcher fires or onsumit is
 * called, because until then every view field is null.
 */
public class Autoantibody extends Activity {
    private EditText ama;
    private EditText c_ANCA;
    private EditText km;
    private EditText lc;
    private EditText lsp;
    private EditText m2;
    private EditText p_ANCA;
    /**
     * Created once in onCreate and reused for every submit. MyService.MyProgressDialog shows it at
     * the start of onsumit, and each of the three outcomes dismisses it: a rejected response,
     * success, or an exception.
     */
    private ProgressDialog pd;
    private EditText sla;
    private EditText sma;
    /**
     * The text watchers switch it between the anniu background with clicks allowed and the anniu3
     * background with clicks blocked.
     */
    private Button sumit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoantibody);
        // Built before onclick runs, so the dialog already exists by the time the submit button
        // can be pressed.
        pd = new ProgressDialog(this);
        // Must come after setContentView, because the findViewById calls inside onclick only find
        // views in the layout that has already been inflated.
        onclick();

    }

    /**
     * Looks up the nine input fields and the submit button, then registers one TextWatcher per
     * field. All nine watchers run the same test, so an edit in any field re-evaluates the whole
     * form.
     */
    public void onclick() {
        sumit = (Button) findViewById(R.id.sumit);
        sma = (EditText) findViewById(R.id.sma);
        km = (EditText) findViewById(R.id.km);
        lc = (EditText) findViewById(R.id.lc);
        sla = (EditText) findViewById(R.id.sla);
        lsp = (EditText) findViewById(R.id.lsp);
        ama = (EditText) findViewById(R.id.ama);
        m2 = (EditText) findViewById(R.id.m2);
        c_ANCA = (EditText) findViewById(R.id.c_ANCA);
        p_ANCA = (EditText) findViewById(R.id.p_ANCA);
        // Each watcher reads all nine fields, not just its own, because the button state depends
        // on every one of them. For example, with eight fields filled, typing the first character
        // into the ninth turns the button on, and deleting the only character of any field turns
        // it off again.
        p_ANCA.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                // A length above zero is the only test, so a single space or any non-numeric text
                // counts as a filled field.
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
                    sumit.setBackgroundResource(R.drawable.anniu);
                    sumit.setClickable(true);
                } else {
                    sumit.setBackgroundResource(R.drawable.anniu3);
                    sumit.setClickable(false);
                }
            }

            // Left empty because only the state after a change matters. TextWatcher requires all
            // three callbacks to be implemented.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same completeness test as the p_ANCA watcher. Each field gets its own copy so that an
        // edit in any of them triggers the check.
        c_ANCA.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        // For m2 the local copy is named m2Str, because a local called m2 would shadow the field
        // it is read from.
        m2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        ama.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        // The order in which the watchers are registered does not matter: whichever field fires,
        // the outcome depends only on the current text of all nine.
        lsp.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        sla.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        lc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        km.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

        // This is the last field wired. After it, all nine fields re-check the form on every edit.
        sma.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String SMA = sma.getText().toString();
                String KM = km.getText().toString();
                String LC = lc.getText().toString();
                String SLA = sla.getText().toString();
                String LSP = lsp.getText().toString();
                String AMA = ama.getText().toString();
                String m2Str = m2.getText().toString();
                String c_ANCAStr = c_ANCA.getText().toString();
                String p_ANCAStr = p_ANCA.getText().toString();
                if (SMA.length() > 0 && KM.length() > 0 && LC.length() > 0 && SLA.length() > 0
                        && LSP.length() > 0 && AMA.length() > 0 && m2Str.length() > 0
                        && c_ANCAStr.length() > 0 && p_ANCAStr.length() > 0) {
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

    /**
     * Sends the form, taking the View parameter that a layout onClick handler uses. The dialog is
     * shown on the calling thread, and the HTTP request runs on a new thread because Android
     * refuses network calls on the main thread.
     */
    public void onsumit(View v) {
        MyService.MyProgressDialog(pd);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The patient id and check date come from the private "test" preferences. A
                    // missing key falls back to an empty string, which still produces a patid= or
                    // checktime= parameter with no value.
                    SharedPreferences sp = getSharedPreferences("test",MODE_PRIVATE);
                    String date = sp.getString("date","");
                    String loginId = sp.getString("loginId","");
                    // The val parameter holds an items list that pairs each field with a fixed
                    // insfileid, running from 131 for sma to 139 for p_ANCA in the order shown.
                    // Only the nine field values go through URLEncoder with UTF-8, so a value such
                    // as 1:100 is sent as 1%3A100.
                    String url = URLConfig.inspectSave + "?patid=" + loginId + "&checktime=" + date + "&val={items:[{insfileid:131,val:"
                            + URLEncoder.encode(sma.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:132,val:" + URLEncoder.encode(km.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:133,val:" + URLEncoder.encode(lc.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:134,val:" + URLEncoder.encode(sla.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:135,val:" + URLEncoder.encode(lsp.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:136,val:" + URLEncoder.encode(ama.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:137,val:" + URLEncoder.encode(m2.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:138,val:" + URLEncoder.encode(c_ANCA.getText().toString(), "UTF-8") + "},"
                            + "{insfileid:139,val:" + URLEncoder.encode(p_ANCA.getText().toString(), "UTF-8") + "}]}";

                    // MyService.HttpGet returns the response body as a String, which is parsed as
                    // a JSON object. A body that is not valid JSON throws and is handled in the
                    // catch block below.
                    String datalist1 = MyService.HttpGet(url);
                    JSONObject obj = new JSONObject(datalist1);
                    // respid is compared with equals against the Integer 0, so the match depends
                    // on the parsed type as well as the value. A response without a respid key
                    // makes get throw JSONException and ends up in the catch block.
                    if (!obj.get("respid").equals(0)) {
                        System.out.println("添加失败");
                        // The dialog and the toast are UI objects, so the failure path posts them
                        // to the main thread with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        pd.dismiss();
                        // On success the app opens DiagnosisAndTreatmentRecordsActivity instead of
                        // returning to the check results screen.
                        Intent intent = new Intent(Autoantibody.this,
                                DiagnosisAndTreatmentRecordsActivity.class);
                        startActivity(intent);
                        // Finishing removes this form from the back stack, so pressing back from
                        // the records screen does not reopen the submitted values.
                        Autoantibody.this.finish();
                    }
                } catch (Exception e) {
                    // Any exception from encoding, the request, JSON parsing or a missing key
                    // dismisses the dialog on the UI thread. The exception's toString becomes the
                    // toast text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Handler that takes a View. It opens CheckResultsActivity as a new activity and finishes this
     * one, so whatever was typed is discarded without being sent.
     */
    public void back(View v) {
        Intent intent = new Intent(this, CheckResultsActivity.class);
        startActivity(intent);
        Autoantibody.this.finish();
    }
}
