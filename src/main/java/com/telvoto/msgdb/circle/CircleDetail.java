/*
 * Shows one circle post with its reply list, and lets the user reply to it and like or unlike it.
 * The post's own text, counts and image URLs come from Intent extras in settext. The replies are
 * fetched from the server on a worker thread and added as rows to reply_listlayout on the UI
 * thread through addview and addDashed. Posting a reply (sumit) and toggling a like (setlaud) each
 * start a thread that calls MyService.HttpGet with the "loginId" from the "test" preferences, then
 * update a counter parsed back out of the displayed text. The id field is set by settext and read
 * by every request, so settext must run before any of them.
 */
package com.telvoto.msgdb.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.telvoto.adapter.CircleImageView;
import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the reply button, which swaps the bottom bar for the text
 * input.
 */
public class CircleDetail extends Activity implements OnClickListener{
	private TextView title;
	private TextView time;
	private TextView author;
	private TextView cont;
	private TextView laud_text;
	private Button sumit;
	private ImageView laud_img;
	/**
	 * Holds one vertical block per reply plus one separator after each. It is cleared and refilled
	 * after a successful reply.
	 */
	private LinearLayout reply_listlayout;
	
	private ImageView img1, img2, img3,backs,laud_img2;
	private TextView isComment;
	private ImageView circle_item_img2,praise2;
	private TextView reply,praiseText,circle_title;
	private LinearLayout cases_laud,cases_reply,laud_layout;
	
	private EditText cases_text;

	private LinearLayout cases_detail_bottom_layout,cases_detail_bottom_layout_text;
	
