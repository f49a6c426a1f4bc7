/*
 * Shows one contact's profile, looked up by the phone number passed in the "username" extra, and
 * offers chat, add-friend and QR-code actions. onCreate binds the views and starts a worker thread
 * that GETs the fellow_detail URL and posts the JSON body to handler as what 1. The handler fills
 * the views on the main thread, using a doctor layout when grpid is 1 and a patient layout
 * otherwise. The doctor branch also picks which action button to show from the static
 * LoginActivity.map entry for clickPhone. clickName, clickId and codeimgString are only set once
 * that reply is parsed, so the buttons that use them depend on it having arrived.
 */
package com.telvoto.firend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.telvoto.config.URLConfig;
import com.telvoto.individual.CodeActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgDetail3 extends Activity {
	private ImageView friendDetailTouXiang;
	private TextView friendDetailName;
	private TextView friendDetailDiQu;
	private TextView friendDetailYiYuan;
	private TextView friendDetailSizePatient;
	private TextView friendDetailMemo;
	private TextView friendDetailXingbie;
	private TextView friendDetailShengri;
	private TextView friendDetailKeshi;
	private TextView friendDetailZhicheng;
	private TextView friendDetailNameBig;
	/**
	 * Image download folder on external storage. It is assigned later in onCreate than the detail
	 * thread starts, but handler messages are only handled after onCreate returns, so it is set
	 * before any image task runs.
	 */
	private File cache;
	private TextView hospital_title;
	private LinearLayout patientLayout;
	private TextView sendmsg_yiyuan;
	private TextView sendmsg_keshi;
	private LinearLayout sendmsg_useless;
	private LinearLayout sendmsg_name;
	private ImageView sendmsg_name_imageview;
	/**
	 * Starts empty, so a chat opened before the detail reply arrives passes "" as userName.
	 */
	private String clickName = "";
	/**
	 * Set from detail.id when the reply is parsed; the add request sends it as addid.
	 */
	private String clickId;
	private LinearLayout code;
	/**
	 * Comes from the "username" extra and is used as the LoginActivity.map key, the detail query
	 * phone, the chat userId and the command message receiver.
	 */
	private String clickPhone;
	/**
	 * The qrcode value from the detail object, handed to CodeActivity; null until the reply is
	 * parsed.
	 */
	private String codeimgString;
	/**
	 * The handler is built when the activity is created on the main thread, so handleMessage runs
	 * there and can touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				System.out.println(msg.obj);
				String json = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(json);
					// qrcode is read before the branch, so both layouts get it. A missing detail
					// or qrcode key throws JSONException, and the rest of the update is skipped.
					codeimgString = new JSONObject(object.getString("detail")).getString("qrcode");
					// grpid 1 takes the doctor layout; any other value takes the patient layout.
					if (object.getInt("grpid") == 1) {
						
						// If the phone is in the map, user type 4 shows the add button, type 3
						// shows no button, and any other type shows sendMsg. If the phone is not
						// in the map, the add button is shown.
						if(LoginActivity.map.containsKey(clickPhone)){
							if(LoginActivity.map.get(clickPhone).getUserType()==4){
							findViewById(R.id.add).setVisibility(View.VISIBLE);}else if(LoginActivity.map.get(clickPhone).getUserType()==3){
								
							}else {
								findViewById(R.id.sendMsg).setVisibility(View.VISIBLE);
							}
						}else {
							findViewById(R.id.add).setVisibility(View.VISIBLE);
						}
						final JSONObject ob = new JSONObject(object.getString("detail"));
						clickName = ob.getString("name");
						// getString throws on a missing key. The catch at the end then stops the
						// update, so the views after that key keep their layout defaults.
						clickId = ob.getString("id") != null ? ob.getString("id") : "";
						friendDetailName.setText(ob.getString("name") != null ? ob.getString("name") : "");
						friendDetailNameBig.setText(ob.getString("name") != null ? ob.getString("name") : "");
						friendDetailDiQu.setText(ob.getString("distid") != null ? ob.getString("distid") : "");
						friendDetailYiYuan.setText(ob.getString("hosp") != null ? ob.getString("hosp") : "");
						// patnum is placed inside the count sentence; for example, patnum "12"
						// gives 目前12位患者.
						friendDetailSizePatient.setText("目前"+(ob.getString("patnum") != null ? ob.getString("patnum") :0)+"位患者");
						friendDetailMemo.setText(ob.getString("memo") != null ? ob.getString("memo") : "");
						// hospital is a nested JSON string in the top-level object. Its name fills
						// the Keshi view in this layout.
						final JSONObject h = new JSONObject((object.getString("hospital") != null ? object.getString("hospital") : ""));
						friendDetailKeshi.setText(h.getString("name") != null ? h.getString("name") : "");
						// sex 0 shows 女 and any other value shows 男. The patient branch uses the
						// same rule.
						if (ob.getInt("sex") == 0) {
							friendDetailXingbie.setText("女");
						} else {
							friendDetailXingbie.setText("男");
						}
						friendDetailShengri.setText(ob.getString("birthday") != null ? ob.getString("birthday") : "");
						friendDetailZhicheng
								.setText(ob.getString("title") != null ? ob.getString("title") : "");
						// Already on the main thread, so this runs at once. AsyncTask.execute must
						// be called from the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									asyncImageLoad(friendDetailTouXiang, ob.getString("faceURL"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						if(LoginActivity.map.containsKey(clickPhone)){
							LoginActivity.map.get(clickPhone).getUserType();
						}
						// The patient layout reuses the doctor views: the headings are renamed,
						// YiYuan holds the disease label, Keshi holds tsrq, and the doctor-only
						// rows are hidden.
						hospital_title.setText("患者信息");
						patientLayout.setVisibility(View.INVISIBLE);
						sendmsg_yiyuan.setText("病情");
						sendmsg_keshi.setText("特殊人群");
						sendmsg_name.setVisibility(View.GONE);
						sendmsg_useless.setVisibility(View.GONE);
						sendmsg_name_imageview.setVisibility(View.GONE);

						final JSONObject ob = new JSONObject(object.getString("detail"));
						clickName = ob.getString("name");
						clickId = ob.getString("id") != null ? ob.getString("id") : "";
						friendDetailNameBig.setText(ob.getString("name") != null ? ob.getString("name") : "");
						friendDetailDiQu.setText(ob.getString("distid") != null ? ob.getString("distid") : "");
						friendDetailKeshi.setText(ob.getString("tsrq"));

						// diseaseType codes 0 to 4 each map to a label. Any other value leaves the
						// view's existing text.
						if (ob.getInt("diseaseType") == 0) {
							friendDetailYiYuan.setText("不知道");
						} else if (ob.getInt("diseaseType") == 1) {
							friendDetailYiYuan.setText("HBV携带者");
						}else if (ob.getInt("diseaseType") == 2) {
							friendDetailYiYuan.setText("慢性乙型肝炎");
						} else if (ob.getInt("diseaseType") == 3) {
							friendDetailYiYuan.setText("乙型肝炎肝硬化");
						} else if (ob.getInt("diseaseType") == 4) {
							friendDetailYiYuan.setText("隐匿性慢性乙型肝炎");
						}
						// Stores the patient id under clickDateId in the "test" preferences before
						// findZL is shown. commit writes synchronously.
						SharedPreferences myshPreferences = getSharedPreferences("test",
								Activity.MODE_PRIVATE);
						// 实例化SharedPreferences.Editor对象
						SharedPreferences.Editor editor = myshPreferences.edit();
						editor.putString("clickDateId", ob.getString("id"));
						editor.commit();
						findViewById(R.id.findZL).setVisibility(View.VISIBLE);
						if (ob.getInt("sex") == 0) {
							friendDetailXingbie.setText("女");
						} else {
							friendDetailXingbie.setText("男");
						}
						friendDetailShengri.setText(ob.getString("birthday") != null ? ob.getString("birthday") : "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									asyncImageLoad(friendDetailTouXiang, ob.getString("faceURL"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendmsgdetail3);
		// Views are bound before setclick because setclick uses the code field.
		findViewById();
		setclick();
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null if the intent carries no extras, so the launching intent must
		// supply "username".
		clickPhone = bundle.getString("username");
		// The request runs off the main thread because Android disallows network calls there. The
		// result reaches the UI through handler. A failure only shows a toast and is not retried.
		Runnable r = new Runnable() {
			public void run() {
				try {
					String url = URLConfig.fellow_detail + "?" + "phone=" + clickPhone;
					String json = MyService.HttpGet(url);
					System.out.println("发送消息详细页:"+url+" "+json);
					Message message = new Message();
					message.obj = json;
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		};
		new Thread(r).start();

		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		LinearLayout arrow_back = (LinearLayout) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// overridePendingTransition after finish applies the custom exit animation to
					// this close.
					finish();
					overridePendingTransition(R.anim.huaru1, R.anim.huachu1);
			}
		});
		String id = getSharedPreferences("test", Activity.MODE_PRIVATE)
				.getString("loginId", "");
		
		findViewById(R.id.sendMsg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
							// Checks the map when tapped. Type 4 shows a toast and removes the
							// entry, so a later tap shows the not-friend toast. Any other type
							// opens ChatActivity.
							if(LoginActivity.map.containsKey(clickPhone)){
								if(LoginActivity.map.get(clickPhone).getUserType()==4){
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(),
													"对方已经删除你为好友！", Toast.LENGTH_SHORT).show();
										}
									});
									LoginActivity.map.remove(clickPhone);
									
								}else{
									
									Intent intent = new Intent(SendMsgDetail3.this, ChatActivity.class);
									intent.putExtra("userId", clickPhone);
									intent.putExtra("userName", clickName);
									startActivity(intent);
									}
							}else{
								runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"非好友关系！", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					}
				});
			
		
				
			
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Preferences are read on the main thread, and the values are captured for the
				// worker thread.
				final SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
				final String loginId = sharedPreferences.getString("loginId", "");
				new Thread(new Runnable() {
					public void run() {
						try {
							String url = URLConfig.addfellow + "?" + "id=" + loginId + "&addid=" + clickId;
							String json = MyService.HttpGet(url);
							System.out.println("发送添加好友请求:"+url+" "+json);
							final JSONObject object = new JSONObject(json);
							// respid 0 counts as success. It then sends a CMD message to
							// clickPhone carrying MyName, cont and is=1, shows msg and closes the
							// screen. Any other respid shows respmsg and keeps the screen open.
							if (object.getInt("respid") == 0) {
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								// 支持单聊和群聊，这里使用单聊
								cmdMsg.setChatType(EMMessage.ChatType.Chat);

								// 设置消息body
								CmdMessageBody cmdBody = new CmdMessageBody("android.intent.action.CALL");
								// 设置发送人的username
								cmdMsg.setFrom(sharedPreferences.getString("username", ""));
								System.out.println(sharedPreferences.getString("nick", ""));
								// 设置消息接收者
								cmdMsg.setReceipt(clickPhone);
								// 设置扩展属性
								cmdMsg.setAttribute("MyName", sharedPreferences.getString("nick", ""));

								// For example, the nick "Li" gives "Li想添加你为好友".
								cmdMsg.setAttribute("cont",sharedPreferences.getString("nick", "")+"想添加你为好友");
								cmdMsg.setAttribute("is", 1);
								cmdMsg.addBody(cmdBody);
								// Runs on the worker thread. If this throws after the server
								// accepted the request, the outer catch still shows the generic
								// failure toast.
								EMChatManager.getInstance().sendMessage(cmdMsg);
								
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											Toast.makeText(getApplicationContext(),
													object.getString("msg"), Toast.LENGTH_SHORT).show();
											SendMsgDetail3.this.finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (Exception e) {
							// Reached on HttpGet failure, unparsable JSON, a missing respid or a
							// send error.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "添加失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});

	}

	/***
	 * 打开与该用户的聊天
	 * 
	 * @param view
	 */
	public void addfellow(View view) {
		// The View parameter matches the signature Android uses for android:onClick handlers.
		// Unlike the sendMsg button, this opens the chat without checking LoginActivity.map.
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				MODE_PRIVATE);
		String id = sharedPreferences.getString("loginId", "");
		System.out.println("kankan:" + clickPhone);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", clickPhone);
		intent.putExtra("userName", clickName);
		startActivity(intent);
	}

	/**
	 * Creates a new task for each call, since an AsyncTask instance can run only once.
	 */
	private void asyncImageLoad(ImageView iv, String url) {
		AsyncImageTask task = new AsyncImageTask(iv);
		task.execute(url);
	}

	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri uri = null;
			try {
				uri = MyService.getImage(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			// A null Uri keeps the image that is already shown.
			if (result != null) {
				if (imageView != null) {
					imageView.setImageURI(result);
				}
			}
		}
	}
	/**
	 * The QR button forwards codeimgString, which is still null if tapped before the detail reply
	 * is parsed.
	 */
	private void setclick() {
		code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SendMsgDetail3.this, CodeActivity.class);
				intent.putExtra("codeimg", codeimgString);
				startActivity(intent);				
			}
		});
		
	}
	/**
	 * A no-argument overload that binds every view field. It must run after setContentView, or the
	 * lookups return null.
	 */
	private void findViewById() {
		friendDetailTouXiang = (ImageView) findViewById(R.id.friendDetailTouXiang);
		friendDetailName = (TextView) findViewById(R.id.friendDetailName);
		friendDetailDiQu = (TextView) findViewById(R.id.friendDetailDiQu);
		friendDetailYiYuan = (TextView) findViewById(R.id.friendDetailYiYuan);
		friendDetailSizePatient = (TextView) findViewById(R.id.friendDetailSizePatient);
		friendDetailMemo = (TextView) findViewById(R.id.friendDetailMemo);
		friendDetailXingbie = (TextView) findViewById(R.id.friendDetailXingbie);
		friendDetailShengri = (TextView) findViewById(R.id.friendDetailShengri);
		friendDetailKeshi = (TextView) findViewById(R.id.friendDetailKeshi);
		friendDetailZhicheng = (TextView) findViewById(R.id.friendDetailZhicheng);
		friendDetailNameBig = (TextView) findViewById(R.id.friendDetailNameBig);
		hospital_title = (TextView) findViewById(R.id.hospital_title);
		patientLayout = (LinearLayout) findViewById(R.id.friendDetailSizePatientlayout);
		sendmsg_yiyuan = (TextView) findViewById(R.id.sendmsg_yiyuan);
		sendmsg_keshi = (TextView) findViewById(R.id.sendmsg_keshi);
		sendmsg_useless = (LinearLayout) findViewById(R.id.sendmsg_useless);
		sendmsg_name = (LinearLayout) findViewById(R.id.sendmsg_name);
		sendmsg_name_imageview = (ImageView) findViewById(R.id.sendmsg_name_imageview);
		code = (LinearLayout) findViewById(R.id.codeLayout);
	}
}
