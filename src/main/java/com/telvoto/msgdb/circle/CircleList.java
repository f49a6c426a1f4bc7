/*
 * Shows a list of circle posts. On a background thread it fetches JSON for the logged-in user,
 * parses each record into a Fellow in the shared list, and reports the outcome to the Handler with
 * code 200 or 500. On the main thread the Handler dismisses the progress dialog and then either
 * installs the adapter or shows a toast. The adapter binds each row and tags the avatar and post
 * image views with their URLs. Avatars load through AsyncImageTask and post images through
 * BitmapUtils. A row click copies the row's texts and tags into a Bundle for CircleDetail.
 */
package com.telvoto.msgdb.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telvoto.config.URLConfig;
import com.telvoto.entity.Fellow;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病友圈
 */
public class CircleList extends Activity {
    /**
     * The worker thread fills this list and the adapter reads it on the main thread. The adapter
     * is only created after message 200, which is sent once every record has been added, so the
     * first binding sees the complete list.
     */
    private List<Fellow> list;// 定义展示列表集合
    private ListView circle_list;
    private String imgtext;
    private ProgressDialog pd;

    // 下载图片的缓存目录
    File cache;
    // 定义一个handler用于更新ui
    Handler handler = new Handler() {
        // The Handler is created with no arguments during Activity construction, so it is bound to
        // the main looper and this method may touch views. Both outcome codes dismiss the dialog
        // first.
        public void handleMessage(Message msg) {
            pd.dismiss();
            if (msg.what == 200) {
                // The adapter is built here rather than in onCreate so that getCount reads the
                // list only after it has been filled.
                adapter = new MyAdapter();
                circle_list.setAdapter(adapter);
            } else if (msg.what == 500) {
                Toast.makeText(getApplicationContext(), "数据解析错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private MyAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circlelist);
        pd = new ProgressDialog(this);
        MyService.MyProgressDialog(pd);
        circle_list = (ListView) findViewById(R.id.circle_list);
        list = new ArrayList<Fellow>();


        // 创建图片下载的缓存目录
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        // The return value of mkdirs is ignored. The directory is still passed to every avatar
        // download in AsyncImageTask.
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // 创建获取数据的线程
        Runnable run = new Runnable() {

            public void run() {
                // 获取数据的核心逻辑
                try {
                    // If no loginId is stored, the default is an empty string, so the request goes
                    // out as "?uid=" with no value.
                    SharedPreferences myshPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
                    String loginId = myshPreferences.getString("loginId", "");
                    String url = URLConfig.circleList2 + "?uid=" + loginId;
                    String result = MyService.HttpGet(url);
                    System.out.println("患友圈:" + url + " " + result);
                    // A non-JSON reply, a missing key or a wrong type throws here or in the loop
                    // below, and the catch block turns that into message 500.
                    JSONObject object = new JSONObject(result);
                    // Only a respid of 0 is treated as success; any other value sends 500 and
                    // leaves the list untouched.
                    if (object.getInt("respid") == 0) {
                        JSONArray array = object.getJSONArray("circle");
                        // The list is cleared before refilling so that records are not duplicated.
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            // The last five characters of time are dropped. For example, a
                            // 21-character value keeps its first 16 characters. A value shorter
                            // than five characters makes substring throw, which aborts the whole
                            // load with message 500.
                            Fellow fellow = new Fellow(object2.getInt("id"), object2.getString("name"), object2.getString("cont"), "", object2.getString("time").substring(0, object2.getString("time").length() - 5), object2.getString("faceURL"), object2.getInt("praise"), object2.getInt("replys"), object2.getString("img1"), object2.getString("img2"), object2.getString("img3"), object2.getString("isComment"));
                            list.add(fellow);
                            imgtext = object2.getString("faceURL");
                        }
                        // This is sent only after the loop has finished, so no partial list is
                        // ever handed to the adapter.
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(500);
                        System.out.println("json解析失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(500);
                }
            }

        };

        // 启动获取数据的线程
        Thread thread = new Thread(run);
        thread.start();

        // 为发表留言
        LinearLayout circle_add = (LinearLayout) findViewById(R.id.circle_add);
        // This opens CircleSend and finishes this activity, so returning to the list means a new
        // instance and a fresh fetch.
        circle_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(CircleList.this, CircleSend.class));
                finish();
            }
        });

        // 为列表设置单击事件
        circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Values are read back from the clicked row's views, not from the list.
            // getTag().toString() works because getView sets a tag on the avatar and all three
            // image views for every bound row, either a URL or "".
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                TextView sid = (TextView) view.findViewById(R.id.circle_item_id);
                TextView cont = (TextView) view
                        .findViewById(R.id.circle_item_cont);
                TextView date = (TextView) view
                        .findViewById(R.id.circle_item_date);
                TextView name = (TextView) view
                        .findViewById(R.id.circle_item_name);
                TextView praise = (TextView) view.findViewById(R.id.praise);
                TextView replys = (TextView) view.findViewById(R.id.replys);
                ImageView img1 = (ImageView) view.findViewById(R.id.cricleitemimg1);
                ImageView img2 = (ImageView) view.findViewById(R.id.cricleitemimg2);
                ImageView img3 = (ImageView) view.findViewById(R.id.cricleitemimg3);
                ImageView circle_item_img = (ImageView) view.findViewById(R.id.circle_item_img);
                TextView isComment = (TextView) view.findViewById(R.id.circle_item_isComment);

                // 点击展示患友圈详细
                Intent intent = new Intent(CircleList.this, CircleDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("sid", sid.getText().toString());
                bundle.putString("cont", cont.getText().toString());
                bundle.putString("date", date.getText().toString());
                bundle.putString("name", name.getText().toString());
                bundle.putString("faceURL", circle_item_img.getTag().toString());
                bundle.putString("praise", praise.getText().toString());
                bundle.putString("replys", replys.getText().toString());
                bundle.putString("img1", img1.getTag().toString());
                bundle.putString("img2", img2.getTag().toString());
                bundle.putString("img3", img3.getTag().toString());
                bundle.putString("isComment", isComment.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing means CircleDetail does not return to this instance; coming back
                // rebuilds the list.
                finish();
            }
        });
    }


    /**
     * 返回
     */
    public void back(View v) {
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        // 获取系统底层的服务
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 决定条目显示的个数
        public int getCount() {
            // The count is zero until the worker has filled the list, although the adapter is only
            // attached after that.
            return list.size();
        }

        // 获取某个索引位置的列表项 的数据
        public Object getItem(int item) {
            return list.get(item);
        }

        public long getItemId(int arg0) {
            // The row position doubles as the id; Fellow ids are shown through the hidden id view
            // instead.
            return arg0;
        }

        /**
         * Binds one Fellow to a row and reuses recycled views through ViewHolder to avoid repeated
         * findViewById calls. Every branch resets visibility and tags, so a recycled row never
         * keeps the previous post's images or URLs.
         */
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            ImageView imageView = null;
            TextView name = null;
            TextView cont = null;
            TextView date = null;
            TextView id = null;
            TextView praise = null;
            TextView replys = null;
            ImageView img1 = null;
            ImageView img2 = null;
            ImageView img3 = null;
            ImageView praise2 = null;
            TextView isComment = null;
            // A row is inflated only when the ListView has no recycled view to offer. The new
            // holder is stored as the row's tag so that later reuse can skip the lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.circlelist_item,
                        null);
                imageView = (ImageView) convertView
                        .findViewById(R.id.circle_item_img);
                name = (TextView) convertView.findViewById(R.id.circle_item_name);
                cont = (TextView) convertView.findViewById(R.id.circle_item_cont);
                date = (TextView) convertView.findViewById(R.id.circle_item_date);
                id = (TextView) convertView.findViewById(R.id.circle_item_id);
                praise = (TextView) convertView.findViewById(R.id.praise);
                replys = (TextView) convertView.findViewById(R.id.replys);
                img1 = (ImageView) convertView.findViewById(R.id.cricleitemimg1);
                img2 = (ImageView) convertView.findViewById(R.id.cricleitemimg2);
                img3 = (ImageView) convertView.findViewById(R.id.cricleitemimg3);
                praise2 = (ImageView) convertView.findViewById(R.id.praise2);
                isComment = (TextView) convertView.findViewById(R.id.circle_item_isComment);
                holder = new ViewHolder(imageView, name, cont, date, id, praise, replys, img1, img2, img3, praise2, isComment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                imageView = holder.imageView;
                name = holder.name;
                cont = holder.cont;
                date = holder.date;
                id = holder.id;
                praise = holder.praise;
                replys = holder.replys;
                img1 = holder.img1;
                img2 = holder.img2;
                img3 = holder.img3;
                praise2 = holder.praise2;
                isComment = holder.isComment;
            }
            // 把数据放入组件中
            Fellow fellow = list.get(position);
            name.setText(fellow.getName());
            cont.setText(fellow.getPhone().toString());
            date.setText(fellow.getEmail());
            isComment.setText(fellow.getIsComment());
            id.setText(fellow.getId() + "");
            // A zero count shows the bare label; otherwise the count is prefixed, so 3 praises
            // display as "3赞". Replies follow the same rule.
            if (fellow.getPraise() == 0)
                praise.setText("赞");
            else
                praise.setText(fellow.getPraise() + "赞");
            if (fellow.getReplys() == 0)
                replys.setText("评论");
            else
                replys.setText(fellow.getReplys() + "评论");
            // The value "1" selects case_12; anything else selects case_14. A null isComment would
            // throw here.
            if (fellow.getIsComment().equals("1")) {
                praise2.setImageResource(R.drawable.case_12);
            } else {
                praise2.setImageResource(R.drawable.case_14);
            }

            // The task starts before the tag is set, but onPostExecute runs on the main thread
            // after getView returns. Its check therefore sees this row's final tag.
            asyncImageLoad(imageView, fellow.getFaceURL());
            // Only values longer than five characters count as URLs. Shorter ones such as "" or
            // "null" get an empty tag, which never equals the task's url, so no avatar is shown
            // for them.
            if (fellow.getFaceURL() != null && fellow.getFaceURL().length() > 5)
                imageView.setTag(fellow.getFaceURL());
            else
                imageView.setTag("");
            // A present image is shown, tagged with its URL for the click handler, and loaded.
            if (fellow.getImg1() != null && fellow.getImg1().length() > 5) {
                img1.setVisibility(View.VISIBLE);
                img1.setTag(fellow.getImg1());
                loadImg(img1, fellow.getImg1());
            } else {
                // An absent image is still passed through BitmapUtils with null, then hidden with
                // INVISIBLE so it keeps its slot.
                loadImg(img1, null);
                img1.setVisibility(View.INVISIBLE);
                img1.setTag("");
            }

            if (fellow.getImg2() != null && fellow.getImg2().length() > 5) {
                img2.setVisibility(View.VISIBLE);
                img2.setTag(fellow.getImg2());
                loadImg(img2, fellow.getImg2());
            } else {
                loadImg(img2, null);
                img2.setVisibility(View.INVISIBLE);
                img2.setTag("");
            }


            if (fellow.getImg3() != null && fellow.getImg3().length() > 5) {
                img3.setVisibility(View.VISIBLE);
                img3.setTag(fellow.getImg3());
                loadImg(img3, fellow.getImg3());
            } else {
                loadImg(img3, null);
                img3.setVisibility(View.INVISIBLE);
                img3.setTag("");
            }
            // When none of the three images has a URL, all three become GONE and the image strip
            // collapses. When at least one exists, the missing ones stay INVISIBLE. For example,
            // with only img2 set, img1 and img3 hold their space and img2 stays in the middle
            // slot.
            if ((fellow.getImg1() == null || fellow.getImg1().length() <= 5) && (fellow.getImg2() == null || fellow.getImg2().length() <= 5) && (fellow.getImg3() == null || fellow.getImg3().length() <= 5)) {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * A view holder pattern to save the view reference in current view.
     */
    private final class ViewHolder {
        /**
         * These are the views of one row, looked up once at inflation and reused on every later
         * binding of that row.
         */
        public ImageView imageView;
        public TextView name;
        public TextView cont;
        public TextView date;
        public TextView id;
        public TextView praise;// 点赞数目
        public TextView replys;// 回复数目
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView praise2;
        public TextView isComment;// 是否能评论


        public ViewHolder(ImageView imageView, TextView name, TextView cont,
                          TextView date, TextView id, TextView praise, TextView replys, ImageView img1, ImageView img2, ImageView img3, ImageView praise2, TextView isComment) {
            this.imageView = imageView;
            this.name = name;
            this.cont = cont;
            this.date = date;
            this.id = id;
            this.praise = praise;
            this.replys = replys;
            this.img1 = img1;
            this.img2 = img2;
            this.img3 = img3;
            this.praise2 = praise2;
            this.isComment = isComment;

        }
    }


    // 背景异步线程加载头像，切换界面时不阻塞
    private void asyncImageLoad(final ImageView imageView, final String url) {
        // Each call creates a new task, and earlier tasks for a recycled row are not cancelled.
        // Their results are dropped by the tag check in onPostExecute.
        AsyncImageTask task = new AsyncImageTask(imageView);
        task.execute(url);

    }

    /**
     * The url is kept from doInBackground so that onPostExecute can check whether the row view
     * still belongs to the same post.
     */
    private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
        private ImageView imageView;
        private String url;

        public AsyncImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Uri doInBackground(String... params) {
            Uri imageUri;
            url = params[0];
            try {
                // Any download failure is caught and becomes a null Uri, which onPostExecute
                // ignores.
                imageUri = MyService.getImage(params[0], cache);
            } catch (Exception e) {
                e.printStackTrace();
                imageUri = null;
            }
            return imageUri;


        }

        protected void onPostExecute(Uri imageUri) {

            // 行已被复用给别的帖子时不再回显
            if (imageUri != null && this.imageView != null && imageView.getTag().equals(url)) {
                imageView.setImageURI(imageUri);// 回显头像

            }

        }

    }

    /**
     * Each call creates its own BitmapUtils and replaces the list's scroll listener. As a result,
     * only the most recently created instance is linked to scrolling.
     */
    public void loadImg(ImageView img, String url) {
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(img, url);
        circle_list.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
                false, true));
    }
}
