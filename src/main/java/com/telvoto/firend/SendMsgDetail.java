/*
 * Shows the profile of the user whose phone number arrives in the "username" intent extra, and
 * lets the viewer send that user a friend request. onCreate binds the views, makes sure an
 * external "cache" folder exists for downloaded avatars, then fetches the profile on a worker
 * thread and posts the JSON to the handler. The handler fills the views one way for grpid 1 and
 * another way for every other group, and records the peer's id and QR-code value. addfellow needs
 * that id: it calls the add-friend endpoint and, on respid 0, sends an Easemob CMD message to the
 * peer's phone before closing the screen.
 */
package com.telvoto.firend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.telvoto.config.URLConfig;
import com.telvoto.individual.CodeActivity;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgDetail extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendmsgdetail);
		// Must run before setclick and before any handler message, because both use the view
		// fields it assigns.
		findViewById();
		cache=new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs(); // 创建文件夹
		}
		final String clickcont=getIntent().getStringExtra("username");
		System.out.println("手机号码："+clickcont);
		// Kept so addfellow can address the Easemob CMD message to this phone number.
		clickPhone=clickcont;
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				try {
					// The blocking HTTP GET runs on its own thread, and the result is handed to
					// the UI thread through the handler.
					String url=URLConfig.fellow_detail+"?phone="+clickcont;
					String total=MyService.HttpGet(url);
					System.out.println("发送消息详细页:"+url+" "+total);
					Message message=new Message();
					message.obj=total;
					// The handler acts only on what == 1.
					message.what=1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// A Toast must be shown on the UI thread, so the failure message is posted
					// back with runOnUiThread.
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
		setclick();
	}
	
	//返回功能
	public void back(View view){
		finish();
	}
	
	//添加好友
	public void addfellow(View view){
		final SharedPreferences sharedPreferences=getSharedPreferences("test", Context.MODE_PRIVATE);
		final String loginId=sharedPreferences.getString("loginId", "");
		// clickId stays null until the handler parses a detail response, so a tap before the fetch
		// finishes, or after it fails, only shows the failure toast.
		if (clickId==null) {//详细信息未取到时没有对方的id
			Toast.makeText(getApplicationContext(), "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// loginId defaults to an empty string when none is stored, and the request is
					// still sent with it.
					String url=URLConfig.addfellow+"?id="+loginId+"&addid="+clickId;
					String total=MyService.HttpGet(url);
					System.out.println("发送添加好友请求:"+url+" "+total);
					final JSONObject object=new JSONObject(total);
					// respid 0 takes the success path; any other value shows the server's respmsg
					// and keeps the screen open.
					if (object.getInt("respid")==0) {
						//后代码用来给对方发送添加为好友命令
						// 定义用于发送cmd消息的EMMessage，这里以透传消息为例
						EMMessage cmdMsg = EMMessage
								.createSendMessage(EMMessage.Type.CMD);

						// 单聊
						cmdMsg.setChatType(EMMessage.ChatType.Chat);
						// 透传消息的消息体是CmdMessageBody
						CmdMessageBody cmdBody = new CmdMessageBody(
								"android.intent.action.CALL");
						// 设置发送人
						cmdMsg.setFrom(sharedPreferences.getString("username", ""));
						System.out.println(sharedPreferences.getString("nick", ""));
						// 设置消息接收方
						cmdMsg.setReceipt(clickPhone);
						cmdMsg.setAttribute("MyName", sharedPreferences.getString("nick", ""));
						cmdMsg.setAttribute("cont", sharedPreferences.getString("nick", "")+"想添加你为好友");
						// 添加消息体
						cmdMsg.addBody(cmdBody);
						// Runs on the worker thread. If sending throws, the outer catch shows the
						// generic failure toast even though the server has already returned respid
						// 0.
						EMChatManager.getInstance().sendMessage(cmdMsg);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// finish follows the toast inside the same try, so if "msg" is
									// missing the activity stays open.
									Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();									
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							@Override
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
					// Also reached when the response is not valid JSON or lacks respid.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();									
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Download folder that onCreate creates under external storage and that AsyncImageTask passes
	 * to MyService.getImage.
	 */
	private File cache;// 把文件存储在这里
	/**
	 * A new task is created for each call because an AsyncTask instance can be executed only once.
	 */
	private void asyncImageLoad(ImageView imageView, final String path) {
		AsyncImageTask asyncImageTask = new AsyncImageTask(imageView);
		asyncImageTask.execute(path);
	}

	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri uri;
			try {
				// params[0] is the image path. Any exception turns into a null Uri instead of
				// crashing the task.
				uri = MyService.getImage(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
				uri = null;
			}
			return uri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			// A null result leaves the ImageView showing whatever it already had.
			if (result != null && imageView != null) {
				this.imageView.setImageURI(result);
			}
		}
	}
	
	//进行点击事件
	private void setclick(){
		// codeimgString is set only by the handler, so tapping before the profile loads passes a
		// null "codeimg" extra.
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SendMsgDetail.this,CodeActivity.class);
				intent.putExtra("codeimg", codeimgString);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * This overload takes no arguments, so the calls inside it resolve to
	 * Activity.findViewById(int).
	 */
	private void findViewById(){
		friendDetailTouXiang=(ImageView) findViewById(R.id.friendDetailTouXiang);
		friendDetailName=(TextView) findViewById(R.id.friendDetailName);
		friendDetailDiQu=(TextView) findViewById(R.id.friendDetailDiQu);
		friendDetailYiYuan=(TextView) findViewById(R.id.friendDetailYiYuan);
		friendDetailSizePatient=(TextView) findViewById(R.id.friendDetailSizePatient);
		friendDetailMemo=(TextView) findViewById(R.id.friendDetailMemo);
		friendDetailXingbie=(TextView) findViewById(R.id.friendDetailXingbie);
		friendDetailShengri=(TextView) findViewById(R.id.friendDetailShengri);
		friendDetailKeshi=(TextView) findViewById(R.id.friendDetailKeshi);
		friendDetailZhicheng=(TextView) findViewById(R.id.friendDetailZhicheng);
		friendDetailNameBig=(TextView) findViewById(R.id.friendDetailNameBig);
		hospital_title=(TextView) findViewById(R.id.hospital_title);
		patientLayout=(LinearLayout) findViewById(R.id.friendDetailSizePatientlayout);
		
		sendmsg_yiyuan=(TextView) findViewById(R.id.sendmsg_yiyuan);
		sendmsg_keshi=(TextView) findViewById(R.id.sendmsg_keshi);
		sendmsg_useless=(LinearLayout) findViewById(R.id.sendmsg_useless);
		sendmsg_name=(LinearLayout) findViewById(R.id.sendmsg_name);
		sendmsg_name_imageview=(ImageView) findViewById(R.id.sendmsg_name_imageview);
		code=(LinearLayout) findViewById(R.id.codeLayout);
	}
	
	/**
	 * clickId comes from the profile's detail.id in the handler; clickPhone is copied from the
	 * intent in onCreate.
	 */
	private String clickId,clickPhone;
	
	private String codeimgString;
	
	private TextView friendDetailName,friendDetailDiQu,friendDetailYiYuan,friendDetailSizePatient,friendDetailMemo,friendDetailXingbie,friendDetailShengri,friendDetailKeshi,friendDetailZhicheng,friendDetailNameBig,hospital_title,sendmsg_yiyuan,sendmsg_keshi;
	
	private LinearLayout patientLayout,sendmsg_useless,sendmsg_name,code;
	
	private ImageView friendDetailTouXiang,sendmsg_name_imageview;
	
	/**
	 * Created without a Looper argument while the activity is constructed, so handleMessage runs
	 * on the main thread and may update views directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				String json=(String) msg.obj;
				try {
					JSONObject object=new JSONObject(json);
					// Read before the grpid branch, so both layouts can add the friend. A missing
					// "detail" or "id" throws JSONException and skips the whole update.
					clickId=new JSONObject(object.getString("detail")).getString("id");
					// grpid 1 fills the doctor-style fields (hospital, patient count, title); any
					// other value relabels the screen for a patient profile.
					if (object.getInt("grpid")==1) {
						JSONObject ob=new JSONObject(object.getString("detail"));
						String diString=ob.getString("distid");
						//设置名字
						friendDetailName.setText((ob.getString("name")!=null&&ob.getString("name").length()>0)?ob.getString("name"):"未知");
						//设置大名字
						friendDetailNameBig.setText((ob.getString("name")!=null&&ob.getString("name").length()>0)?ob.getString("name"):"未知");
						//设置地区
						friendDetailDiQu.setText(diString.trim().length()>0?diString:"未知");
						//设置医院
						friendDetailYiYuan.setText((ob.getString("hosp")!=null&&ob.getString("hosp").length()>0)?ob.getString("hosp"):"未知");
						//设定患者人数
						friendDetailSizePatient.setText("目前"+ob.getString("patnum")+"位患者");
						//设置简介
						friendDetailMemo.setText((ob.getString("memo")!=null&&ob.getString("memo").length()>0)?ob.getString("memo"):"未知");
						codeimgString=ob.getString("qrcode");
						// The name of the separate "hospital" object goes into the department
						// view.
						JSONObject h=new JSONObject(object.getString("hospital"));
						//设置科室
						friendDetailKeshi.setText((h.getString("name")!=null&&h.getString("name").length()>0)?h.getString("name"):"未知");
						//设定性别
						if (ob.getInt("sex")==0) {
							friendDetailXingbie.setText("女");
						}else {
							friendDetailXingbie.setText("男");
						}
						//设定生日
						friendDetailShengri.setText((ob.getString("birthday")!=null&&ob.getString("birthday").length()>0)?ob.getString("birthday"):"未知");
						//设定职称
						friendDetailZhicheng.setText((ob.getString("title")!=null&&ob.getString("title").length()>0)?ob.getString("title"):"未知");
						//设定头像
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {									
									asyncImageLoad(friendDetailTouXiang,ob.getString("faceURL"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}else {
						// Patient profiles retitle the screen, hide the patient-count row and hide
						// the name row and its icon.
						hospital_title.setText("患者信息");
						patientLayout.setVisibility(View.INVISIBLE);;
						sendmsg_yiyuan.setText("病情");
						sendmsg_keshi.setText("特殊人群");
						sendmsg_name.setVisibility(View.GONE);
						sendmsg_useless.setVisibility(View.GONE);
						sendmsg_name_imageview.setVisibility(View.GONE);
						JSONObject ob=new JSONObject(object.getString("detail"));
						//设置名字
						friendDetailNameBig.setText(ob.getString("name"));
						//设置地区
						friendDetailDiQu.setText(ob.getString("distid"));
						//设置特殊人群
						friendDetailKeshi.setText(ob.getString("tsrq"));
						codeimgString=ob.getString("qrcode");
						// Codes 0 to 4 map to fixed labels; any other code leaves the view with
						// its layout text.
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
						//设定性别
						if (ob.getInt("sex")==0) {
							friendDetailXingbie.setText("女");
						}else {
							friendDetailXingbie.setText("男");
						}
						//设定生日
						friendDetailShengri.setText(ob.getString("birthday"));
						//设定头像
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {									
									asyncImageLoad(friendDetailTouXiang,ob.getString("faceURL"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					// Views filled before the failing key keep their new values, and the rest keep
					// their layout defaults.
					e.printStackTrace();
				}
			}
		}
	};
}
