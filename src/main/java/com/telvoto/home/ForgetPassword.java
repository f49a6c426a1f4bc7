/*
 * Lets a user reset a forgotten password by phone. sendCode checks the phone number and asks the
 * server for a verification code on a worker thread. On success it starts a one-second Timer whose
 * ticks drive a 60-second resend countdown through the handler. submit checks the phone, the
 * four-character code and a matching password of at least eight characters, sends them to the
 * reset endpoint, and opens the login screen when respid is 0. Worker threads report back through
 * runOnUiThread or by posting codes to handler, and the shared timer field lets the handler cancel
 * the countdown.
 */
package com.telvoto.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.LoginActivity;
import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPassword extends Activity {
	private EditText phone, yzm, newpass,confirm_pwd;
	private Button buttonyzm;
	/**
	 * Created by each successful sendCode and cancelled by the handler's final branch; it is null
	 * until a code has been sent.
	 */
	Timer timer;
	/**
	 * Bound to the thread that created the activity, so button and toast updates posted from the
	 * timer and worker threads run on the UI thread. what values 1 to 60 are countdown seconds;
	 * the fixed status codes are all above 60, so they never collide with a tick.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 211){
				new AlertDialog.Builder(ForgetPassword.this).setMessage("短信已发送")
				.setNegativeButton("确定",null).show();
			}else if(msg.what ==180){
				Toast.makeText(getApplicationContext(),"请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 190){
				Toast.makeText(getApplicationContext(),"内容不能为空", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 200){
				Toast.makeText(getApplicationContext(),"验证码错误", Toast.LENGTH_SHORT).show();
			}else if(msg.what==220){
				Toast.makeText(getApplicationContext(),"操作成功，请重新登录", Toast.LENGTH_SHORT).show();
			}else if(msg.what==210){
				Toast.makeText(getApplicationContext(),"手机号码输入错误", Toast.LENGTH_SHORT).show();
			}else if (msg.what > 0 && msg.what <= 60) {
				// countdown tick: seconds left before the code can be resent
				buttonyzm.setText(msg.what + "s后重发");		
			    buttonyzm.setBackgroundResource(R.drawable.sendyzm_wait);
				buttonyzm.setTextColor(Color.rgb(255, 255, 255));
				buttonyzm.setClickable(false);
			}else {
				// Reached when the tick value drops to 0. With countdown starting at 60, ticks 60
				// down to 1 take the branch above, and the 61st tick, about 60 seconds after
				// sending, stops the timer and restores the send button.
				timer.cancel();
				buttonyzm.setText("获取验证码");
			    buttonyzm.setBackgroundResource(R.drawable.sendyzm);
			    buttonyzm.setTextColor(Color.rgb(67, 145, 212));
				buttonyzm.setClickable(true);
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword);
		// Must come after setContentView, otherwise the view lookups return null.
		findViewById();
		
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, meaning child views did not consume them, dismiss the
		// soft keyboard of the focused field; with no focused view the default handling applies.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return super.onTouchEvent(event);
		}
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Overloads Activity.findViewById(int) with a no-argument version that binds the fields used
	 * by sendCode, submit and the handler.
	 */
	public void findViewById() {
		phone = (EditText) findViewById(R.id.phone);
		yzm = (EditText) findViewById(R.id.yzm);
		newpass = (EditText) findViewById(R.id.newpass);
		buttonyzm = (Button) findViewById(R.id.buttonyzm);
		confirm_pwd=(EditText)findViewById(R.id.confirm_pwd);
	}

	public void sendCode(View v) {
		final String username = phone.getText().toString().trim();
		
		// Only emptiness is checked here; the 11-character length check runs inside the worker
		// thread and reports failure by posting code 180.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT)
					.show();
			phone.requestFocus();
			return;
		} 
	    final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("发送中...");
		pd.show();		
		// Network work runs off the UI thread; each path below dismisses the progress dialog.
		new Thread(new Runnable() {
			public void run() {
				try {
					if(username.length()==11){
						// The phone is appended as typed, without encoding, and grip is always 2
						// for this request.
						String url = URLConfig.get_code_forgetpass+"?phone="+username+"&grip=" + 2;
						String ret = MyService.HttpGet(url);
						System.out.println("忘记密码:"+url+" "+ret);
						final JSONObject object = new JSONObject(ret);
						// respid 0 means the code was sent; in both cases the server's respmsg is
						// shown to the user.
						if (object.getInt("respid") == 0) {
							pd.dismiss();
							runOnUiThread(new Runnable() {
								
								public void run() {
									try {
										Toast.makeText(getApplicationContext(),
												object.getString("respmsg"), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});			
						timer = new Timer();
						// Fires immediately, then every 1000 ms; the post-decrement sends 60
						// first, then 59, and so on, each as a handler message.
						timer.schedule(new TimerTask() {
							int countdown = 60;
							public void run() {
								Message message = new Message();
								message.what = countdown--;
								handler.sendMessage(message);
							}
						}, 0, 1000);
						} else {
							pd.dismiss();
							runOnUiThread(new Runnable() {
								
								public void run() {
									try {
										Toast.makeText(getApplicationContext(),
												object.getString("respmsg"), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});					
						}			
				} else {
					pd.dismiss();
					handler.sendEmptyMessage(180);
				}
				} catch (Exception e) {			
					// Covers network failures and a response that is not valid JSON or lacks
					// respid.
					e.printStackTrace();
					pd.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			    
			}
		}).start();
	}
	public void submit(View v) {
		// Unlike sendCode, the phone is not trimmed here, so surrounding spaces count toward the
		// 11-character check.
		final String username = phone.getText().toString();
		final String yz = yzm.getText().toString();
		final String newpas = newpass.getText().toString();
		final String conf_pwd=confirm_pwd.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT)
					.show();
			phone.requestFocus();
		} else {
			if(username.length() == 11){
				if(TextUtils.isEmpty(yz)){
					Toast.makeText(getApplicationContext(), "验证码不可为空", Toast.LENGTH_SHORT).show();
					yzm.requestFocus();
				}else if(yz.length() != 4){
					// The code must be exactly four characters long.
					Toast.makeText(getApplicationContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					yzm.requestFocus();
				}else if(TextUtils.isEmpty(newpas)||newpas.length()<=7){
					// Passwords need at least 8 characters, so a length of 7 is rejected by the <=
					// 7 test.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT)
					.show();
					newpass.requestFocus();
				}else if(!newpas.equals(conf_pwd)||conf_pwd.length()<=7){				
						Toast.makeText(this, getResources().getString(R.string.Two_input_password),
								 Toast.LENGTH_SHORT).show();
						confirm_pwd.requestFocus();
				}else{
					final ProgressDialog pd=new ProgressDialog(this);
					pd.setMessage("访问中...");
					pd.show();
					Runnable runnable = new Runnable() {
		                public void run() {
		                	try {
		                        // Only the password is URL-encoded, since it may hold characters
		                        // that would break the query string; the phone and code are sent
		                        // as typed.
		                        String url = URLConfig.forget_password+"?phone="+username+"&pass=" +URLEncoder.encode(newpas, "UTF-8")
		                        		   +"&cont=" +yz;
		                        String ret=MyService.HttpGet(url);
		                        System.out.println("找回密码:"+ret);
		                        final JSONObject object=new JSONObject(ret);
		                        // Comparing respid through toString accepts it as either a JSON
		                        // number or a string.
		                        if(object.get("respid").toString().equals("0")){
		                        	pd.dismiss();
		                        	// On success the login screen is opened; this activity is not
		                        	// finished here, so it stays on the back stack.
		                        	startActivity(new Intent(ForgetPassword.this,LoginActivity.class));
		                        }else{
		                        	pd.dismiss();
		                        	runOnUiThread(new Runnable() {
										
										public void run() {
											try {
												Toast.makeText(getApplicationContext(),
														object.getString("respmsg"), Toast.LENGTH_SHORT).show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});	
		                        }
		        			} catch (Exception e) {			
		        				// Any failure, including an unparseable response, ends with a
		        				// generic retry message.
		        				e.printStackTrace();
		        				pd.dismiss();
		        				runOnUiThread(new Runnable() {
		        					public void run() {
		        						Toast.makeText(getApplicationContext(), "找回密码失败，请稍后重试", Toast.LENGTH_SHORT).show();
		        					}
		        				});
		        			}
		                }
		            };
		            new Thread(runnable).start();
				}
				
			}else{
				Toast.makeText(getApplicationContext(),"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				phone.requestFocus();
			}
		}
	}

}
