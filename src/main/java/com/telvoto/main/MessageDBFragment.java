/*
 * Shows an information-library screen: six image buttons each open MsgDbList with a category code
 * from 1 to 6 in the "msgdb" extra, and below them is a paged list fetched over HTTP. setmsgdb
 * starts a worker thread that requests one page, turns the JSON into row maps and posts them to
 * handler, tagged with the reload count from when the request began. handler appends rows only
 * while that tag still matches, so a load begun before a reset is dropped. onResume and pull-down
 * reset curPage and bump reload, while pull-up only advances curPage. Tapping a row rebuilds that
 * row's fields as JSON for MsgDbListDetail_1.
 */
package com.telvoto.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telvoto.config.URLConfig;
import com.telvoto.msgdb.MsgDbList;
import com.telvoto.msgdb.MsgDbListDetail_1;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息库共享
 */
public class MessageDBFragment extends Fragment implements View.OnClickListener{

	private ListView casesharing_list;
	/**
	 * Sent as the type query parameter and passed on to the detail screen as its "msgdb" extra.
	 */
	private int msgdbType = 0;
	SimpleAdapter adapter;
	File cache;
	private ProgressDialog pd;
	/**
	 * Raw text of the latest page response, written by the worker thread.
	 */
	private String resultJson;
	/**
	 * Backing list of the adapter; it is cleared and filled only on the main thread, while worker
	 * threads build their rows separately.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	PullToRefreshScrollView mPullRefreshScrollView; 
	ScrollView mScrollView;
	/**
	 * One-based page number, read by the worker when it builds the request URL.
	 */
	private int curPage=1;
	// 刷新的次数：之前开始的加载结果不再并入列表
	private int reload=0;
	
