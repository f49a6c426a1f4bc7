/*
 * Shows one server-side item's detail page in a WebView and lets the user like it, post a text
 * reply to it and share it to WeChat, WeChat Moments or QQ. onCreate first binds the views and
 * reads the item's id, counts and liked flag from a JSON string in the launching intent; the page
 * URL, the like and reply requests and the share links all reuse that id. Like and reply requests
 * run as HTTP GETs on new threads, and each result is posted back with runOnUiThread. The
 * on-screen counts are then adjusted locally by parsing the label text. Touches outside the reply
 * field swap the reply input row back to the action bar and hide the keyboard.
 */
package com.telvoto.msgdb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MsgDbListDetail_1 extends Activity implements OnClickListener{
	
	/**
	 * Reply input; its text is read when the submit button is tapped and cleared after a
	 * successful reply.
	 */
	private EditText cases_text;
	private WebView webView;
	/**
	 * cases_detail_bottom_layout is the action bar and cases_detail_bottom_layout_text the reply
	 * input row; the code keeps exactly one of them visible by toggling both together.
	 */
	private LinearLayout cases_reply,cases_detail_bottom_layout,cases_detail_bottom_layout_text,cases_laud;
	private ImageView laud_img;
	/**
	 * Both labels hold "word count" separated by one space, and the like and reply handlers rely
	 * on that format to parse the count at index 1.
	 */
	private TextView laud_text,reply_text;
	/**
	 * Whether the current user has already liked the item, taken from the intent's isComment
	 * value; it only chooses the initial like icon.
	 */
	private boolean isComment;
	private Button sumit;
	private LinearLayout cases_share;
    /**
     * Filled by getMyIntent; loginId falls back to an empty string when no login is stored.
     */
    private String id,praise,replys,cont,title,faceurl,loginId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The order of these calls matters: getMyIntent must run before setWebView,
    	// getLaudAndReply and Share, because each of those reads id, praise, title or faceurl;
    	// findViewById must run before any step that touches a view.
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.msgdblistdetail_1);
    	findViewById();
    	getMyIntent();
    	setWebView();
    	getLaudAndReply();
    	setlaud();
    	sumit();
    	MyClick();
    	Share();
    }
    
    /**
     * Configures the shared share controller once, then opens its share panel each time the share
     * button is tapped.
     */
    private void Share() {
		shareALL(); //调用配置界面
		cases_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mController.openShare(MsgDbListDetail_1.this, false);
			}
		});
		
	}
    
    
    private void MyClick() {
    	cases_reply.setOnClickListener(this);
    	// Touching the page restores the action bar and hides the keyboard; returning false leaves
    	// the touch unconsumed so the WebView still scrolls and follows links.
    	webView.setOnTouchListener(new View.OnTouchListener() {  
    		   
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                cases_detail_bottom_layout.setVisibility(View.VISIBLE);
                cases_detail_bottom_layout_text.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    		    imm.hideSoftInputFromWindow(cases_text.getWindowToken(), 0);  
                return false;  
            }  
        });  
	}
    
	private void setWebView() {

		webView=(WebView)findViewById(R.id.cases_webview);
		// The sid parameter selects the item; if getMyIntent failed before setting id, the string
		// "null" is sent instead.
		webView.loadUrl(URLConfig.cases_WebView+"?isTrue=12345"+"&sid="+id);
		
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		//链接在本WebView内打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
                 // Loading every link in this same WebView keeps navigation inside the screen
                 // instead of handing it to an external browser.
                 view.loadUrl(url);
                return true;
			}
		});
	}
	
	private void setlaud() {
		
		cases_laud.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			  // Network I/O is kept off the UI thread; every view change is posted back through
			  // runOnUiThread.
			  new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String url = URLConfig.case_laud+"?sid="+id+"&uid="+loginId;
						String result = MyService.HttpGet(url);
						System.out.println("案例分享详细页-点赞："+result+" "+url);
						final JSONObject object = new JSONObject(result);
						// respid 0 means the request was handled; respmsg then says which way the
						// like toggled.
						if(object.getInt("respid")==0){
							if(object.getString("respmsg").equals("已赞")){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
										laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
										String[] spl = laud_text.getText().toString().split(" ");
										// The count is derived from the label itself, e.g. "赞 5"
										// splits to ["赞","5"] and becomes "赞 6"; a label without a
										// space throws, which the catch below only logs.
										laud_text.setText("赞 "+(Integer.parseInt(spl[1]+"")+1));
										Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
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
										// Any other success message is treated as an unlike: the
										// empty icon is shown and the count drops by one, e.g. "赞
										// 5" becomes "赞 4".
										laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
										String[] splstr = laud_text.getText().toString().split(" ");
										laud_text.setText("赞 "+(Integer.parseInt(splstr[1]+"")-1));
										Toast.makeText(getApplicationContext(), object.getString("respmsg"), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								
							}
						}else{
							// A non-zero respid shows a retry toast and leaves the icon and count
							// unchanged.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "网络不给力，请稍候再赞！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						// Network errors and malformed JSON land here and only produce a toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
                            @Override
							public void run() {
                            	Toast.makeText(MsgDbListDetail_1.this, "网络不给力，请稍候再试！", Toast.LENGTH_SHORT).show();
							}
                         });
					}
				}
			}).start();
			}
		});
	}
	
	public void back(View v){
		finish();
	}
	
     private void findViewById() {
    	 cases_text = (EditText)findViewById(R.id.cases_text);
    	 webView=(WebView)findViewById(R.id.cases_webview);
    	 cases_reply = (LinearLayout)findViewById(R.id.cases_reply);
    	 cases_detail_bottom_layout=(LinearLayout)findViewById(R.id.cases_detail_bottom_layout);
    	 cases_detail_bottom_layout_text=(LinearLayout)findViewById(R.id.cases_detail_bottom_layout_text);
    	 cases_laud = (LinearLayout)findViewById(R.id.cases_laud);
    	 laud_img = (ImageView)findViewById(R.id.laud_img);
    	 laud_text = (TextView)findViewById(R.id.laud_text);
    	 reply_text = (TextView)findViewById(R.id.reply_text);
    	 sumit = (Button)findViewById(R.id.sumit);
    	 cases_share = (LinearLayout)findViewById(R.id.cases_share);
	}
     /**
      * Sets the initial icon from isComment (case_12 when liked, case_14 otherwise) and writes
      * both counts in the "word count" format the later handlers parse.
      */
     private void getLaudAndReply(){
    	 if(isComment){
    		 laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_12));
    	 }else{
    		 laud_img.setImageDrawable(getResources().getDrawable(R.drawable.case_14));
    	 }
    	 laud_text.setText("赞 "+praise);
    	 reply_text.setText("回复 "+replys);
     }
     
     
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		// Tapping reply hides the action bar, shows the input row, and gives the field focus
		// before toggling the soft keyboard so typing goes straight into it.
		case R.id.cases_reply:
			cases_detail_bottom_layout.setVisibility(View.GONE);
			cases_detail_bottom_layout_text.setVisibility(View.VISIBLE);
			cases_text.setFocusable(true);
            cases_text.setFocusableInTouchMode(true);
            cases_text.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		default:
			break;
		}
	}
	

	private void getMyIntent() {
		// Reads the login id from the private "test" preferences.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		loginId = sp.getString("loginId", "");
		String clickStr = getIntent().getStringExtra("clickStr");
		try {
			// Fields are read in order, so if one key is missing the exception skips every later
			// assignment: for example, a missing "cont" leaves title, faceurl and isComment at
			// their previous values (null and false).
			JSONObject object = new JSONObject(clickStr);
			id = object.getString("id");
			praise = object.getString("praise");
			replys = object.getString("replys");
			cont = object.getString("cont");
			title = object.getString("title");
			faceurl = object.getString("faceurl");
			// Any integer other than 0 counts as liked, e.g. "1" or "2" both set isComment true.
			int iscomment = Integer.parseInt(object.getString("isComment"));
			if(iscomment==0){
				isComment = false;
			}else{
				isComment = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the child views do not consume reach here and close the reply row; the return
		// value is whether the keyboard was actually hidden.
		cases_detail_bottom_layout.setVisibility(View.VISIBLE);
        cases_detail_bottom_layout_text.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    return imm.hideSoftInputFromWindow(cases_text.getWindowToken(), 0);  
	}
	

	private void sumit() {
		
		sumit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			  new Thread(new Runnable() {
				
				
				@Override
				public void run() {
					try {
						
						// Whitespace-only text counts as empty and only produces a toast, so no
						// request is sent.
						if(cases_text.getText().toString()!=null&&!cases_text.getText().toString().trim().equals("")){
	
							// The reply text is URL-encoded as UTF-8 so spaces, & and non-ASCII
							// characters survive in the query string.
							String url = URLConfig.reply+"?sid="+id+"&uid="+loginId+""
									+ "&cont="+URLEncoder.encode(cases_text.getText().toString(), "UTF-8");
							
							String resultJson = MyService.HttpGet(url);
							
						    JSONObject jsonObject = new JSONObject(resultJson);
						    
						    if(jsonObject.getInt("respid")==0){
						    	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "回复成功！", Toast.LENGTH_SHORT).show();
										// After a successful reply the field is cleared, the
										// action bar comes back and the page is reloaded with the
										// same URL as setWebView so the new reply appears.
										cases_text.setText(null);
										cases_detail_bottom_layout.setVisibility(View.VISIBLE);
										cases_detail_bottom_layout_text.setVisibility(View.GONE);
										webView.loadUrl(URLConfig.cases_WebView+"?isTrue=12345"+"&sid="+id);
										String[] spl = reply_text.getText().toString().split(" ");
										// The reply count is incremented the same way as the like
										// count, e.g. "回复 3" becomes "回复 4".
										reply_text.setText("回复 "+(Integer.parseInt(spl[1]+"")+1));
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
								    	imm.hideSoftInputFromWindow(cases_text.getWindowToken(), 0); 
									}
								});
						    	
						    }else{
						    	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "回复失败，请稍候再试！", Toast.LENGTH_SHORT).show( );
									}
								});
						    }
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MsgDbListDetail_1.this, "回复内容不可为空", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						// Any exception, including a non-JSON response, ends in the comment-failed
						// toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "评论失败，请稍后重试", Toast.LENGTH_SHORT).show( );
							}
						});
					}
					
				}
			}).start();;
			}
		});
	}
		
	/*****************分享内容设置********************/
	
	final public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * Registers the WeChat, Moments and QQ handlers and gives each platform the same text (title),
	 * heading, image (faceurl) and target link; unlike the in-app page URL, the link carries only
	 * sid.
	 */
	private void shareALL() {
		
		//微信
		UMWXHandler wxHandler = new UMWXHandler(this,URLConfig.WEIXIN_APPID,URLConfig.WEIXIN_APPSECRET);
        
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		//分享文字
		weixinContent.setShareContent(title);
		//标题
		weixinContent.setTitle("乙肝随访");
		//分享内容跳转URL
		weixinContent.setTargetUrl(URLConfig.cases_WebView+"?sid="+id);
		//分享图片
		weixinContent.setShareImage(new UMImage(this,faceurl));
		//设置分享内容
		wxHandler.addToSocialSDK();
		// setShareMedia is called once per content type, and each call supplies that platform's
		// own content.
		mController.setShareMedia(weixinContent);
		
		// 朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,URLConfig.WEIXIN_APPID,URLConfig.WEIXIN_APPSECRET);
		// A second WeChat handler with setToCircle(true) is what makes the Moments target
		// available.
		wxCircleHandler.setToCircle(true);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(title);
		circleMedia.setTitle("乙肝随访");
		circleMedia.setShareImage(new UMImage(this,faceurl));
		circleMedia.setTargetUrl(URLConfig.cases_WebView+"?sid="+id);
		wxCircleHandler.addToSocialSDK();
        // 设置朋友圈分享的内容
        mController.setShareMedia(circleMedia);

        // 添加QQ支持， 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, URLConfig.QQ_APPID,
                URLConfig.QQ_APPKEY);
        qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		//设置分享文字
		qqShareContent.setShareContent(title);
		qqShareContent.setTitle("乙肝随访");
		qqShareContent.setShareImage(new UMImage(this,faceurl));
		//设置点击消息的跳转URL
		qqShareContent.setTargetUrl(URLConfig.cases_WebView+"?sid="+id);
		//设置分享内容
		mController.setShareMedia(qqShareContent);
		// Limits the share panel to the three configured platforms and fixes their order as
		// WeChat, Moments, QQ.
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            /**使用SSO授权必须添加如下代码 */
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
            if(ssoHandler != null){
               ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    }
}
