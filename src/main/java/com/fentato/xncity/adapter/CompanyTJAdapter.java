/*
 * Fills a list of same-category companies, each row showing the company's logo, name and a nested
 * list of its latest news fetched from the server. getView binds the row and wires a tap on toCom
 * to open CompanyInfoActivity. It then calls setListView, which requests the news, parses the JSON
 * reply into FastNewsBean.MytestBean items and installs a CompanyFragmentListAdapter whose item
 * taps open ShareCompanyNewsActivity. The nested list's tag holds the cID it shows: getView sets
 * it before the request and onSuccess checks it, so a reply only lands in a row still showing that
 * company. When each request ends, the adapter given to the constructor is notified.
 */
package com.fentato.xncity.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.CompanyInfoActivity;
import com.fentato.xncity.activity.ShareCompanyNewsActivity;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.bean.SameSortCom;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.myview.MyListView;
import com.fentato.xncity.util.PortUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanyTJAdapter extends BaseAdapter {

    private FragmentActivity context;
    private List<SameSortCom> list;
    private String uName;
    /**
     * Adapter whose notifyDataSetChanged is called in onFinished of every news request.
     */
    private CompanyTJAdapter companyTJAdapter;

    /**
     * uName is forwarded to both opened screens, and companyTJAdapter is the adapter notified
     * after each news request.
     */
    public CompanyTJAdapter(FragmentActivity context, List<SameSortCom> list, String uName, CompanyTJAdapter companyTJAdapter) {
        this.context = context;
        this.list = list;
        this.uName = uName;
        this.companyTJAdapter = companyTJAdapter;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the SameSortCom stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            // Runs only for a new row; reused rows skip the lookups and take their holder from the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company_tj, null);



            holder.comHead = convertView.findViewById(R.id.comHead);

            holder.comName = convertView.findViewById(R.id.comName);

            holder.comNewsList = convertView.findViewById(R.id.comNewsList);

            holder.toCom = convertView.findViewById(R.id.toCom);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.comName.setText(list.get(position).cName);



        // A logo that is null, empty or lacks "http" is taken as a server path and gets BASE_IMG
        // prefixed, e.g. "logo/a.png" becomes BASE_IMG + "logo/a.png"; a full "http" URL is bound
        // as given.
        if (list.get(position).cLogo == null || list.get(position).cLogo.equals("") || !(list.get(position).cLogo.contains("http"))) {

            x.image().bind(holder.comHead, PortUtils.BASE_IMG + list.get(position).cLogo, AppConstant.options);
        } else {

            x.image().bind(holder.comHead, list.get(position).cLogo, AppConstant.options);
        }

        // The listener is set again on every bind, so a recycled row opens the company it now
        // shows.
        holder.toCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CompanyInfoActivity.class);
                intent.putExtra("cID", list.get(position).cID);
                intent.putExtra("cName", list.get(position).cName);
                intent.putExtra("uName",uName);
                context.startActivity(intent);
            }
        });

        // Asks for page "1" with "7" items of this company's news, using cID as the sort key. The
        // nested list is emptied when the row showed another company, and tagged with cID, so a
        // recycled row shows only its own company.
        if (!list.get(position).cID.equals(holder.comNewsList.getTag())) holder.comNewsList.setAdapter(null);
        holder.comNewsList.setTag(list.get(position).cID);
        setListView(PortUtils.companyNewsList, list.get(position).cID, "1", "7", holder.comNewsList);

        return convertView;
    }

    /**
     * Fetches one page of a company's news: id is sent as "sort", page as "page" and count as
     * "PageSize". The reply fills myListView only while its tag still equals id.
     */
    private void setListView(String uri, String id, String page, String count, MyListView myListView) {

        RequestParams params = new RequestParams(uri);
        params.addBodyParameter("sort", id);
        params.addBodyParameter("page", page);
        params.addBodyParameter("PageSize", count);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A reply for the company this row showed before it was recycled is dropped.
                if (!id.equals(myListView.getTag())) {
                    return;
                }

                final List<FastNewsBean.MytestBean> mList = new ArrayList<FastNewsBean.MytestBean>();

                try {
                    // The literal is the server's reply for no news; it is skipped, so the nested
                    // list stays empty. Any other reply is URL-decoded as UTF-8 as a whole before
                    // it is parsed.
                    if (!result.equals("[{\"mytest\": []}]")) {

                        String strTest = URLDecoder.decode(result, "UTF-8");

                        JSONArray mJsonArray = new JSONArray(strTest);

                        // Only the first object's "mytest" array is read; each entry becomes one
                        // news item.
                        JSONArray jsonArray = mJsonArray.getJSONObject(0).getJSONArray("mytest");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            FastNewsBean.MytestBean temp = new FastNewsBean.MytestBean();

                            // The name is URL-decoded a second time on its own before it becomes
                            // the title.
                            temp.setTitle(URLDecoder.decode(object.getString("name"), "UTF-8"));

                            temp.setPic(object.getString("pic"));

                            temp.setId(object.getString("id"));

                            temp.setTime(object.getString("addtime"));

                            temp.setType(object.getString("play"));

                            // playurl is kept in the item's tag field, and play in its type.
                            temp.setTag(object.getString("playurl"));

                            mList.add(temp);
                        }

                        // With no items, the nested list stays empty, as getView left it.
                        if (mList.size() != 0) {
                            CompanyFragmentListAdapter adapterList = new CompanyFragmentListAdapter(context, mList);

                            myListView.setAdapter(adapterList);

                            // mList is captured by the listener, so a tap's position indexes the
                            // items parsed from this reply.
                            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                    Intent intent = new Intent(context, ShareCompanyNewsActivity.class);
                                    intent.putExtra("from", "CompanyTJAdapter");
                                    // The opened screen gets a share URL made of shareCompanyNews
                                    // plus the news id, and "from" names this adapter.
                                    intent.putExtra("url", PortUtils.shareCompanyNews + mList.get(position).getId());
                                    intent.putExtra("newsID", mList.get(position).getId());
                                    intent.putExtra("title", mList.get(position).getTitle());
                                    intent.putExtra("uName", uName);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // On a decoding or parsing failure the trace is printed and no adapter is
                    // installed, so the list stays as getView left it.
                    e.printStackTrace();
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

                // Runs once the request ends, whether it succeeded, failed or was cancelled.
                companyTJAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Holds the four views found once per inflated row, stored in the row's tag for reuse.
     */
    class ViewHolder {

        CircleImageView comHead;

        TextView comName;

        MyListView comNewsList;

        RelativeLayout toCom;
    }

}
