package com.telvoto.diagnosisAndTreatmentrecords.checkResults;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoto.diagnosisAndTreatmentrecords.DiagnosisAndTreatmentRecordsActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class check_results_listActivity extends Activity {
	File cache;
	// 最大状态
	private Integer linear01 = 1;
	private Integer linear02 = 1;
	private Integer linear03 = 1;
	private Integer linear04 = 1;
	private Integer linear05 = 1;
	private Integer linear06 = 1;
	private Integer linear07 = 1;
	private Integer linear08 = 1;
	private Integer linear09 = 1;
	private Integer linear10 = 1;

	private Integer isWIFI = 1;// 1的话就不加载图片 2的话就加载图片
	// 分类、备注、图片地址之间的分隔符（文字和网址里都不会有）
	private static final String SEP = "\u0001";

	private Integer picis01 = 0;
	private Integer picis02 = 0;
	private Integer picis03 = 0;
	private Integer picis04 = 0;
	private Integer picis05 = 0;
	private Integer picis06 = 0;
	private Integer picis07 = 0;
	private Integer picis08 = 0;
	private Integer picis09 = 0;
	private Integer picis10 = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_results_list);

		iswifi();
		onset();
		onClick();
	}
	// 判断当前是不是WIFI
	public void iswifi() {

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				isWIFI = 2;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"当前网络是移动网络，该页面的图片会产生大量的流量，建议在wifi下浏览该网页！")
						.setPositiveButton("加载图片",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										isWIFI = 2;// 2的话就加载图片
										onset();
									}
								})
						.setNegativeButton("不加载图片",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										isWIFI = 1;// 1的话就不加载图片
									}
								}).show();
			}
		} else {
			Toast.makeText(this, "手机未开启网络连接，请查看网络是否连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 开始调用异步加载图片
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText1);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText1);
				// 分割符
				View tView = findViewById(R.id.textView1);

				maxView.setText("暂无");
				minView.setText("暂无");
				maxView.setVisibility(View.VISIBLE);
				tView.setVisibility(View.VISIBLE);
				isWIFI = 0;
			} else if (msg.what == 1) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText1);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText1);
				// 分割符
				View tView = findViewById(R.id.textView1);

				maxView.setText(msg.obj.toString().split(SEP)[0]);
				// 如果图片路径不为空
				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {
					// 如果允许加载图片
					if (isWIFI == 2) {
						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img1),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img1);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis01 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					findViewById(R.id.img1).setVisibility(View.GONE);
					picis01 = 0;
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText2);
				// 内容
				TextView minView = (TextView) findViewById(R.id.minText2);
				// 分割符
				View tView = findViewById(R.id.textView2);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img2),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img2);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis02 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis02 = 0;
					findViewById(R.id.img2).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText3);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText3);
				// 分割符
				View tView = findViewById(R.id.textView3);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img3),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img3);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis03 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis03 = 0;
					findViewById(R.id.img3).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 4) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText4);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText4);
				// 分割符
				View tView = findViewById(R.id.textView4);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img4),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img4);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis04 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis04 = 0;
					findViewById(R.id.img4).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 5) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText5);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText5);
				// 分割符
				View tView = findViewById(R.id.textView5);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img5),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img5);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis05 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis05 = 0;
					findViewById(R.id.img5).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 6) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText6);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText6);
				// 分割符
				View tView = findViewById(R.id.textView6);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img6),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img6);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis06 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis06 = 0;
					findViewById(R.id.img6).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 7) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText7);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText7);
				// 分割符
				View tView = findViewById(R.id.textView7);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img7),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img7);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis07 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis07 = 0;
					findViewById(R.id.img7).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 8) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText8);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText8);
				// 分割符
				View tView = findViewById(R.id.textView8);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img8),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img8);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis08 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis08 = 0;
					findViewById(R.id.img8).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 9) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText9);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText9);
				// 分割符
				View tView = findViewById(R.id.textView9);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img9),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img9);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis09 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis09 = 0;
					findViewById(R.id.img9).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			} else if (msg.what == 10) {
				// 分类标题
				TextView maxView = (TextView) findViewById(R.id.maxText10);
				// 内容
				TextView minView = (TextView) findViewById(R.id.mixText10);
				// 分割符
				View tView = findViewById(R.id.textView10);

				maxView.setText(msg.obj.toString().split(SEP)[0]);

				if (msg.obj.toString().split(SEP)[2] != null
						&& msg.obj.toString().split(SEP)[2].length() > 5) {

					if (isWIFI == 2) {

						cache = new File(
								Environment.getExternalStorageDirectory(),
								"cache");
						if (!cache.exists()) {
							cache.mkdirs();
						}
						// 加载资源
						asyncImageLoad(
								(ImageView) findViewById(R.id.img10),
								msg.obj.toString().split(SEP)[2]);
						ImageView img = (ImageView) findViewById(R.id.img10);
						img.setTag(msg.obj.toString().split(SEP)[2]);
					}

					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);

					picis10 = 1;
				} else {
					minView.setText(msg.obj.toString().split(SEP)[1]);
					tView.setVisibility(View.VISIBLE);
					picis10 = 0;
					findViewById(R.id.img10).setVisibility(View.GONE);
				}
				maxView.setVisibility(View.VISIBLE);
			}else if(msg.what == 21){
				// 日期
				TextView datetimeTextView = (TextView) findViewById(R.id.date01);
				datetimeTextView.setText((String)msg.obj);
				
			}
		}
	};

	// 数据赋值
	public void onset() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// 添加日期显示
					String dateString = getSharedPreferences("test",
							MODE_PRIVATE).getString("date", "");
					Message msg3 = new Message();
					msg3.obj = dateString;
					msg3.what = 21;
					handler.sendMessage(msg3);
					
					for (int j = 0; j < DiagnosisAndTreatmentRecordsActivity.checkresultsArray
							.length(); j++) {

						JSONObject jsonObject1 = DiagnosisAndTreatmentRecordsActivity.checkresultsArray
								.getJSONObject(j);

						if (jsonObject1.get("category").equals("")
								|| jsonObject1.get("category").equals("暂无")) {

							System.out.println("看看这个罗："+jsonObject1.get("categoryid"));
							
							Message msg2 = new Message();
							msg2.obj = "暂无" + SEP + "暂无" + SEP + " ";
							msg2.what = j + 1;
							handler.sendMessage(msg2);
						} else {
							JSONArray jsonObject2 = jsonObject1
									.getJSONArray("sublist");
							// 备注
							StringBuffer str = new StringBuffer();
							// 图片地址
							String faceUrl = "";
							for (int i = 0; i < jsonObject2.length(); i++) {
								JSONObject jsonObject3 = jsonObject2
										.getJSONObject(i);
								// 备注
								if (jsonObject3.get("memo") != null
										&& jsonObject3.get("memo").toString()
												.length() > 0) {
									str.append(jsonObject3.get("memo") + "\n");
								}
								// 图片
								System.out.println(jsonObject3.get("faceUrl"));
								// 图片
								if (jsonObject3.get("faceUrl") != null
										&& jsonObject3.get("faceUrl")
												.toString().length() > 5) {
									faceUrl = jsonObject3.get("faceUrl")
											.toString();
								}
							}

							Message msg2 = new Message();
							msg2.obj = jsonObject1.get("category") + SEP
									+ str.toString() + SEP + faceUrl + " ";
							msg2.what = j + 1;
							handler.sendMessage(msg2);

						}
					}

				} catch (Exception e) {

				}
			}
		}).start();
	}

	// 叫线程开始加载图片
	private void asyncImageLoad(ImageView imageView, String path) {
		AsyncImageTask asyncImageTask = new AsyncImageTask(imageView);
		asyncImageTask.execute(path);
	}

	/**
	 * 图片异步加载
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * 后台运行的子线程中
		 */
		@Override
		protected Uri doInBackground(String... params) {
			try {
				return MyService.getImage(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		/**
		 * 运行在主线程中，doInBackground()返回后被调用。
		 */
		@Override
		protected void onPostExecute(Uri result) {
			if (result != null && imageView != null)
				imageView.setImageURI(result);
		}
	}

	// 点击监听事件
	public void onClick() {
		// 最大1
		findViewById(R.id.maxlinear01).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear01 == 1) {

							linear01 = 2;
							findViewById(R.id.mixText1).setVisibility(
									View.VISIBLE);
							if (picis01 > 0) {
								findViewById(R.id.img1).setVisibility(
										View.VISIBLE);
							}
						} else {
							linear01 = 1;
							findViewById(R.id.mixText1).setVisibility(
									View.GONE);
							if (picis01 > 0) {
								findViewById(R.id.img1).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大2
		findViewById(R.id.maxlinear02).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear02 == 1) {
							linear02 = 2;
							findViewById(R.id.minText2).setVisibility(
									View.VISIBLE);

							if (picis02 > 0) {
								findViewById(R.id.img2).setVisibility(
										View.VISIBLE);
							}
						} else {
							linear02 = 1;
							findViewById(R.id.minText2)
									.setVisibility(View.GONE);

							if (picis02 > 0) {
								findViewById(R.id.img2).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大3
		findViewById(R.id.maxlinear03).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear03 == 1) {
							linear03 = 2;
							findViewById(R.id.mixText3).setVisibility(
									View.VISIBLE);

							if (picis03 > 0) {
								findViewById(R.id.img3).setVisibility(
										View.VISIBLE);
							}
						} else {
							linear03 = 1;
							findViewById(R.id.mixText3).setVisibility(
									View.GONE);

							if (picis03 > 0) {
								findViewById(R.id.img3).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大4
		findViewById(R.id.maxlinear04).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (linear04 == 1) {
							linear04 = 2;
							findViewById(R.id.mixText4).setVisibility(
									View.VISIBLE);

							if (picis04 > 0) {
								findViewById(R.id.img4).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear04 = 1;
							findViewById(R.id.mixText4).setVisibility(
									View.GONE);

							if (picis04 > 0) {
								findViewById(R.id.img4).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大5
		findViewById(R.id.maxlinear05).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear05 == 1) {
							linear05 = 2;
							findViewById(R.id.mixText5).setVisibility(
									View.VISIBLE);

							if (picis05 > 0) {
								findViewById(R.id.img5).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear05 = 1;
							findViewById(R.id.mixText5).setVisibility(
									View.GONE);

							if (picis05 > 0) {
								findViewById(R.id.img5).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大6
		findViewById(R.id.maxlinear06).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear06 == 1) {
							linear06 = 2;
							findViewById(R.id.mixText6).setVisibility(
									View.VISIBLE);

							if (picis06 > 0) {
								findViewById(R.id.img6).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear06 = 1;
							findViewById(R.id.mixText6).setVisibility(
									View.GONE);

							if (picis06 > 0) {
								findViewById(R.id.img6).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大7
		findViewById(R.id.maxlinear07).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (linear07 == 1) {
							linear07 = 2;
							findViewById(R.id.mixText7).setVisibility(
									View.VISIBLE);

							if (picis07 > 0) {
								findViewById(R.id.img7).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear07 = 1;
							findViewById(R.id.mixText7).setVisibility(
									View.GONE);

							if (picis07 > 0) {
								findViewById(R.id.img7).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大8
		findViewById(R.id.maxlinear08).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear08 == 1) {
							linear08 = 2;
							findViewById(R.id.mixText8).setVisibility(
									View.VISIBLE);

							if (picis08 > 0) {
								findViewById(R.id.img8).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear08 = 1;
							findViewById(R.id.mixText8).setVisibility(
									View.GONE);

							if (picis08 > 0) {
								findViewById(R.id.img8).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大9
		findViewById(R.id.maxlinear09).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear09 == 1) {
							linear09 = 2;
							findViewById(R.id.mixText9).setVisibility(
									View.VISIBLE);

							if (picis09 > 0) {
								findViewById(R.id.img9).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear09 = 1;
							findViewById(R.id.mixText9).setVisibility(
									View.GONE);

							if (picis09 > 0) {
								findViewById(R.id.img9).setVisibility(
										View.GONE);
							}
						}
					}
				});

		// 最大10
		findViewById(R.id.maxlinear10).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (linear10 == 1) {
							linear10 = 2;
							findViewById(R.id.mixText10).setVisibility(
									View.VISIBLE);

							if (picis10 > 0) {
								findViewById(R.id.img10).setVisibility(
										View.VISIBLE);
							}

						} else {
							linear10 = 1;
							findViewById(R.id.mixText10).setVisibility(
									View.GONE);

							if (picis10 > 0) {
								findViewById(R.id.img10).setVisibility(
										View.GONE);
							}
						}
					}
				});

	}

	// 返回上一页
	public void back(View view) {
		startActivity(new Intent(this,
				DiagnosisAndTreatmentRecordsActivity.class));
		finish();
	}

	// 点击图片全屏显示，再点击关闭
	public void onThumbnailClick(View v) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imgView = getView(v);
		dialog.setContentView(imgView);
		dialog.show();
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 捆绑图片
	private ImageView getView(View v) {
		ImageView imgView = new ImageView(this);

		imgView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		if (isWIFI == 2) {
			cache = new File(Environment.getExternalStorageDirectory(), "cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			// 加载资源
			asyncImageLoad(imgView, v.getTag().toString());
		} else {
			InputStream is = getResources().openRawResource(R.drawable.sfj);

			Drawable drawable = BitmapDrawable.createFromStream(is, null);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			imgView.setImageDrawable(drawable);

		}

		return imgView;
	}

}
