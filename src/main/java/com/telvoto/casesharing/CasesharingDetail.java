/*
 * Shows one shared case, whose title, author, date and body arrive as JSON in the "clickStr"
 * intent extra, together with its like count, reply count and reply list fetched from the server.
 * onCreate binds the views, fills the static text, starts the detail fetch and wires the like,
 * reply-submit and back controls. Network work runs on plain threads and hands every view change
 * back through runOnUiThread. Reply rows are built in code by addview and separated by addDashed
 * inside reply_listlayout. The user id is read from the "test" SharedPreferences on each request,
 * and avatars load through AsyncImageTask into a cache folder.
 */
package com.telvoto.casesharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoto.adapter.CircleImageView;
import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CasesharingDetail extends Activity {
	/**
	 * laud_text always holds "赞 N"; setlaud parses N back out of this label to adjust the count
	 * locally.
	 */
	private TextView title,author,time,cont,reply,laud_text;
	private ImageView backs,laud_img;
	private LinearLayout reply_listlayout,laud_layout;
	/**
	 * Case id taken from the intent JSON and sent as sid in every request; it stays null if that
	 * JSON fails to parse, and string concatenation then sends "null".
	 */
	private String id;
	private Button sumit;
	private File cache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.casesharingdetail);
		findViewById();
		// settext must run before getLaudAndReply and before any click, because it is what sets
		// id.
		settext();
		getLaudAndReply();
		setlaud();
		sumit();
		back();
		
		// cache is assigned after the fetch thread starts, but addview only runs from runnables
		// posted to the UI thread, and these execute after onCreate returns, so cache is set by
		// then.
		cache = new File(Environment.getExternalStorageDirectory(), "cache"); 
    	if(!cache.exists()){
    		cache.mkdirs();
    	}
	}
	
	
	/**
	 * Posts a reply on a worker thread, and on success clears the input and the reply list and
	 * rebuilds the list through cx.
	 */
	private void sumit() {
		 sumit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					public void run() {
						try {
							final EditText editText=(EditText) findViewById(R.id.editText1);
							// Text that is empty or only whitespace is rejected with a toast, and
							// nothing is sent.
							if(editText.getText().toString()!=null&&!editText.getText().toString().trim().equals("")){
								SharedPreferences pres=getSharedPreferences("test", Context.MODE_PRIVATE);
								String loginId = pres.getString("loginId", "");
								
								
								// Only the reply text is URL-encoded as UTF-8, so spaces and
								// non-ASCII characters survive the query string; id and loginId
								// are appended as they are.
								String url=URLConfig.reply+"?sid="+id+"&uid="+loginId+"&cont="+URLEncoder.encode(editText.getText().toString(),"UTF-8");
								String result = MyService.HttpGet(url);
								JSONObject o = new JSONObject(result);
								// respid 0 is the server's success code; any other value shows the
								// failure toast and leaves the input untouched.
								if(o.getInt("respid")==0){
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(),"回复成功！",Toast.LENGTH_SHORT).show();
											editText.setText(null);
											reply_listlayout.removeAllViews();
											
										}
									});
									// cx runs on this worker thread and posts its own UI runnable
									// after the clearing one, so the queue empties the list before
									// the fresh rows are added.
									cx();
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(),"回复失败，请稍候再试！",Toast.LENGTH_SHORT).show();
										}
									});
								}
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(CasesharingDetail.this, "回复内容不可为空", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),"评论失败，请稍后重试",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
		
	}

	/**
	 * Refetches the case detail on the calling thread and redraws the like state, the counts and
	 * every reply row. Unlike getLaudAndReply it has no isNull checks, so a missing field throws
	 * and shows the failure toast.
	 */
	private void cx(){
		try {
			SharedPreferences pres=getSharedPreferences("test", Context.MODE_PRIVATE);
			String loginId = pres.getString("loginId", "");
			String url=URLConfig.case_detail+"?sid="+id+"&uid="+loginId;
			String result = MyService.HttpGet(url);
			System.out.println("评论重新刷新:"+url+" "+result);
			JSONObject object=new JSONObject(result);
			final String strlaud=object.getString("laudCount");
			final String strreply=object.getString("replyCount");
			final int is=object.getInt("is");
			final JSONArray array=new JSONArray(object.getString("msg"));
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// is equal to 1 means the current user has already liked the case, which
					// selects the filled icon.
					if(is==1){
						laud_img.setBackgroundResource(R.drawable.case_11);
					}else{
						laud_img.setBackgroundResource(R.drawable.case2);
					}
					laud_text.setText("赞 "+strlaud);
					reply.setText("回复 "+strreply);
					
					try {
					for(int i=0;i<array.length();i++){
							JSONObject o = array.getJSONObject(i);
	  						// Keeps the first 19 characters of the send time; a shorter value
	  						// throws, which stops the loop while the rows already added stay.
	  						addview(o.getString("Reply_faceURL"),o.getString("Reply_name"),o.getString("Reply_sendtime").substring(0, 19),o.getString("Reply_cont"));
							addDashed();
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Tapping the like area toggles the like on the server and then updates the icon and count
	 * locally, without refetching.
	 */
	private void setlaud() {
		laud_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					public void run() {
						try {
							SharedPreferences pres=getSharedPreferences("test", Context.MODE_PRIVATE);
							String loginId = pres.getString("loginId", "");
							String url=URLConfig.case_laud+"?sid="+id+"&uid="+loginId;
							String result = MyService.HttpGet(url);
							final JSONObject object = new JSONObject(result);
							if(object.getInt("respid")==0){
								// The respmsg "已赞" means the case is now liked, so the count goes
								// up; any other message with respid 0 is taken as an unlike, so it
								// goes down.
								if(object.getString("respmsg").equals("已赞")){
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												laud_img.setBackgroundResource(R.drawable.case_11);
												// For example "赞 5" splits into ["赞","5"] and
												// becomes "赞 6". If the label has no number yet, the
												// parse throws after the icon has changed, so the
												// count and the toast are skipped.
												String[] spl=laud_text.getText().toString().split(" ");
												laud_text.setText("赞 "+ (Integer.parseInt(spl[1]+"") + 1));
												Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
											try {
											laud_img.setBackgroundResource(R.drawable.case2);
											String[] splstr=laud_text.getText().toString().split(" ");
											laud_text.setText("赞 "+ (Integer.parseInt(splstr[1]+"") - 1));
											Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
										
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
							else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "网络不给力，请稍候再赞！", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}catch(Exception e){
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(CasesharingDetail.this, "网络不给力，请稍候再试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			} 
		});
	}

	/**
	 * Initial load of the like state, counts and replies. If laudCount is missing or null, nothing
	 * is updated and no toast appears.
	 */
	private void getLaudAndReply() {
		new Thread(new Runnable() {
			public void run() {
				try {
					SharedPreferences pres=getSharedPreferences("test", Context.MODE_PRIVATE);
					String loginId = pres.getString("loginId", "");
					
					String url = URLConfig.case_detail+"?sid="+id+"&uid="+loginId;
					String result = MyService.HttpGet(url);
					System.out.println("案例分享详细:"+url+" "+result);
					final JSONObject object=new JSONObject(result);
					if(!object.isNull("laudCount")){
						final String strlaud=object.getString("laudCount");
						final String strreply=object.getString("replyCount");
						final int is=object.getInt("is");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(is==1){
									laud_img.setBackgroundResource(R.drawable.case_11);
								}else{
									laud_img.setBackgroundResource(R.drawable.case2);
								}
								laud_text.setText("赞 "+strlaud);
								reply.setText("回复 "+strreply);
							}
						});
					
						// The reply list arrives as a JSON string in msg, not as a nested array,
						// so it is parsed a second time.
						if(!object.isNull("msg")){
	  						runOnUiThread(new Runnable() {
	  							public void run() {
	  								try {  									
	  									JSONArray array=new JSONArray(object.getString("msg"));
											for(int i=0;i<array.length();i++){
												JSONObject o = array.getJSONObject(i);
		  										addview(o.getString("Reply_faceURL"),o.getString("Reply_name"),o.getString("Reply_sendtime").substring(0, 19),o.getString("Reply_cont"));
												addDashed();
										 }
										
									} catch (Exception e) {
										e.printStackTrace();
									}
	  							}
	  						});
	  					}
					}	
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	
	
	
	private void back() {
		backs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// overridePendingTransition applies to this finish only when called right after
				// it, giving the custom slide-out.
				CasesharingDetail.this.finish();
				overridePendingTransition(R.anim.huaru1,R.anim.huachu1);

			}
		});
	}
	
	/**
	 * Fills the header views from the intent JSON; the date shows only the first 11 characters of
	 * sendtime.
	 */
	private void settext() {
		String clickStr = getIntent().getStringExtra("clickStr");
		try {
			JSONObject object=new JSONObject(clickStr);
			id=object.getString("id");
			title.setText(object.getString("title"));
			author.setText(object.getString("author"));
			time.setText(object.getString("sendtime").substring(0, 11));
			cont.setText(object.getString("cont"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one reply block: a horizontal header holding a 105x105 px avatar, the name and the
	 * right-aligned time, above the reply text. name1 and time1 share p with weight 1, so they
	 * split the width left beside the avatar. All sizes and margins are raw pixels.
	 */
	private void addview(String faceURL,String name,String time,String cont) {
		LinearLayout ll=new LinearLayout(this),yy=new LinearLayout(this),all=new LinearLayout(this);
		LinearLayout.LayoutParams img=new LinearLayout.LayoutParams(105, 105, 0);
		img.setMargins(40, 0, 0, 0);
		LinearLayout.LayoutParams contLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		contLayout.setMargins(40, 0, 0, 0);
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60, 1);
		CircleImageView faceURLimage=new CircleImageView(this);
					faceURLimage.setLayoutParams(img);
					faceURLimage.setPadding(40, 0, 0, 0);
					asyncImageLoad(faceURLimage,faceURL);
		TextView name1=new TextView(this);
					name1.setText(name);
					name1.setLayoutParams(p);
					name1.setGravity(Gravity.CENTER_VERTICAL);
					name1.setPadding(5, 26, 0, 0);
					name1.setTextColor(Color.rgb(253, 85, 85));
		TextView time1=new TextView(this);
					time1.setText(time);
					time1.setLayoutParams(p);
					time1.setGravity(Gravity.RIGHT);
					time1.setPadding(0, 26, 45, 0);
					time1.setTextColor(Color.rgb(204, 204, 204));
		TextView cont1=new TextView(this);
					cont1.setText(cont);
					cont1.setLayoutParams(contLayout);
					cont1.setGravity(Gravity.CENTER_VERTICAL);
					cont1.setPadding(40, 5, 0, 0);
					cont1.setTextColor(Color.rgb(112, 112, 112));
					
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(faceURLimage);
		ll.addView(name1);
		ll.addView(time1);
		yy.setOrientation(LinearLayout.VERTICAL);
		yy.addView(cont1);
		all.setOrientation(LinearLayout.VERTICAL);
		all.addView(ll);
		all.addView(yy);
		reply_listlayout.addView(all);
    }
	
	/**
	 * Appends a full-width, 3 px tall dashed divider with 40 px side margins after each reply
	 * block.
	 */
	private void addDashed() {
		LinearLayout ll=new LinearLayout(this);
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
		p.setMargins(40, 0, 40, 0);
		TextView txt=new TextView(this);
		txt.setLayoutParams(p);
		txt.setBackgroundResource(R.drawable.dashed_img);
		txt.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		ll.addView(txt);
		reply_listlayout.addView(ll);
	}
	

	/**
	 * This no-argument overload binds every field, so it must run after setContentView has
	 * inflated the layout.
	 */
	private void findViewById() {
		title=(TextView) findViewById(R.id.cases_detail_title);
		author=(TextView) findViewById(R.id.cases_detail_author);
		time=(TextView) findViewById(R.id.cases_detail_time);
		cont=(TextView) findViewById(R.id.cases_detail_cont);
		laud_text=(TextView) findViewById(R.id.cases_detail_laud);
			laud_img=(ImageView) findViewById(R.id.zanImg);
			laud_layout=(LinearLayout) findViewById(R.id.laud_layout);
		reply=(TextView) findViewById(R.id.cases_detail_reply);
		reply_listlayout=(LinearLayout) findViewById(R.id.reply_listlayout);
		backs=(ImageView) findViewById(R.id.backs);
		sumit=(Button) findViewById(R.id.sumit);
	}

	
	
	
	  
	/**
	 * Each avatar gets its own task, so images download in parallel with building the rows.
	 */
	private void asyncImageLoad(ImageView imageView, String path) {  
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
			try {  
				return  MyService.getImage(params[0], cache);  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
			return null;  
		}  
	  
		/** 
		 * 显示下载好的图片 
		 */  
		@Override  
		protected void onPostExecute(Uri result) {  
			// A null result leaves the avatar blank instead of failing.
			if (result != null && imageView != null) {  
				imageView.setImageURI(result);  
			}  
		}  
	}  
}
