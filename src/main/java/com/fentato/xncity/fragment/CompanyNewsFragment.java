/*
 * Shows a paged list of news items for one sort ID, fetched over HTTP, with pull-to-refresh and
 * automatic load-more. newInstance stores the sort ID and user name as arguments, and initView
 * reads them, wires both refresh layouts and requests page 1 with a page size of 7. setListView
 * refills the shared list with page 1 and builds a new adapter, while loadMoreList appends later
 * pages to that same list. The index and isAdd fields carry the paging state between the two. A
 * second refresh layout serves as the empty or error state and can itself be pulled to reload page
 * 1.
 */
package com.fentato.xncity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.BaseActivity;
import com.fentato.xncity.activity.ShareCompanyNewsActivity;
import com.fentato.xncity.adapter.MainFragmentListAdapter;
import com.fentato.xncity.bean.FastNewsBean;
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

public class CompanyNewsFragment extends Fragment{
    private View view;

    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    MainFragmentListAdapter listAdapter;
    /**
     * Shared by both request paths: setListView clears and refills it and hands it to a new
     * adapter, loadMoreList appends to it, and item clicks read from it by position.
     */
    private List<FastNewsBean.MytestBean> list;

    private String sortID;
    private String uName;

    /**
     * Last page number requested by load-more. It starts at 1 because setListView loads page 1,
     * and every page-1 load ends by setting it back to 1.
     */
    private int index = 1;
    /**
     * When true, the next load-more raises index first. It is set false when a load-more fails or
     * returns an empty page, and only a page-1 load sets it back to true.
     */
    private boolean isAdd = true;

    private RelativeLayout progress;
    /**
     * Separate pull layout shown when page 1 comes back empty or fails. Its checkCanDoRefresh
     * always allows a pull, so a reload is possible even with no rows on screen.
     */
    private PtrClassicFrameLayout refreshLayout1;
    /**
     * Values go into the argument Bundle, which the system keeps when it recreates the fragment;
     * initView reads them back under the same keys.
     */
    public static CompanyNewsFragment newInstance(String sortID,String uName){
        CompanyNewsFragment fragment = new CompanyNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sortID",sortID);
        bundle.putString("uName",uName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_news, container, false);
        initView();
        return view;
    }

    private void initView(){

        Bundle bundle = getArguments();

        // With no arguments, sortID and uName stay null.
        if(bundle != null){
            sortID = bundle.getString("sortID");
            uName = bundle.getString("uName");
        }

        listView = (ListView) view.findViewById(R.id.listView);
        list = new ArrayList<>();
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLayout);
        progress = (RelativeLayout)view.findViewById(R.id.progress);

        refreshLayout.setPullToRefresh(false);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.disableWhenHorizontalMove(true);

        refreshLayout1 = (PtrClassicFrameLayout)view.findViewById(R.id.refreshLayout1);
        refreshLayout1.setPullToRefresh(false);
        refreshLayout1.disableWhenHorizontalMove(true);