	private ImageView msgdb_doctormsg,msgdb_hospitem,msgdb_treatment,msgdb_professional,msgdb_aboutyigan,msgdb_life_health;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messagedb,container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//进度对话框
		pd = new ProgressDialog(getActivity());
	    MyService.MyProgressDialog(pd);
		// Directory handed to MyService.getImage by returnBitMap.
		cache = new File(Environment.getExternalStorageDirectory(),"cache");
		if(!cache.exists()) {
			cache.mkdirs();
		}
		findViewById();
		MyOnClick();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts over: page 1, a new reload generation so handler ignores loads
				// still in flight for the old list, and an emptied list before the first page
				// arrives.
				curPage = 1;
				reload++;
				data.removeAll(data);
				setmsgdb();
				// GetDataTask only ends the pull indicator after about half a second; it does not
				// wait for the data thread.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// reload is left unchanged here, so the next page passes handler's check and is
				// appended after the existing rows.
				curPage++;
				setmsgdb();
				new GetDataTask().execute();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	private void findViewById(){
		msgdb_doctormsg =(ImageView) getActivity().findViewById(R.id.msgdb_doctormsg);
		msgdb_hospitem =(ImageView) getActivity().findViewById(R.id.msgdb_hospitem);
		msgdb_treatment =(ImageView) getActivity().findViewById(R.id.msgdb_treatment);
		msgdb_professional =(ImageView) getActivity().findViewById(R.id.msgdb_professional);
		msgdb_aboutyigan =(ImageView) getActivity().findViewById(R.id.msgdb_aboutyigan);
		msgdb_life_health =(ImageView) getActivity().findViewById(R.id.msgdb_life_health);
		mPullRefreshScrollView = (PullToRefreshScrollView)getActivity().findViewById(R.id.pull_refresh_scrollview);
	}
	private void MyOnClick(){
		msgdb_doctormsg.setOnClickListener(this);
		msgdb_hospitem.setOnClickListener(this);
		msgdb_treatment.setOnClickListener(this);
		msgdb_professional.setOnClickListener(this);
		msgdb_aboutyigan.setOnClickListener(this);
		msgdb_life_health.setOnClickListener(this);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.msgdb_doctormsg:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "1"));
			break;
		case R.id.msgdb_hospitem:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "2"));
			break;
		case R.id.msgdb_treatment:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "3"));
			break;
		case R.id.msgdb_professional:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "4"));
			break;
		case R.id.msgdb_aboutyigan:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "5"));
			break;
		case R.id.msgdb_life_health:
			startActivity(new Intent(getActivity(),MsgDbList.class).putExtra("msgdb", "6"));
			break;
		}
	}
	/**
	 * 处理数据加载结果
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment is detached; getActivity is then null and
			// nothing is shown.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what) {
			case 1:
				try{
					// arg1 is the reload value captured when the load started. For example, a load
					// starts at 3, the user pulls down and reload becomes 4, so the late page
					// tagged 3 is discarded.
					if (msg.arg1 != reload) {
						break;
					}
					data.addAll((List<Map<String, Object>>) msg.obj);
					// Setting the adapter again makes the list redraw from the grown data list.
					casesharing_list.setAdapter(adapter);
					pd.dismiss();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent when the request itself fails, before any rows are built.
			case 500:
				pd.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 获取信息库列表
	 */
	public void setmsgdb(){
		/**
		 * type 信息库类别
		 * uid 用户ID（若登陆则传，否则为空）
		 * curPage 指定页
		 */
		final int from=reload;
		Runnable runnable = new Runnable() {
			public void run() {
				// 本页数据先放在rows中，由主线程并入data
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				try {
					SharedPreferences sp = getActivity().getSharedPreferences("test", getActivity().MODE_PRIVATE);
					String loginId=sp.getString("loginId", "");
					// loginId is empty when no login has been stored, so uid is sent blank.
					String msgdbUrl=URLConfig.msgDataBase+"?type="+msgdbType+"&uid="+loginId+"&curPage="+curPage;
					// Control characters are stripped from the response before JSON parsing.
					resultJson = MyService.HttpGet(msgdbUrl)
							.replace("\r", "").replace("\n", "").replace("\t", "")
							.replace("\f", "").replace("\b", "");

					System.out.println("信息库:"+msgdbUrl+" "+ resultJson);
					try {
						JSONObject jsonObjs =new JSONObject(resultJson);
						String respid=jsonObjs.getString("respid");
						// Only respid "0" yields rows; any other value sends an empty list, which
						// appends nothing.
						if (respid.equals("0")){
							JSONArray jsonArry=new  JSONArray(jsonObjs.getString("caseSource"));
							for (int i = 0; i < jsonArry.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj=jsonArry.getJSONObject(i);

								String cont=jsonObj.getString("cont").trim();
								// Example: a 40-character cont becomes its first 35 characters
								// plus "...".
								if (cont.length()>35){
									cont=cont.substring(0,35)+"...";
								}

								String title=jsonObj.getString("title").trim();
								if (title.length()>22){
									title=title.substring(0,22)+"...";
								}
								// Keys are crossed: "name" shows the title, "title" shows the
								// 35-limited cont, and "cont" keeps a shorter version. Example:
								// for a 40-character text, "cont" holds the first 25 characters
								// plus "...".
								map.put("cont",(cont.length()<25)?cont:cont.substring(0, 25)+"...");
								map.put("name", title.trim());
								map.put("title",cont.trim());
								map.put("id", jsonObj.getString("id"));
								// A faceurl of 10 characters or fewer is replaced by a default
								// image URL.
								if (jsonObj.getString("faceurl")!=null&&jsonObj.getString("faceurl").length()>10){
									map.put("faceurl", jsonObj.getString("faceurl"));
								}else {
									map.put("faceurl", "http://203.0.113.10:10004/app/MsgDataImg/yisheng.jpg");
								}
								// The last five characters of sendtime are dropped.
								map.put("date", "发布于:"+jsonObj.getString("sendtime").substring(0,jsonObj.getString("sendtime").length()-5));
								map.put("praise", jsonObj.getString("praise"));
								map.put("replys", jsonObj.getString("replys"));
								map.put("isComment", jsonObj.getString("isComment"));

								rows.add(map);
							}
						}
					}catch(Exception e){
						// After a parse failure a toast is posted to the UI thread, and execution
						// falls through so the rows parsed so far are still sent.
						e.printStackTrace();
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity().getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// Carries the captured generation in arg1 and the page rows in obj.
					handler.obtainMessage(1, from, 0, rows).sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any failure outside the parse block, such as an HTTP error, reports code
					// 500.
					handler.sendEmptyMessage(500);
				}
			}
		};
		// The adapter below is ready before handler can run, because handler runs its messages on
		// the main thread after this method returns.
		new Thread(runnable).start();		
		casesharing_list = (ListView) getActivity().findViewById(R.id.msgdb_list);

		// The adapter wraps data itself, so rows added by handler appear after the adapter is set
		// again; "cont" and "isComment" are stored but not shown.
		adapter = new SimpleAdapter(getActivity(), data, R.layout.casesharing_item,new String[] { "name",  "title", "id","faceurl","date","praise","replys"},
				new int[] { R.id.cases_name, R.id.cases_cont, R.id.cases_id,R.id.cases_item_img, R.id.cases_item_date, R.id.praise, R.id.replys });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean bRet = false;
				// Image views get their URL loaded through loadImg; other views return false and
				// keep the default text binding.
				if (view instanceof ImageView) {
					// 加载图片
					ImageView iv = (ImageView) view;
					loadImg(iv, data.toString());
					bRet = true;
				}
				return bRet;
			}
		});
		casesharing_list.setOnItemClickListener(new casesharing_listListener());	
	}
	/**
	 * 列表项点击事件
	 */
	private class casesharing_listListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// The row's id is read back from the text bound to cases_id.
			TextView tv = (TextView) view.findViewById(R.id.cases_id);
			String itemId=tv.getText().toString();
			Log.i("chbs","点击ID:"+itemId);
			String clickStr=clickStr(itemId,resultJson);
			Intent intent = new Intent(getActivity(),MsgDbListDetail_1.class);
			Bundle bundle = new Bundle();
			bundle.putString("clickStr",clickStr);
			bundle.putString("msgdb", msgdbType+"");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * 根据ID生成被点击条目的JSON字符串
	 * 
	 * @param id
	 * @param jsonstr
	 * @return
	 */
	private String clickStr(String id, String jsonstr) {
		// Returns "{}" when no row has the id; if several rows share it, the last match wins.
		JSONObject result = new JSONObject();
		try {
			for (Map<String, Object> map : data) {
				if (map.get("id").equals(id)) {
					result.put("id", map.get("id"));
					// Example: a 25-character name becomes its first 15 characters plus "...".
					result.put("title",(map.get("name").toString().length()<15)?map.get("name"):map.get("name").toString().substring(0, 15)+"...");
					result.put("cont",map.get("cont"));
					result.put("praise",map.get("praise"));
					result.put("replys",map.get("replys"));
					result.put("isComment",map.get("isComment"));
					result.put("faceurl",map.get("faceurl"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 加载图片
	 */
	public Bitmap returnBitMap(String url){
		// Returns null when the download or decode throws.
		Bitmap bitmap = null;
		try {
			Uri uri = MyService.getImage(url,cache);
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Uses the same reset as pull-down, so each return to this screen reloads from page 1.
		curPage = 1;
		reload++;
		data.removeAll(data);
		setmsgdb();
	};
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Fixed delay only; the result is always null.
			try {Thread.sleep(500);} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	public void loadImg(ImageView img,String path){
		// A new BitmapUtils is made for each image, and the list's scroll listener is replaced on
		// each call, so loading pauses on fling using the most recent instance.
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.display(img, path);
		casesharing_list.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
	}
}
