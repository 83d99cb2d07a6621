/*
 * Fetches the companies linked to a user name taken from the launching Intent and shows them in a
 * ListView. The name is sent to PortUtils.getMyCompany with an xUtils GET. The success callback
 * parses the reply into SameSortCom items, then sets an anonymous BaseAdapter over that list. Each
 * row shows the company name and a logo, and a tap opens CompanyInfoActivity with the company id,
 * the name and the same user name. The error, cancel and finish callbacks are empty, so a failed
 * request leaves the list blank.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.bean.SameSortCom;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAllComActivity extends BaseActivity {
    private ListView listView;
    /**
     * Read from the "uName" extra and null if that extra is absent. It is sent as the request's
     * "uname" parameter and is forwarded unchanged to CompanyInfoActivity.
     */
    private String uName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_com);
        init();
    }

    private void init() {
        uName = getIntent().getStringExtra("uName");
        listView = (ListView) findViewById(R.id.listView);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request runs once, on creation. Nothing in this class fetches the list again, so
        // coming back to this screen shows the list as it was first loaded.
        setListView(PortUtils.getMyCompany, uName);
    }

    private void setListView(String url, final String uName) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", uName);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "我的关注\t\t" + result);
                // Declared final so the adapter below can read it. It is filled only inside the
                // try, so a parse failure leaves the ListView without an adapter.
                final List<SameSortCom> list = new ArrayList<SameSortCom>();
                try {
                    // The reply must be an array whose first object holds a "mytest" array, e.g.
                    // [{"mytest":[{"id":..,"name":..,"logo":..}]}]. An empty outer array or a
                    // missing key throws JSONException, which the catch below handles.
                    JSONArray array = new JSONArray(result);
                    JSONObject jsonObject = array.getJSONObject(0);
                    JSONArray array2 = jsonObject.getJSONArray("mytest");
                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject item = array2.getJSONObject(i);
                        // getString throws if "id" or "logo" is missing, which stops the whole
                        // list rather than skipping the one item. The name is read through
                        // JsonUtils.getStringFromCode instead of directly.
                        SameSortCom sameSortCom = new SameSortCom(item.getString("id"), JsonUtils.getStringFromCode(item,"name"), item.getString("logo"));
                        list.add(sameSortCom);
                    }

                    // The adapter is built only after every item has parsed, so the list shows
                    // either all companies or none.
                    listView.setAdapter(new BaseAdapter() {

                        @Override
                        public int getCount() {
                            return list.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            // Returns the position itself, not the SameSortCom. getView reads the
                            // company from list directly.
                            return position;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            // A recycled row carries its ViewHolder in the view tag, so the
                            // findViewById lookups run only when a new row is inflated.
                            ViewHolder holder = null;
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = LayoutInflater.from(MyAllComActivity.this).inflate(R.layout.item_my_all_com, null);
                                holder.head = (CircleImageView) convertView.findViewById(R.id.comHead);
                                holder.name = (TextView) convertView.findViewById(R.id.comName);
                                holder.relative = (RelativeLayout) convertView.findViewById(R.id.toCom);
                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            holder.name.setText(list.get(position).cName);
                            // Logo choice: a null or empty value uses R.mipmap.logo. A value
                            // containing "http" anywhere is bound as it is. Any other value is
                            // treated as relative, so "a/b.png" becomes PortUtils.BASE_IMG +
                            // "a/b.png".
                            if (list.get(position).cLogo != null && !list.get(position).cLogo.equals("")) {
                                if (list.get(position).cLogo.contains("http")){
                                    x.image().bind(holder.head, list.get(position).cLogo, AppConstant.options);
                                }else {
                                    x.image().bind(holder.head, PortUtils.BASE_IMG  + list.get(position).cLogo, AppConstant.options);

                                }
                            } else {
                                // The fallback is set explicitly because a recycled row could
                                // otherwise keep the previous company's image.
                                holder.head.setImageResource(R.mipmap.logo);
                            }

                            // A new listener is attached on every bind so it captures the current
                            // position. It replaces the one left over from the row's earlier use.
                            holder.relative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyAllComActivity.this, CompanyInfoActivity.class);
                                    intent.putExtra("cID", list.get(position).cID);
                                    intent.putExtra("cName", list.get(position).cName);
                                    intent.putExtra("uName", uName);
                                    startActivity(intent);
                                }
                            });
                            return convertView;
                        }

                        // Holds the three row views so they are looked up once per inflated row.
                        class ViewHolder {
                            CircleImageView head;
                            TextView name;
                            RelativeLayout relative;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