        // First load: page 1 with seven items. The progress overlay is hidden only when a page-1
        // request ends.
        setListView(PortUtils.companyNewsList, sortID, "1","7");
        //设置下拉刷新
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setListView(PortUtils.companyNewsList, sortID, "1","7");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list has rows and its first row sits fully at the
                // top. The child count check guards getChildAt(0). With an empty list this returns
                // false, so a reload from the empty state goes through refreshLayout1.
                return listView.getChildCount() > 0
                        && (listView.getFirstVisiblePosition() == 0
                        &&listView.getChildAt(0).getTop() >= listView.getPaddingTop());
            }
        });
        //设置加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Passes the shared list so the new page lands after the rows that page 1 loaded.
                loadMoreList(PortUtils.companyNewsList,sortID,"7",list);
            }
        });


        refreshLayout1.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setListView(PortUtils.companyNewsList, sortID, "1","7");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }
        });

    }

    /**
     * Requests page 1 and, on success, replaces the list contents and installs a new adapter and
     * click listener. Whatever the outcome, onFinished completes both refresh animations and
     * resets index to 1 and isAdd to true, so the next load-more asks for page 2.
     */
    private void setListView(String url,String sortID,String page,String pageSize){
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("sort",sortID);
        requestParams.addBodyParameter("page",page);
        requestParams.addBodyParameter("PageSize",pageSize);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Cleared before parsing, so on the empty-result path the list ends up empty once
                // the adapter is notified below.
                list.clear();
                Log.i(BaseActivity.TAG,"加载返回数据\t\t" + s);
                try {
                    // Exact text match on the decoded reply: a mytest array holding one empty
                    // object means no results. It shows the empty-state layout and leaves the list
                    // cleared.
                    if (URLDecoder.decode(s,"UTF-8").equals("[{\"mytest\":[{}]}]")){
                        refreshLayout1.setVisibility(View.VISIBLE);
                    }else{
                        refreshLayout1.setVisibility(View.GONE);

                        // Expected shape: an array whose first element holds a mytest array of
                        // objects, each with name, pic, id, addtime, play and playurl. A missing
                        // key throws JSONException, which leaves the items parsed so far in the
                        // list and builds no new adapter.
                        JSONArray jsonArray = new JSONArray(URLDecoder.decode(s,"UTF-8"));
                        JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0;i < jsonArray1.length();i++){
                            JSONObject jsonObject = jsonArray1.getJSONObject(i);
                            FastNewsBean.MytestBean mytestBean = new FastNewsBean.MytestBean();
                            // Only name is URL-decoded a second time; the other fields keep the
                            // text from the already decoded reply.
                            mytestBean.setTitle(URLDecoder.decode(jsonObject.getString("name"),"UTF-8"));
                            mytestBean.setPic(jsonObject.getString("pic"));
                            mytestBean.setId(jsonObject.getString("id"));
                            mytestBean.setTime(jsonObject.getString("addtime"));
                            mytestBean.setType(jsonObject.getString("play"));
                            mytestBean.setTag(jsonObject.getString("playurl"));
                            list.add(mytestBean);
                        }
                        listAdapter = new MainFragmentListAdapter(getActivity(),list);
                        listView.setAdapter(listAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), ShareCompanyNewsActivity.class);
                                intent.putExtra("from","CompanyNewsFragment");
                                // The position indexes straight into list because the adapter was
                                // built on that same list.
                                intent.putExtra("url", PortUtils.shareCompanyNews +list.get(position).getId());
                                intent.putExtra("newsID",list.get(position).getId());
                                intent.putExtra("title",list.get(position).getTitle());
                                intent.putExtra("uName",uName);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list was cleared above; an adapter still holding it is told so when no new
                // one replaced it.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed page-1 load keeps the current rows and shows the empty-state layout so
                // the user can pull it to retry.
                refreshLayout1.refreshComplete();
                refreshLayout.refreshComplete();
                index = 1;
                isAdd = true;
                refreshLayout1.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException e) {
                refreshLayout1.refreshComplete();
                refreshLayout.refreshComplete();
                index = 1;
                isAdd = true;
                refreshLayout1.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            // Runs after success, error or cancel, so this paging reset follows every page-1 load.
            @Override
            public void onFinished() {
                refreshLayout.refreshComplete();
                refreshLayout1.refreshComplete();
                index = 1;
                isAdd = true;
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: after page 1, index is 1 and isAdd is true, so the first load-more requests page 2
     * and the next one page 3. If page 3 fails, isAdd turns false and every following call sends
     * page 3 again, until a page-1 load resets the state.
     */
    private void loadMoreList(String url,String sortId,String pageSize,final List<FastNewsBean.MytestBean> list){

        if (isAdd){
            index ++;
        }
        // A reply that comes after a page-1 load has put index back belongs to the old list.
        final int page = index;

        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("page",String.valueOf(index));
        requestParams.addBodyParameter("PageSize",pageSize);
        requestParams.addBodyParameter("sort",sortId);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Example: load-more sends page 3, a refresh then sets index to 1, and the late
                // page-3 reply stops here.
                if (page != index) return;
                try {
                    // Exact text of an empty mytest array, with a space after the colon, marks the
                    // end: isAdd keeps the page from advancing. The toast is skipped once the
                    // fragment has no activity.
                    if (URLDecoder.decode(s,"UTF-8").equals("[{\"mytest\": []}]")){
                        isAdd = false;
                        if (getActivity() != null) Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
                    }else{
                        JSONArray jsonArray = new JSONArray(URLDecoder.decode(s,"UTF-8"));
                        JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0;i < jsonArray1.length();i++){
                            JSONObject jsonObject = jsonArray1.getJSONObject(i);
                            FastNewsBean.MytestBean mytestBean = new FastNewsBean.MytestBean();
                            mytestBean.setTitle(URLDecoder.decode(jsonObject.getString("name"),"UTF-8"));
                            mytestBean.setPic(jsonObject.getString("pic"));
                            mytestBean.setId(jsonObject.getString("id"));
                            mytestBean.setTime(jsonObject.getString("addtime"));
                            mytestBean.setType(jsonObject.getString("play"));
                            mytestBean.setTag(jsonObject.getString("playurl"));
                            list.add(mytestBean);
                        }
                        // Notifies the adapter built by the last page-1 load, which shares this
                        // list.
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                isAdd = false;
            }

            @Override
            public void onCancelled(CancelledException e) {
                isAdd = false;
            }

            @Override
            public void onFinished() {
                // Passes true on every outcome, including an empty page, so the layout keeps
                // offering further loads.
                refreshLayout.loadMoreComplete(true);
            }
        });
    }
}