	/**
	 * Post id taken from the "sid" extra. It is sent as sid in both reply URLs and as cid in the
	 * praise URL.
	 */
	private String id;
	/**
	 * Directory on external storage that MyService.getImage receives when downloading avatars and
	 * post images.
	 */
	private File cache;
	private ScrollView circle_scroll;
	/**
	 * Shown in onCreate. getLaudAndReply dismisses it on every outcome: a reply row, an empty
	 * list, a null "circle" key or an exception.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_reply_detail);

		//初始化图片文件夹
		pd = ProgressDialog.show(this, "", "加载中...", true);
		// Created before any image task starts, because each AsyncImageTask passes this directory
		// to MyService.getImage.
		cache = new File(Environment.getExternalStorageDirectory(),"cache");
		if(!cache.exists()){
			cache.mkdirs();
		}
		// Order matters: the view fields must be bound before settext fills them. settext must set
		// id before getLaudAndReply's thread builds its URL.
		findViewById();
		
		settext();
		getLaudAndReply();
		sumit();
		setlaud();
		myClick();
	}
	

	private void myClick() {
		cases_reply.setOnClickListener(this);
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		// ACTION_DOWN only hides the keyboard and restores the normal bottom bar.
		circle_scroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){  
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(circle_scroll.getWindowToken(), 0);  
					cases_detail_bottom_layout.setVisibility(View.VISIBLE);
					cases_detail_bottom_layout_text.setVisibility(View.GONE);
					
				 }  
				return false;
			}
		});
		
	}


	/**
	 * 提交回复
	 */
	private void sumit() {
		sumit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The request runs on a new thread, and every widget change is posted back with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							
							// This resolves to the same view as the cases_text field.
							final EditText editText = (EditText)findViewById(R.id.cases_text);
							if(editText.getText().toString()!=null&&
									editText.getText().toString().trim().equals("")==false){
								SharedPreferences mySharedPreferences= getSharedPreferences("test", Activity.MODE_PRIVATE);
								String loginId=mySharedPreferences.getString("loginId", "");
								// Only the reply text is URL-encoded as UTF-8, so spaces, '&' or
								// Chinese characters cannot break the query. sid and uid are
								// appended as they are.
								String url = URLConfig.circleReply+"?sid="+id+"&uid="+loginId+"&cont="+URLEncoder.encode(editText.getText().toString(),"UTF-8");
								String json = MyService.HttpGet(url);
								System.out.println("患友圈评论："+url+" "+json);
								JSONObject obj = new JSONObject(json);
								// A respid of 0 is the only value treated as success. Any other
								// value shows the failure toast.
								if(obj.getInt("respid")==0){
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "回复成功！",Toast.LENGTH_SHORT).show();
											editText.setText(null);
											// The list is cleared inside this posted runnable. The
											// rows that cx posts afterwards from the same thread
											// run after it, so the list is refilled rather than
											// doubled.
											reply_listlayout.removeAllViews();
											// The counter text is a number followed by the
											// two-character suffix "评论". Text shorter than 3
											// characters is taken to mean no count yet. For
											// example, "12评论" (length 4) gives substring "12" and
											// becomes "13评论".
											if(reply.getText().toString().length() < 3){
												reply.setText("1评论");
											}else{
												String spl = reply.getText().toString().substring(0,(reply.getText().toString().length()-2));
												reply.setText((Integer.parseInt(spl)+1)+"评论");
											}
										}
									});
									// Runs on this worker thread, so its HttpGet stays off the UI
									// thread.
									cx();
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "回复失败，请稍候再试！", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
							else
							{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CircleDetail.this, "回复内容不可为空", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e) {
							// Any encoding, network or JSON error lands here and shows the generic
							// failure toast.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
							
						}
					}
				}).start();
				
			}
		});
	}
	
	/**
	 * 回复详情列表 重新加载
	 */
	private void cx() {
		// Re-fetches the reply list without a uid, so unlike getLaudAndReply it does not re-read
		// the "is" flag. It posts one runnable per reply, and must be called off the UI thread.
		WindowManager wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			String url = URLConfig.circleReplyDetail+"?sid="+id; 
			String json = MyService.HttpGet(url);
			System.out.println("患友圈评论详细:"+url+" "+json);
			JSONObject obj = new JSONObject(json);
			// A missing or null "circle" key adds nothing and shows no toast.
			if(!obj.isNull("circle")){
				JSONArray array = obj.getJSONArray("circle");
				for(int i=0;i<array.length();i++){
					final JSONObject o = array.getJSONObject(i);
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								//回复用户图片  昵称   时间  回复内容
								addview(o.getString("faceURL"),o.getString("name"),o.getString("sendtime").substring(0,19),o.getString("cont"));
								addDashed();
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
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * 
	 * 获得患友圈详情列表
	 */
	private void getLaudAndReply() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					SharedPreferences mySharedPreferences=getSharedPreferences("test", Activity.MODE_PRIVATE);
					String loginId=mySharedPreferences.getString("loginId", "");
					// Sends uid so the response can carry the "is" flag. A value of "1" switches
					// praise2 to the case_12 icon.
					String url = URLConfig.circleReplyDetail+"?sid="+id+"&uid="+loginId; 
					String json = MyService.HttpGet(url);
					System.out.println("患友圈评论详细:"+url+" "+json);
					JSONObject obj = new JSONObject(json);
					if(!obj.isNull("circle")){
						if(!obj.isNull("is")){
							if(obj.getString("is").equals("1")){
								runOnUiThread(new Runnable(){public void run(){praise2.setImageResource(R.drawable.case_12);}});
							}
						}
						JSONArray array = obj.getJSONArray("circle");
						for(int i=0;i<array.length();i++){
							final JSONObject o = array.getJSONObject(i);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										//回复用户图片  昵称   时间  回复内容
										addview(o.getString("faceURL"),o.getString("name"),o.getString("sendtime").substring(0,19),o.getString("cont"));
										addDashed();
										// This is called once for every row. Repeated calls after
										// the first dismissal have no further visible effect.
										pd.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
										pd.dismiss();
									}
								}
							});
						}
						// With zero replies no runnable is posted, so the dialog has to be
						// dismissed here instead.
						if(array.length()==0) pd.dismiss();
					}else{
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	public void back(View view) {
		
		// Finishes this screen and explicitly starts CircleList, with the huaru1/huachu1
		// transition.
		finish();
		startActivity(new Intent(CircleDetail.this,CircleList.class));
		 overridePendingTransition(R.anim.huaru1,R.anim.huachu1 );  
	}
	private void settext() {
		Bundle b = this.getIntent().getExtras();

		id = b.getString("sid");
		author.setText(b.getString("name"));
		// Keeps the first 11 characters of the "date" extra.
		time.setText(b.getString("date").substring(0,11));
		cont.setText(b.getString("cont"));

		//加载患友圈头像
		System.out.println("url:"+b.getString("faceURL"));
		// praiseText is the same view as laud_text, so setlaud adjusts this "praise" string in
		// place.
		praiseText.setText(b.getString("praise"));
		// circle_title is the same view as reply, so the reply counter in sumit starts from this
		// "replys" string.
		circle_title.setText(b.getString("replys"));
		isComment.setText(b.getString("isComment"));
		asyncImageLoad(circle_item_img2, b.getString("faceURL"));
		
		//图片
		if(b.getString("img1")!=null&&b.getString("img1").length()>5){
			img1.setVisibility(View.VISIBLE);
			img1.setTag(b.getString("img1"));
			loadImg(img1, b.getString("img1"));
		}else{
			loadImg(img1, null);
			img1.setVisibility(View.INVISIBLE);
			img1.setTag("");
		}
		if(b.getString("img2")!=null&&b.getString("img2").length()>5){
			img2.setVisibility(View.VISIBLE);
			img2.setTag(b.getString("img2"));
			loadImg(img2, b.getString("img2"));
		}else{
			loadImg(img2, null);
			img2.setVisibility(View.INVISIBLE);
			img2.setTag("");
		}
		if(b.getString("img3")!=null&&b.getString("img3").length()>5){
			img3.setVisibility(View.VISIBLE);
			img3.setTag(b.getString("img3"));
			loadImg(img3, b.getString("img3"));
		}else{
			loadImg(img3, null);
			img3.setVisibility(View.INVISIBLE);
			img3.setTag("");
		}
		// When all three images are absent, GONE collapses the row instead of leaving three
		// INVISIBLE blank slots.
		if((b.getString("img1")==null||b.getString("img1").length()<=5)&&
				(b.getString("img2")==null||b.getString("img2").length()<=5)&&
				(b.getString("img3")==null||b.getString("img3").length()<=5)){
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
		}
		// "0" selects case_14 for both like icons and any other value selects case_12. These are
		// the same two drawables setlaud switches between after a "已赞" or other reply.
		if(isComment.getText().toString().equals("0")){
			laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
			laud_img2.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
		}else{
			laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
			laud_img2.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
		}
	}	
	/**
	 * Creates a new BitmapUtils for each call. settext passes null as the path when an image is
	 * absent.
	 */
	public void loadImg(ImageView img,String path)
	{
		 BitmapUtils bitmapUtils = new BitmapUtils(this);
		 bitmapUtils.display(img,path);  
	}
	
	/***
	 * 动态 添加用户评论
	 */
	@SuppressLint("NewApi")
	private void addview(String faceURL,String name,String time,String cont) {
		
		LinearLayout ll = new LinearLayout(this);
		LinearLayout yy = new LinearLayout(this);
		LinearLayout.LayoutParams img = new LinearLayout.LayoutParams(105, 105,0);
		img.setMargins(40, 0, 0, 0);
		
		LinearLayout.LayoutParams c = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ,1);
		c.setMargins(40, 0, 0, 0);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 65 ,1);
		CircleImageView faceURLimage = new CircleImageView(this);
		faceURLimage.setLayoutParams(img);
		faceURLimage.setPadding(40, 0, 0, 0);
		asyncImageLoad(faceURLimage, faceURL);
		TextView nametext = new TextView(this);
		nametext.setText(name);
		nametext.setLayoutParams(p);
		nametext.setGravity(Gravity.CENTER_VERTICAL);
		nametext.setTextColor(Color.rgb(253, 85, 85));
		
		TextView timetext = new TextView(this);
		timetext.setText(time);
		timetext.setLayoutParams(p);
		timetext.setGravity(Gravity.RIGHT);
		timetext.setTextColor(Color.rgb(204, 204, 204));
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) nametext.getLayoutParams();
		layoutParams.setMargins(0, 20, 40, 10);
		nametext.setLayoutParams(layoutParams);
		TextView conttext = new TextView(this);
		conttext.setText(cont);
		conttext.setLayoutParams(c);
		conttext.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding of 40*2+30 = 110 px insets the reply text from the left edge.
		conttext.setPadding(40*2+30, 5, 0, 10);
		conttext.setTextColor(Color.rgb(112, 112, 112));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(faceURLimage);
		ll.addView(nametext);
		ll.addView(timetext);
		yy.setOrientation(LinearLayout.VERTICAL);
		yy.addView(conttext);
		LinearLayout all = new LinearLayout(this);
		all.setOrientation(LinearLayout.VERTICAL);
		all.addView(ll);
		all.addView(yy);
		reply_listlayout.addView(all);
	}
	
	/**
	 * 灰色分隔线
	 */
	
	@SuppressLint("NewApi")
	private void addDashed() {

		LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		p.setMargins(40, 0, 40, 0);
		TextView txt = new TextView(this);
		txt.setLayoutParams(p);
		txt.setBackgroundColor(Color.rgb(204, 204, 204));
		txt.setGravity(Gravity.CENTER);   
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		ll.addView(txt);
		reply_listlayout.addView(ll);
	}

	/**
	 * Several fields alias one view: laud_img and praise2 both use R.id.praise2, laud_text and
	 * praiseText both use praisetext, and reply and circle_title both use circle_title.
	 */
	private void findViewById() {
		title = (TextView) findViewById(R.id.cases_detail_title);
		isComment = (TextView) findViewById(R.id.circle_item_isComment);
		author = (TextView) findViewById(R.id.cases_detail_author);
		time = (TextView) findViewById(R.id.cases_detail_time);
		cont = (TextView) findViewById(R.id.cases_detail_cont);
		//回复详情部分
		laud_text = (TextView) findViewById(R.id.praisetext);
		laud_img = (ImageView) findViewById(R.id.praise2);
		laud_img2 = (ImageView) findViewById(R.id.laud_img);
		laud_layout = (LinearLayout) findViewById(R.id.laud_layout);
		circle_item_img2 = (ImageView) findViewById(R.id.circle_item_img33);
		
		reply = (TextView) findViewById(R.id.circle_title);
		
		reply_listlayout = (LinearLayout) findViewById(R.id.reply_listlayout);
		backs = (ImageView)findViewById(R.id.backs);
		sumit = (Button) findViewById(R.id.sumit);
		praise2=(ImageView) findViewById(R.id.praise2);
		praiseText=(TextView) findViewById(R.id.praisetext);
		//点击放大
		img1 = (ImageView) findViewById(R.id.cricleitemimg1);
		img2 = (ImageView) findViewById(R.id.cricleitemimg2);
		img3 = (ImageView) findViewById(R.id.cricleitemimg3);
		circle_title = (TextView) findViewById(R.id.circle_title);
		cases_laud = (LinearLayout) findViewById(R.id.cases_laud);
		cases_text = (EditText)findViewById(R.id.cases_text);//回复内容
		cases_detail_bottom_layout = (LinearLayout) findViewById(R.id.cases_detail_bottom_layout12);
		cases_detail_bottom_layout_text = (LinearLayout) findViewById(R.id.cases_detail_bottom_layout_text123);
		
		cases_reply = (LinearLayout) findViewById(R.id.cases_reply);
		circle_scroll = (ScrollView) findViewById(R.id.circle_scroll);
	}
	/** 
	 * 异步加载图片到指定控件
	 */  
	private void asyncImageLoad(ImageView imageView,String path){
		// Each call creates a new task, because an AsyncTask instance can be executed only once.
		AsyncImageTask asyncImageTask = new AsyncImageTask(imageView);
		asyncImageTask.execute(path);
	}
	/**
	 * 异步加载图片
	 *
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri>{
		private ImageView imageView;
		
		public AsyncImageTask(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		protected Uri doInBackground(String... params) {
			//根据传入的不同url加载不同图片
			Uri uri = null;
			try {
				uri = MyService.getImage(params[0],cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri;
		}
		@Override
		protected void onPostExecute(Uri result) {
			//给UI对象赋值
			if(result!=null&&imageView!=null){
				imageView.setImageURI(result);
			}
		}
	}
	
	
	/**
	 * 点赞方法
	 */
	private void setlaud() {
		// Each tap asks the server to toggle the like. With respid 0, the message "已赞" takes the
		// liked branch and any other message takes the unliked branch.
		cases_laud.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							SharedPreferences mySharedPreferences=getSharedPreferences("test", Activity.MODE_PRIVATE);
							String loginId=mySharedPreferences.getString("loginId", "");
							String url = URLConfig.circle_praise+"?cid="+id+"&uid="+loginId;
							
							String s = MyService.HttpGet(url);
							System.out.println("案例分享详细页-点赞："+ s+" "+url);
							final JSONObject o = new JSONObject(s);
							if(o.getInt("respid")==0){
								if(o.getString("respmsg").equals("已赞")){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
												laud_img2.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
												// The count text is a number plus the one-character
												// suffix "赞". "赞" alone (length 1) becomes "1赞", and
												// "5赞" strips to "5" and becomes "6赞".
												if(laud_text.getText().toString().length() < 2){
													laud_text.setText("1赞");
													Toast.makeText(getApplicationContext(), o.getString("respmsg"),Toast.LENGTH_SHORT).show();
												}else{
													String spl = laud_text.getText().toString().substring(0,(laud_text.getText().toString().length()-1));
													laud_text.setText((Integer.parseInt(spl)+1)+"赞");
													Toast.makeText(getApplicationContext(), o.getString("respmsg"),Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
												laud_img2.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
												// Unliking "1赞" gives "0赞", while a bare "赞" stays
												// as it is. A non-numeric prefix throws and is only
												// logged.
												if(laud_text.getText().toString().length() < 2){
													laud_text.setText("赞");
													Toast.makeText(getApplicationContext(), o.getString("respmsg"),Toast.LENGTH_SHORT).show();
												}else{
													String spl = laud_text.getText().toString().substring(0,(laud_text.getText().toString().length()-1));
													System.out.println(spl);
													laud_text.setText((Integer.parseInt(spl)-1)+"赞");
													Toast.makeText(getApplicationContext(), o.getString("respmsg"),Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "网络不给力，请稍候再赞！",Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CircleDetail.this, "网络不给力，请稍候再试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only cases_reply is registered with this listener. It hides the normal bar, shows the
		// input bar, focuses the EditText and toggles the soft keyboard open.
		case R.id.cases_reply:
			cases_detail_bottom_layout.setVisibility(View.GONE);
			cases_detail_bottom_layout_text.setVisibility(View.VISIBLE);
			cases_text.setFocusable(true);
			cases_text.setFocusableInTouchMode(true);
			cases_text.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			break;
		default:
			break;
		}
	}
	
	
	//弹出层显示大图
		
		public void onThumbnailClick(View v){
			// Opens a fullscreen dialog whose image is loaded from the tapped view's tag, which
			// settext set to the image URL. Tapping the image closes the dialog.
			final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			ImageView imgView = getView(v);
			dialog.setContentView(imgView);
			dialog.show();
			imgView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		private ImageView getView(View v) {
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

			// Recreates the cache directory in case it was removed after onCreate.
			cache = new File(Environment.getExternalStorageDirectory(),"cache");
			if(!cache.exists()){
				cache.mkdirs();
			}
			asyncImageLoad(imgView, v.getTag().toString());
			return imgView;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
			        if(event.getAction()==MotionEvent.ACTION_DOWN){  
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(circle_scroll.getWindowToken(), 0);  
						cases_detail_bottom_layout.setVisibility(View.VISIBLE);
						cases_detail_bottom_layout_text.setVisibility(View.GONE);
						
					 }  
			}
			return false;
		}
}
