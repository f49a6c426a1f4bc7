/*
 * Shows one category of an information library as a paged list, with pull-down to reload and
 * pull-up for the next page. setmsgdb fetches one page on a worker thread, turns the JSON into row
 * maps and hands them to the handler, which appends them to the shared data list on the main
 * thread. The reload counter tags each fetch so that rows from a fetch started before the latest
 * pull-down are dropped. Tapping a row repacks its map as JSON and opens the detail screen with
 * the category code.
 */
package com.telvoto.msgdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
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
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDbList extends Activity {
	private ProgressDialog pd;
	private String resultJson;
	// 用来存放所有Item要显示的数据
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	private ListView casesharing_list;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private int curPage = 1;
	File cache;
	String msgdb = "0";
	// 下拉刷新的次数：之前开始的加载结果不再并入列表
	int reload = 0;
	PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedb_list);
		pd = new ProgressDialog(this);
		MyService.MyProgressDialog(pd);
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		msgdb = getIntent().getStringExtra("msgdb");
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// 标题
		TextView msgdb_title = (TextView) findViewById(R.id.msgdb_title);
		// Codes "1" to "6" pick the heading; any other code leaves the layout's own title text.
		if (msgdb.equals("1")) {
			msgdb_title.setText("医生的话");
		} else if (msgdb.equals("2")) {
			msgdb_title.setText("名医名院");
		} else if (msgdb.equals("3")) {
			msgdb_title.setText("治疗进展");
		} else if (msgdb.equals("4")) {
			msgdb_title.setText("专业术语");
		} else if (msgdb.equals("5")) {
			msgdb_title.setText("关于乙肝");
		} else if (msgdb.equals("6")) {
			msgdb_title.setText("生活保健");
		}

		// Starts the first page-1 fetch now; onResume later forces a pull-down that clears the
		// list and fetches page 1 again.
		setmsgdb();
		/**
		 * 下拉刷新、上拉加载更多
		 */
		mPullRefreshScrollView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 往下拉，刷新数据
				curPage = 1;
				// Bumped before the new fetch so rows still arriving from older fetches are
				// rejected by the handler.
				reload++;
				data.removeAll(data);
				setmsgdb();
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 往上拉，加载更多数据
				curPage = curPage + 1;
				// Appends, not replaces: curPage moves on and the new rows are added after the
				// existing ones.
				setmsgdb();
				new GetDataTask().execute();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}

	public void setmsgdb() {

		// 加载数据
		final int from = reload;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 本页数据先放在rows中，由主线程并入data
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				try {
					String loginId = getSharedPreferences("test", MODE_PRIVATE).getString("loginId", "");
					String url = URLConfig.msgDataBase + "?type=" + msgdb + "&uid=" + loginId + "&curPage=" + curPage;
					// Tabs, line breaks, form feeds and backspaces are removed from the response
					// before it is parsed as JSON.
					resultJson = MyService.HttpGet(url).replace("\r", "").replace("\n", "").replace("\t", "").replace("\f", "").replace("\b", "");
					System.out.println("信息库六大选项:" + url + " " + resultJson);
					try {
						JSONObject jsonObject = new JSONObject(resultJson);
						if (jsonObject.getString("respid").equals("0")) {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("caseSource"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								String cont = "";
								String title = "";
								// Content is cut to 35 characters plus "..."; the "cont" entry is
								// then cut again at 25. A 40-character text becomes 38 characters
								// here and 28 in "cont", while "title" keeps the 38-character
								// form.
								if (jsonObj.getString("cont").trim().length() > 35) {
									cont = jsonObj.getString("cont").trim().substring(0, 35) + "...";
								} else {
									cont = jsonObj.getString("cont").trim();
								}
								if (jsonObj.getString("title").trim().length() > 22) {
									title = jsonObj.getString("title").trim().substring(0, 22) + "...";
								} else {
									title = jsonObj.getString("title").trim();
								}
								map.put("cont", cont.length() < 25 ? cont : (cont.substring(0, 25) + "..."));
								map.put("name", title.trim());
								map.put("title", cont.trim());
								map.put("id", jsonObj.getString("id"));
								if (jsonObj.getString("faceurl") != null && jsonObj.getString("faceurl").length() > 10) {
									map.put("faceurl", jsonObj.getString("faceurl"));
								} else {
									map.put("faceurl", "http://203.0.113.10:10004/media/MsgDataImg/yisheng.jpg");
								}
								// Drops the last five characters of sendtime, so a 21-character
								// value is shown as its first 16.
								map.put("date", "发布于:" + jsonObj.getString("sendtime").substring(0, jsonObj.getString("sendtime").length() - 5));
								map.put("praise", jsonObj.getString("praise"));
								map.put("replys", jsonObj.getString("replys"));
								map.put("isComment", jsonObj.getString("isComment"));
								rows.add(map);
							}
						}
						// Sent even when respid is not "0"; the rows are then empty and the list
						// is only re-bound.
						handler.obtainMessage(1, from, 0, rows).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(500);
				}
			}
		};
		new Thread(runnable).start();

		casesharing_list = (ListView) findViewById(R.id.msgdb_list);
		// 绑定数据源和控件
		adapter = new SimpleAdapter(this, data, R.layout.casesharing_item, new String[] { "name", "title", "id", "faceurl", "date", "praise", "replys" }, new int[] { R.id.cases_name,
				R.id.cases_cont, R.id.cases_id, R.id.cases_item_img, R.id.cases_item_date, R.id.praise, R.id.replys });
		// Image views get the row's faceurl loaded from the network and true is returned; for
		// every other view false lets SimpleAdapter set the text itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean result = false;
				if (view instanceof ImageView) {
					result = true;
					ImageView iv = (ImageView) view;
					// 加载网络图片
					loadImg(iv, data.toString());
				}
				return result;
			}
		});
		casesharing_list.setOnItemClickListener(new casesharing_listListener());
	}

	private class casesharing_listListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			TextView tv = (TextView) view.findViewById(R.id.cases_id);
			String id = tv.getText().toString();
			Log.i("chbs", "点击ID:" + id);
			// clickStr返回点击items的内容,打包传到下一个页面
			String clickStr = clickStr(id, resultJson);
			Intent intent = new Intent(MsgDbList.this, MsgDbListDetail_1.class);
			Bundle bundle = new Bundle();
			bundle.putString("clickStr", clickStr);
			// Re-reads the category from the intent and passes it on only if it is "1" to "6";
			// otherwise the detail screen gets no msgdb extra.
			String msgdb = getIntent().getStringExtra("msgdb");
			if(msgdb.equals("1")){
				bundle.putString("msgdb", "1");
			}else if(msgdb.equals("2")){
				bundle.putString("msgdb", "2");
			}else if(msgdb.equals("3")){
				bundle.putString("msgdb", "3");
			}else if(msgdb.equals("4")){
				bundle.putString("msgdb", "4");
			}else if(msgdb.equals("5")){
				bundle.putString("msgdb", "5");
			}else if(msgdb.equals("6")){
				bundle.putString("msgdb", "6");
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * Scans the loaded rows for the tapped id and returns them as JSON with the name cut to 15
		 * characters plus "...". With no match the result is "{}"; with duplicate ids the last
		 * match wins.
		 */
		private String clickStr(String id, String jsonstr) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				for (Iterator<Map<String, Object>> it = data.iterator(); it.hasNext();) {
					Map<String, Object> map = it.next();
					if (map.get("id").equals(id)) {
						jsonObject2.put("id", map.get("id"));
						jsonObject2.put("title", map.get("name").toString().length() < 15 ? map.get("name") : (map.get("name").toString().substring(0, 15) + "..."));
						jsonObject2.put("cont", map.get("cont"));
						jsonObject2.put("praise", map.get("praise"));
						jsonObject2.put("replys", map.get("replys"));
						jsonObject2.put("isComment", map.get("isComment"));
						jsonObject2.put("faceurl", map.get("faceurl"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject2.toString();
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Fetches the image through MyService into the cache folder and decodes it; any failure yields
	 * null.
	 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			Uri uu = MyService.getImage(url, cache);
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "访问数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					// A stale generation from before the latest pull-down is ignored, leaving the
					// list and the progress dialog as they are.
					if (msg.arg1 != reload) {
						break;
					}
					data.addAll((List<Map<String, Object>>) msg.obj);
					// 设置显示
					casesharing_list.setAdapter(adapter);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;

			}
		}
	};

	public void loadImg(ImageView img, String path) {
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		// 加载网络图片
		bitmapUtils.display(img, path);
		// Lets the image loader pause while the list is being flung and resume when it settles.
		casesharing_list.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
	}

	@Override
	public void onResume() {
		Handler handler = new Handler();
		// Half a second after every resume, runs the pull-down path, so returning from the detail
		// screen reloads the list from page 1.
		handler.postDelayed(new Runnable() {
			public void run() {
				mPullRefreshScrollView.setRefreshing();
				refreshListener.onPullDownToRefresh(mPullRefreshScrollView);
			}
		}, 500);
		super.onResume();
	}

	/**
	 * Only waits 500 ms and then ends the pull indicator; it does not wait for the real fetch, so
	 * the indicator can stop before the rows arrive.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
