/*
 * Shows the profile of another user whose phone number arrives as the "userName" extra, and lets
 * the viewer chat with them or open their QR code. A worker thread fetches the profile JSON from
 * the fellow_detail URL and passes the raw text to a main-thread handler with what=1. The handler
 * fills a doctor layout when grpid is 1 and relabels the screen for a patient otherwise. It then
 * starts an AsyncTask that downloads the avatar into an external-storage cache folder.
 */
package com.telvoto.firend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.telvoto.config.URLConfig;
import com.telvoto.individual.CodeActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgDetail2 extends Activity{
	private ImageView  friendDetailTouXiang;//头像
	private TextView friendDetailName;//姓名
	private TextView friendDetailDiQu;//地区
	private TextView friendDetailYiYuan;//医院
	private TextView friendDetailSizePatient;//多少名病员
	private TextView friendDetailMemo;//备注
	private TextView friendDetailXingbie;//性别
	private TextView friendDetailShengri;//生日
	private TextView friendDetailKeshi;//科室
	private TextView friendDetailZhicheng;//职称
	private TextView friendDetailNameBig;//较大的名字
	private TextView hospital_title;//医院
	private LinearLayout patientLayout;
	private TextView sendmsg_yiyuan;
	private TextView sendmsg_keshi;
	private LinearLayout sendmsg_useless;
	private LinearLayout sendmsg_name;
	private ImageView sendmsg_name_imageview;
	private LinearLayout code;
	private String clickId;//点击的ID
	private String clickPhone;//点击的phone
	/**
	 * Filled by the handler from detail.qrcode, so a tap on the code row before the response
	 * arrives passes null to CodeActivity.
	 */
	private String codeimgString;
	/**
	 * Starts empty so a chat opened before the profile loads still gets a non-null name extra.
	 */
	private String clickName="";//点击的name
	/**
	 * Folder on external storage that MyService.getImage uses for downloaded avatars.
	 */
	private File cache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendmsgdetail2);
		// Views must be bound first because setclick dereferences the code field.
		findViewById();
		setclick();
		// The launching intent must carry extras, otherwise getExtras() returns null and this line
		// throws. The phone number serves as both the query parameter and the chat user id.
		clickPhone=getIntent().getExtras().getString("userName");
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Network work runs off the main thread. Failures switch back with runOnUiThread
				// because a toast needs the UI thread.
				try {
					String url=URLConfig.fellow_detail+"?phone="+clickPhone;
					String msg=MyService.HttpGet(url);
					System.out.println("发送消息详细页:" + url+" "+msg);
					Message message=new Message();
					message.obj=msg;
					message.what=1;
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
		new Thread(runnable).start();
		// The folder is created once per screen, and mkdirs also creates missing parent folders.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		LinearLayout arrow_back = (LinearLayout) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(new View.OnClickListener() {//返回
					
					@Override
					public void onClick(View v) {
						SendMsgDetail2.this.finish();
						// Called after finish so the closing transition uses the custom slide
						// animations.
						SendMsgDetail2.this.overridePendingTransition(R.anim.huaru1, R.anim.huachu1);
					}
				});
	}
	//与好友聊天，非好友或已被删除时提示
	public void addfellow(View v){
		// LoginActivity.map is keyed by phone number. A missing key means not a friend, and
		// userType 4 marks a friend who removed the viewer.
		if (LoginActivity.map.containsKey(this.clickPhone)) {
			if (LoginActivity.map.get(this.clickPhone).getUserType()==4) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "对方已经删除你为好友！",
								Toast.LENGTH_SHORT).show();
					}
				});
				// Removing the entry means the next tap shows the "not a friend" toast instead of
				// this one.
				LoginActivity.map.remove(this.clickPhone);
			}else {
				getSharedPreferences("test", MODE_PRIVATE)
						.getString("loginId", "");
				System.out.println("kankan:"+clickPhone);
				// The chat screen receives the phone as userId and the name taken from the profile
				// response.
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", clickPhone).putExtra("userName", clickName));
			}
		}else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "非好友关系！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Each call makes a new task because an AsyncTask instance can only be executed once.
	 */
	private void asyncImageLoad(ImageView iv, String url) {
		AsyncImageTask task = new AsyncImageTask(iv);
		task.execute(url);
	}

	private final class AsyncImageTask extends
			AsyncTask<String, Integer, Uri> {

		private ImageView iv;

		public AsyncImageTask(ImageView iv) {
			this.iv = iv;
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
			if (result != null && iv != null) {
				iv.setImageURI(result);
			}
		}

	}
	private void setclick() {
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SendMsgDetail2.this, CodeActivity.class);
				intent.putExtra("codeimg", codeimgString);
				startActivity(intent);
			}
		});
	}
	/**
	 * Created during activity construction on the main thread, so its messages run on the UI
	 * thread and may touch views directly.
	 */
	private	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				
				String json=(String) msg.obj;
				try {
					final JSONObject ob1=new JSONObject(json);
					// The QR code is read before the branch so both user types get it. If "detail"
					// or "qrcode" is missing, a JSONException skips the whole update.
					codeimgString=new JSONObject(ob1.getString("detail")).getString("qrcode");
					// A grpid of 1 selects the doctor fields. Any other value, such as 2, takes
					// the patient branch.
					if (ob1.getInt("grpid")==1) {

						final JSONObject ob=new JSONObject(ob1.getString("detail"));
						String diString=ob.getString("distid");
						clickName=ob.getString("name");
						// org.json getString throws on a missing key instead of returning null. So
						// only an empty name reaches the "未知" fallback, while a missing key aborts
						// the remaining updates.
						friendDetailName.setText(ob.getString("name")!=null&&ob.getString("name").length()>0?ob.getString("name"):"未知");
						friendDetailNameBig.setText(ob.getString("name")!=null&&ob.getString("name").length()>0?ob.getString("name"):"未知");
						friendDetailDiQu.setText(diString.trim().length()>0?diString:"未知");
						friendDetailYiYuan.setText(ob.getString("hosp")!=null&&ob.getString("hosp").length()>0?ob.getString("hosp"):"未知");
						// Shows the raw patnum text inside the sentence, for example "目前12位患者"
						// when patnum is 12.
						friendDetailSizePatient.setText("目前"+ob.getString("patnum")+"位患者");
						friendDetailMemo.setText(ob.getString("memo")!=null&&ob.getString("memo").length()>0?ob.getString("memo"):"未知");
						// The department label is taken from the separate "hospital" object, not
						// from "detail".
						final JSONObject h= new JSONObject(ob1.getString("hospital"));
						friendDetailKeshi.setText(h.getString("name")!=null&&h.getString("name").length()>0?h.getString("name"):"未知");
						// A sex value of 0 shows female. Every other value, including 2, shows
						// male.
						if (ob.getInt("sex")==0) {
							friendDetailXingbie.setText("女");
						}else {
							friendDetailXingbie.setText("男");
						}
						friendDetailShengri.setText(ob.getString("birthday")!=null?ob.getString("birthday"):"");
						friendDetailZhicheng.setText(ob.getString("title")!=null?ob.getString("title"):"");
						// The handler already runs on the main thread, so this runnable executes
						// immediately and the AsyncTask starts from the UI thread.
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
						
						
					}else {
						// The patient view reuses the same layout: labels are renamed and the
						// doctor-only rows are hidden.
						hospital_title.setText("患者信息");
						patientLayout.setVisibility(View.INVISIBLE);
						sendmsg_yiyuan.setText("病情");
						sendmsg_keshi.setText("特殊人群");
						sendmsg_name.setVisibility(View.GONE);
						sendmsg_useless.setVisibility(View.GONE);
						sendmsg_name_imageview.setVisibility(View.GONE);
						final JSONObject ob=new JSONObject(ob1.getString("detail"));
						clickName=ob.getString("name");
						friendDetailNameBig.setText(ob.getString("name")!=null?ob.getString("name"):"");
						friendDetailDiQu.setText(ob.getString("distid")!=null?ob.getString("distid"):"");
						friendDetailKeshi.setText(ob.getString("tsrq"));
						// Only diseaseType values 0 through 4 are mapped. A value such as 5 leaves
						// the field with the text it already had.
						if (ob.getInt("diseaseType")==0) {
							friendDetailYiYuan.setText("不知道");
						}else if (ob.getInt("diseaseType")==1) {
							friendDetailYiYuan.setText("HBV携带者");
						}else if (ob.getInt("diseaseType")==2) {
							friendDetailYiYuan.setText("慢性乙型肝炎");
						}else if (ob.getInt("diseaseType")==3) {
							friendDetailYiYuan.setText("乙型肝炎肝硬化");
						}else if (ob.getInt("diseaseType")==4) {
							friendDetailYiYuan.setText("隐匿性慢性乙型肝炎");
						}
						if (ob.getInt("sex")==0) {
							friendDetailXingbie.setText("女");
						}else {
							friendDetailXingbie.setText("男");
						}
						friendDetailShengri.setText(ob.getString("birthday")!=null?ob.getString("birthday"):"");
						// The avatar is loaded the same way as in the doctor branch. An exception
						// from a missing faceURL is only printed, so the image stays as set in the
						// layout.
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
		}
		
	};
	/**
	 * This no-argument overload only binds this screen's widgets. The calls inside resolve to
	 * Activity.findViewById(int) because they pass an id.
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
		hospital_title=(TextView) findViewById(R.id.hospital_title);
		patientLayout=(LinearLayout) findViewById(R.id.friendDetailSizePatientlayout);
		sendmsg_yiyuan=(TextView) findViewById(R.id.sendmsg_yiyuan);
		sendmsg_keshi=(TextView) findViewById(R.id.sendmsg_keshi);
		sendmsg_useless=(LinearLayout) findViewById(R.id.sendmsg_useless);
		sendmsg_name=(LinearLayout) findViewById(R.id.sendmsg_name);
		sendmsg_name_imageview=(ImageView) findViewById(R.id.sendmsg_name_imageview);
		code=(LinearLayout) findViewById(R.id.codeLayout);
	}
}
