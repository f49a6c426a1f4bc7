/*
 * Shows one contact's profile and lets the user send them a friend request. onCreate splits the
 * "clickId" extra into an id and a phone, then fetches the profile on a worker thread and posts
 * the raw reply to handler. handler, running on the main thread, parses the reply into the text
 * views, stores the QR-code string and starts AsyncImageTask to download the avatar into the cache
 * directory. addfellow calls the add-friend URL and, when the server accepts it, sends a chat
 * command message to the stored phone. Tapping the code layout opens CodeActivity with whatever
 * QR-code string has arrived so far.
 */
package com.telvoto.firend;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class FellowDetail extends Activity {
    /**
     * Folder on external storage where AsyncImageTask saves downloaded avatars; onCreate creates
     * it if it is missing.
     */
    private File cache;
    private LinearLayout code;
	private String clickId;
	private ProgressDialog pd;
	private ImageView friendDetailTouXiang;
	private TextView friendDetailNameBig;
	private TextView friendDetailName;
	private TextView friendDetailDiQu;
	private TextView friendDetailYiYuan;
	private TextView friendDetailSizePatient;
	private TextView  friendDetailMemo,friendDetailShengri;
	private TextView friendDetailZhicheng,friendDetailXingbie,friendDetailKeshi;
	private String clickPhone;
	/**
	 * Stays null until a profile reply parses up to its "qrcode" field, so an early tap on the
	 * code layout passes null to CodeActivity.
	 */
	private String codeimgString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fellowdetail);
		pd=new ProgressDialog(this);
		findViewById();
		Bundle extras = getIntent().getExtras();
		String clickcont = extras.getString("clickId");
		// The extra is expected to look like "id-phone": "42-abc" gives clickId "42" and
		// clickPhone "abc". With no "-" in it, index 1 throws, and any parts after a second "-"
		// are dropped.
		this.clickId = clickcont.split("-")[0];
		this.clickPhone = clickcont.split("-")[1];
		// The HTTP call runs off the main thread. A reply goes to handler as what 1 carrying the
		// raw string, and any exception goes as what 500.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String url = URLConfig.fellow_detail+"?id="+clickId;
					String string = MyService.HttpGet(url);
					System.out.println("医生详细信息:"+url+" "+string);
					Message message=new Message();
					message.obj=string;
					message.what=1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(500);
				}
			}
		};
		new Thread(runnable).start();
 		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		setclick();
	}

	/**
	 * Built as a field on the main thread, so handleMessage runs on the UI thread and may touch
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				String infoStr = (String) msg.obj;;
				try {
					// The reply must hold "detail" and "hospital" as JSON strings. A missing key
					// throws JSONException, which skips every field after it, so some views keep
					// their layout text.
					JSONObject object=new JSONObject(infoStr);
					final JSONObject ob=new JSONObject(object.getString("detail"));
					friendDetailName.setText(ob.getString("name")!=null?ob.getString("name"):"");
					friendDetailNameBig.setText(ob.getString("name").isEmpty()?"":ob.getString("name"));
					friendDetailDiQu.setText(ob.getString("distid").isEmpty()?"":ob.getString("distid"));
					friendDetailYiYuan.setText(ob.getString("hosp").isEmpty()?"":ob.getString("hosp"));
					// An empty patient count shows as 0, so "" becomes "目前0位患者".
					friendDetailSizePatient.setText("目前"+(ob.getString("patnum").isEmpty()?"0":ob.getString("patnum"))+"位患者");
					friendDetailMemo.setText(ob.getString("memo").isEmpty()?"":ob.getString("memo"));
					codeimgString=ob.getString("qrcode").toString();
					// The department view takes the "name" of the separate hospital object, not a
					// field from detail.
					JSONObject h=new JSONObject(object.getString("hospital"));
					friendDetailKeshi.setText(h.getString("name").isEmpty()?"":h.getString("name"));
					// Only 0 gives the female label; every other number, 2 included, shows male.
					if (ob.getInt("sex")==0) {
						friendDetailXingbie.setText("女");
					}else {
						friendDetailXingbie.setText("男");
					}
					friendDetailShengri.setText(ob.getString("birthday").isEmpty()?"":ob.getString("birthday"));
					friendDetailZhicheng.setText(ob.getString("title").isEmpty()?"":ob.getString("title"));
					// Already on the UI thread here, so runOnUiThread runs this at once. The
					// download itself then runs in the background through AsyncImageTask.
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
				} catch (JSONException e) {e.printStackTrace();}
			}else if (msg.what == 500) {
				Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Shows the progress dialog, then sends loginId from the "test" preferences (empty if unset)
	 * and clickId to the add-friend URL on a worker thread.
	 */
	public void addfellow(View v){
		MyService.MyProgressDialog(pd);
		final SharedPreferences sp = FellowDetail.this.getSharedPreferences("test", MODE_PRIVATE);
		final String loginId = sp.getString("loginId", "");
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = URLConfig.addfellow+"?id="+loginId+"&addid="+clickId;
					String string = MyService.HttpGet(url);
					System.out.println("发送添加好友请求:"+url+" "+string);
					final JSONObject object= new JSONObject(string);
					// respid 0 means the server accepted the request. Only then is the CMD message
					// sent to clickPhone, carrying the sender nick and is=1, after which the
					// screen closes.
					if (object.getInt("respid")==0) {
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						cmdMsg.setChatType(EMMessage.ChatType.Chat);
						CmdMessageBody cmdBody=new CmdMessageBody("android.intent.action.CALL");
						cmdMsg.setFrom(sp.getString("username", ""));
						System.out.println(sp.getString("nick", ""));
						cmdMsg.setReceipt(clickPhone);
						cmdMsg.setAttribute("MyName", sp.getString("nick", ""));
						cmdMsg.setAttribute("cont", sp.getString("nick", "")+":想添加你为好友");
						cmdMsg.setAttribute("is", 1);
						cmdMsg.addBody(cmdBody);
						// 发送消息
						EMChatManager.getInstance().sendMessage(cmdMsg);
						FellowDetail.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									pd.dismiss();
									// The success toast reads "msg", but the rejection branch
									// below reads "respmsg".
									Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						});
					}else {
						FellowDetail.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									pd.dismiss();
									Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						});
					}
				} catch (Exception e) {
					// Network, parse or send failures all end here with a generic retry toast. The
					// dialog is dismissed on every path.
					e.printStackTrace();
					FellowDetail.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	private void asyncImageLoad(ImageView img, String url) {
		AsyncImageTask task = new AsyncImageTask(img);
		task.execute(url);
	}
	/**
	 * Calls MyService.getImage to save the image from the given URL into cache and get back a Uri.
	 * A failed download returns null, and the ImageView keeps its current image.
	 */
	private  final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		protected Uri doInBackground(String... params) {
			try {
				return MyService.getImage(params[0],cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Uri result) {
			if (result != null && imageView != null) {
				imageView.setImageURI(result);
			}
		}
	}
	/**
	 * Passes codeimgString as it is at tap time, not at the time the listener was set.
	 */
	private void setclick() {
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FellowDetail.this, CodeActivity.class);
				intent.putExtra("codeimg", codeimgString);
				startActivity(intent);		
			}
		});
	}

	/**
	 * Binds all view fields, including the code layout. onCreate calls it before handler or
	 * setclick can use them.
	 */
	private void findViewById(){
		friendDetailTouXiang=(ImageView) findViewById(R.id.friendDetailTouXiang);
		friendDetailName = (TextView) findViewById(R.id.friendDetailName);
		friendDetailDiQu = (TextView) findViewById(R.id.friendDetailDiQu);
		friendDetailYiYuan = (TextView) findViewById(R.id.friendDetailYiYuan);
		friendDetailSizePatient = (TextView) findViewById(R.id.friendDetailSizePatient);
		friendDetailMemo= (TextView) findViewById(R.id.friendDetailMemo);
		friendDetailXingbie = (TextView) findViewById(R.id.friendDetailXingbie);
		friendDetailShengri= (TextView) findViewById(R.id.friendDetailShengri);
		friendDetailKeshi= (TextView) findViewById(R.id.friendDetailKeshi);
		friendDetailZhicheng= (TextView) findViewById(R.id.friendDetailZhicheng);
		friendDetailNameBig = (TextView) findViewById(R.id.friendDetailNameBig);
		code = (LinearLayout)findViewById(R.id.codeLayout);
	}
}
