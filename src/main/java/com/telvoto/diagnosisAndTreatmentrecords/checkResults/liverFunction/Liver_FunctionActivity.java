/*
 * Collects nine liver-function values typed into text fields and uploads them together in one GET
 * request. onCreate inflates the layout, builds the progress dialog and calls onclick, which looks
 * up the fields and gives each one a watcher. Each watcher re-checks all nine fields and switches
 * the submit button between two drawables and between clickable and not clickable. onsumit shows
 * the dialog and then, on a worker thread, builds the request from shared preferences and the
 * field contents. A zero respid opens the records screen and closes this one; any other result
 * dismisses the dialog and shows a toast, and back returns to the check-results screen.
 */
package com.telvoto.diagnosisAndTreatmentrecords.checkResults.liverFunction;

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

/**
 * 肝功能
 */
public class Liver_FunctionActivity extends Activity
{
	private EditText Alt;//丙氨酸氨基转移酶
	private EditText Ast;//天门冬氨酸氨基转移酶
	private EditText Ggt;//γ-谷酰转移酶
	private EditText Alp;//碱性磷酸酶
	private EditText Tbl;//总胆红素
	private EditText Dbl;//直接胆红素
	private EditText Ibl;//间接胆红素
	private EditText Alb;//白蛋白
	private EditText Glb;//球蛋白
	/**
	 * Its look and clickable state are set only by the text watchers below, so until the first
	 * edit it keeps whatever the layout gives it.
	 */
	private Button sumit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before onclick runs, or every findViewById there returns null and
		// the watcher setup fails.
		this.setContentView(R.layout.liver_function);
		// pd is built here, before any click can happen, so onsumit always finds a dialog to show
		// and dismiss.
		pd = new ProgressDialog(this);
		onclick();
	}

	/**
	 * Binds the nine fields and the button, then attaches one TextWatcher per field; nothing is
	 * sent from here.
	 */
	private void onclick()
	{
		Alt = (EditText) findViewById(R.id.Alt);
		Ast = (EditText) findViewById(R.id.Ast);
		Ggt = (EditText) findViewById(R.id.Ggt);
		Alp = (EditText) findViewById(R.id.Alp);
		Tbl = (EditText) findViewById(R.id.Tbl);
		Dbl = (EditText) findViewById(R.id.Dbl);
		Ibl = (EditText) findViewById(R.id.Ibl);
		Alb = (EditText) findViewById(R.id.Alb);
		Glb = (EditText) findViewById(R.id.Glb);

		sumit = (Button) findViewById(R.id.sumit);

		// The nine watchers share the same body, so an edit in any single field re-evaluates the
		// whole form rather than just that field.
		Glb.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			// onTextChanged is called once the new text is already in place, so reading Glb here
			// sees the edit that triggered it. For example, with eight fields filled, typing "4"
			// into Glb enables the button, and clearing any field later disables it again.
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				// Only emptiness is tested: whitespace or non-numeric text counts as filled and
				// enables the button.
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					// anniu with setClickable(true) shows and allows the enabled state; the else
					// branch pairs anniu3 with setClickable(false), and onsumit itself does no
					// emptiness check of its own.
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		// Same check as the Glb watcher, attached to Alb so edits there also refresh the button.
		Alb.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		// Same full-form check, triggered by edits to Ibl.
		Ibl.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		Dbl.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		// Same full-form check, triggered by edits to Tbl.
		Tbl.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		Alp.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		Ggt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		Ast.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});

		// Last of the nine identical watchers; a field added to the form would need its own
		// watcher and a term in every one of these conditions.
		Alt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String AltStr = Alt.getText().toString();
				String AstStr = Ast.getText().toString();
				String GgtStr = Ggt.getText().toString();
				String AlpStr = Alp.getText().toString();
				String TblStr = Tbl.getText().toString();
				String DblStr = Dbl.getText().toString();
				String IblStr = Ibl.getText().toString();
				String AlbStr = Alb.getText().toString();
				String GlbStr = Glb.getText().toString();
				if (AltStr.length() > 0 && AstStr.length() > 0
						&& GgtStr.length() > 0 && AlpStr.length() > 0
						&& TblStr.length() > 0 && DblStr.length() > 0
						&& IblStr.length() > 0 && AlbStr.length() > 0
						&& GlbStr.length() > 0)
				{
					sumit.setBackgroundResource(R.drawable.anniu);
					sumit.setClickable(true);
				} else
				{
					sumit.setBackgroundResource(R.drawable.anniu3);
					sumit.setClickable(false);
				}
			}
		});
	}

	/**
	 * Shared by the UI thread, which creates and shows it, and the upload thread, whose result
	 * branches and catch block each dismiss it.
	 */
	private ProgressDialog pd;

	/**
	 * Its public (View) signature is the form Android uses for click handlers named in layout XML.
	 */
	public void onsumit(View view)
	{
		// 显示进度条
		MyService.MyProgressDialog(pd);
		// The request runs on a new Thread because Android does not allow network calls on the
		// main thread; the failure branches return to the UI through runOnUiThread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Reads the private "test" preferences file; a missing "date" or "loginId"
					// falls back to an empty string, which then goes into the URL as an empty
					// checktime or patid.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"test", Context.MODE_PRIVATE);
					// 获取日期
					String datetimeString = sharedPreferences.getString("date",
							"");
					// 获取就诊编号
					String loginId = sharedPreferences.getString("loginId", "");
					// Only the nine field values are URL-encoded; the query keys, the braces and
					// the fixed insfileid numbers are joined in raw. For example, Alt "35" adds
					// "{insfileid:111,val:35}", and a value "1 2" is sent as "1+2". Each field's
					// position is tied to its insfileid, so the order here must stay in step with
					// those ids.
					String url = URLConfig.inspectSave + "?" + "patid="
							+ loginId + "&checktime=" + datetimeString
							+ "&val={items:["
							+ "{insfileid:111,val:"
							+ URLEncoder.encode(Alt.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:112,val:"
							+ URLEncoder.encode(Ast.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:113,val:"
							+ URLEncoder.encode(Ggt.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:114,val:"
							+ URLEncoder.encode(Alp.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:115,val:"
							+ URLEncoder.encode(Tbl.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:116,val:"
							+ URLEncoder.encode(Dbl.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:117,val:"
							+ URLEncoder.encode(Ibl.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:118,val:"
							+ URLEncoder.encode(Alb.getText().toString(),
									"UTF-8")
							+ "},"
							+ "{insfileid:119,val:"
							+ URLEncoder.encode(Glb.getText().toString(),
									"UTF-8") + "}]}";

					// The response body is expected to be a JSON object; a body that is not valid
					// JSON throws here and ends up in the catch block.
					String datalist1 = MyService.HttpGet(url);
					JSONObject json = new JSONObject(datalist1);
					// json.get throws if respid is absent, and equals(0) compares against an
					// Integer, so only a numeric zero counts as success; a quoted "0" takes the
					// failure branch.
					if (json.get("respid").equals(0))
					{
						pd.dismiss();
						// After a successful save the app goes to the records screen and finishes
						// this one, so the back stack will not return to the filled form.
						Intent intent = new Intent(
								Liver_FunctionActivity.this,
								DiagnosisAndTreatmentRecordsActivity.class);
						startActivity(intent);
						Liver_FunctionActivity.this.finish();
					} else
					{
						// A non-zero respid leaves the form in place with its values, so the user
						// can tap submit again.
						System.out.println("添加失败");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "添加失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (Exception e)
				{
					// Catches encoding, network, JSON and missing-key errors alike, and the toast
					// shows the exception's toString text.
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							pd.dismiss();
							Toast.makeText(getApplicationContext(), ""
									+ e, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Starts CheckResultsActivity as a new screen and finishes this one, so typed values are lost
	 * and are not sent.
	 */
	public void back(View view)
	{
		Intent intent = new Intent(this,
				CheckResultsActivity.class);
		startActivity(intent);
		this.finish();
	}
}
