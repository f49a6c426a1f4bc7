/*
 * Shows a searchable list of fellow doctors fetched from the server, and opens a QR scanner from a
 * header row. onCreate shows a progress dialog and starts a thread that parses the "doctors" array
 * into the list field. It then sends message 33 to handler, which builds a ContactAdapter on the
 * UI thread and reveals the list. Item clicks, search filtering and clearing all go through that
 * adapter, so they only work once it exists. A scan result that matches the app's friend-detail
 * URL with an 11-character phone opens SendMsgDetail3; any other code opens CodeTextActivity.
 * AsyncImageTask, ViewHolder and MyAdapter together make a row adapter that loads avatars from the
 * same list.
 */
package com.telvoto.firend;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.ContactAdapter;
import com.easemob.chatuidemo.domain.User;
import com.example.qr_codescan.CodeTextActivity;
import com.example.qr_codescan.MipcaActivityCapture;
import com.telvoto.config.URLConfig;
import com.telvoto.patient.R;
import com.telvoto.utils.MyService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFellow extends Activity {
    /**
     * Null until handler case 33 runs.
     */
    private ContactAdapter adapter;//用于填充数据
    private InputMethodManager inputMethodManager;//隐藏软键盘使用
    private ProgressDialog pd;//进度条
    private ListView listView;
    /**
     * Written by the fetch thread and read by the handler and MyAdapter.
     */
    private List<User> list;
    private LinearLayout codeLinearLayout;
    /**
     * Identifies the scanner's result in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除程序标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.addfellow);
        codeLinearLayout = (LinearLayout) findViewById(R.id.qrcode);
        pd = new ProgressDialog(this);
        // Dismissed either by handler case 33 or by the fetch error path.
        MyService.MyProgressDialog(pd);
        listView = (ListView) findViewById(R.id.list_fellow);
        SharedPreferences sp= getSharedPreferences("test", MODE_PRIVATE);
        final String loginId= sp.getString("loginId", "");

        // Avatar images fetched by MyService.getImage are stored here; mkdirs also creates missing
        // parent directories.
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // loginId is an empty string if it was never stored.
                    String url = URLConfig.allfellow + "?id=" + loginId;
                    String result = MyService.HttpGet(url);
                    System.out.println("添加同道中人好友列表:" + url+" "+result);
                    JSONObject myobj = new JSONObject(result);
                    JSONArray myarray = myobj.getJSONArray("doctors");
                    list = new ArrayList<User>();
                    // A missing key in any entry throws JSONException, which aborts the whole list
                    // and goes to the catch block.
                    for (int j = 0; j < myarray.length(); j++) {
                        JSONObject obj = myarray.getJSONObject(j);
                        // phone becomes the User's constructor argument, which item clicks read
                        // back as the username.
                        User item = new User(obj.getString("phone"));
                        item.setAvatar(obj.getString("faceURL"));
                        item.setNick(obj.getString("name"));
                        item.setId(obj.getInt("id"));
                        list.add(item);
                    }

                    // what 33 selects the handler branch; the handler reads the list field, not
                    // msg.obj.
                    handler.sendMessage(handler.obtainMessage(33, list));
                } catch (final Exception e) {
                    e.printStackTrace();
                    // On failure the dialog is dismissed on the UI thread and the list stays
                    // without an adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        };
        new Thread(runnable).start();

        //同道中人listview 绑定点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(AddFellow.this, FellowDetail.class);
                Bundle b = new Bundle();
                // Joins id and username with a hyphen; e.g. id 12 and username 13800000000 give
                // "12-13800000000".
                b.putString("clickId", adapter.getItem(arg2).getId() + "-" + adapter.getItem(arg2).getUsername());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        codeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(AddFellow.this, MipcaActivityCapture.class);
                // If the scanner is already in the task, the activities above it are cleared
                // instead of a second copy being stacked.
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The result comes back through onActivityResult under SCANNIN_GREQUEST_CODE.
                startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);

            }
        });
        //搜索那块的布局
        query = (EditText)findViewById(R.id.query);//获取搜索框
        query.setHint(R.string.search);
        clearSearch = (ImageButton)findViewById(R.id.search_clear);//获取清除搜索按钮

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Before the list loads, adapter is null; the resulting exception is caught
                    // and the user is asked to retry after loading.
                    adapter.getFilter().filter(s);//按输入内容过滤列表
                    if (s.length() > 0) {//当输入框输入了数据
                        clearSearch.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the button but keeps its layout space.
                        clearSearch.setVisibility(android.view.View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "请等待数据加载完毕后重新输入", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which resets the filter and hides this
                // button.
                query.getText().clear();//文本框为空
                hideSoftKeyboard();//隐藏软键盘
            }
        });
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    pd.dismiss();
                    adapter = new ContactAdapter(AddFellow.this, R.layout.row_contact, list);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片异步加载的Task
     */
    private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {

        private ImageView imageView;

        public AsyncImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        // 后台异步请求图片
        @Override
        protected Uri doInBackground(String... params) {
            Uri image = null;
            try {
                // A download failure is logged and leaves image null, so onPostExecute skips it.
                image = MyService.getImage(params[0], cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        // 为对应的ImageView加载图片
        @Override
        protected void onPostExecute(Uri result) {
            if (result != null && imageView != null) {
                imageView.setImageURI(result);
            }
        }

    }

    /**
     * 为ImageView异步加载图片
     * @param imageView
     * @param url
     */
    private void asyncImageLoad(ImageView imageView, String url) {
        AsyncImageTask task = new AsyncImageTask(imageView);
        task.execute(url);// 异步请求图片数据
    }

    /**
     * 自定义ViewHolder 优化 listview
     */
    private final class ViewHolder {
        public ImageView imageView;
        public TextView name;//姓名
        public TextView uid;//id-手机号
        public ViewHolder(ImageView imageView, TextView name,TextView uid) {
            this.imageView = imageView;
            this.name = name;
            this.uid=uid;

        }
    }

    /**
     * 自定义填充数据的适配器
     */
    private class MyAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public MyAdapter() {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ImageView imageView = null;
            TextView name = null;
            TextView uid=null;
            // A new row is inflated and tagged with its holder; a recycled row reads the holder
            // back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.addfellow_item, null);
                imageView = (ImageView) convertView.findViewById(R.id.addfe_item_img);
                name = (TextView) convertView.findViewById(R.id.addfe_item_name);
                uid=(TextView)convertView.findViewById(R.id.addfe_item_id);
                holder = new ViewHolder(imageView, name,uid);
                convertView.setTag(holder);// 绑定ViewHolder对象
            }else {
                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
                imageView = holder.imageView;
                name = holder.name;
                uid=holder.uid;

             }
            // 设置TextView显示的内容，即我们存放在动态数组中的数据
            User e=list.get(position);
            name.setText(e.getName());
            // Shows id and phone joined by a hyphen, e.g. "12-13800000000".
            uid.setText(e.getId().toString()+"-"+e.getPhone().toString());
            //网络图片实时加载
            asyncImageLoad(imageView, e.getFaceURL());

             return convertView;
        }
    }

    // 隐藏软键盘
    void hideSoftKeyboard() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so hiding is attempted only when a view
        // has focus and the soft input mode is not STATE_HIDDEN.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void back(View view) {
        finish();
    }
    File cache;
    EditText query;

    ImageButton clearSearch;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // 取消扫描时没有返回数据
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    String code=bundle.getString("result");
                    System.out.println("二维码中的内容："+code);
                    // Only codes that start with the app's friend-detail URL are checked for a
                    // phone number.
                    if(code.startsWith(URLConfig.Interface_URL+"relation/friend/detail2?phone=")){
                        // Takes everything after the last "phone=" (6 characters long); e.g.
                        // "...detail2?phone=13800000000" gives "13800000000", which has 11
                        // characters and so opens SendMsgDetail3.
                        String sendUsername=code.substring(code.lastIndexOf("phone=")+6,code.length());
                      if(sendUsername!=null&&sendUsername.length()==11){//11位表示手机号码
                          Intent intent=new Intent(AddFellow.this, SendMsgDetail3.class);
                          System.out.println("如果属于自己APP的二维码则获取手机号码："+sendUsername);
                          // The scanner's bundle is reused, with the extracted number added under
                          // "username".
                          bundle.putString("username", sendUsername);
                          intent.putExtras(bundle);
                          startActivity(intent);
                      }else{
                          // Any other length falls back to showing the raw code text.
                          Intent intent=new Intent(AddFellow.this, CodeTextActivity.class);
                          bundle.putString("codetext", code);
                          intent.putExtras(bundle);
                          startActivity(intent);
                      }
                    }else{
                        Intent intent=new Intent(AddFellow.this, CodeTextActivity.class);
                        bundle.putString("codetext", code);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
        }
    }



}
