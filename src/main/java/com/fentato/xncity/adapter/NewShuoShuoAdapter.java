/*
 * Binds a feed of user posts, each with author, time, text, type, a nine-image grid, a like button
 * with its count, and a line naming who commented. Two requests go to the server: getPingList
 * fetches a post's comments and records in map whether it has any, and Zan sends a like and
 * updates the post bean. Tags on the head image and on pingName hold the headimg and post id a row
 * shows, so recycled rows reset their avatar and late comment replies only write to the row still
 * showing that post. isShowZan is shared by every row: at -1, set by the constructor or after a
 * successful like, each like button ignores taps.
 */
package com.fentato.xncity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentato.xncity.R;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.myview.ExpandTextView;
import com.fentato.xncity.myview.NineGridTestLayout;
import com.fentato.xncity.myview.SnsPopupWindow;
import com.fentato.xncity.myview.SquareCenterImageView;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewShuoShuoAdapter extends BaseAdapter {

    private Context context;
    private List<ShuoShuoBean.MytestBean> list;
    String uName;
    /**
     * Post id to whether the post has commenters. An entry is only written when a non-empty
     * comments reply is parsed.
     */
    Map<String, Boolean> map = new HashMap<>();
    int isShowZan;
    private View parent;

    public NewShuoShuoAdapter(View parent, Context context, String uName, List<ShuoShuoBean.MytestBean> list, int isShowZan) {
        this.context = context;
        this.list = list;
        this.uName = uName;
        this.isShowZan = isShowZan;
        this.parent = parent;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the sibling adapters, this returns the post bean itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            // Runs only for a new row; reused rows take their holder from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bbs_nine_grid, null);

            holder.head = convertView.findViewById(R.id.shuo_user_head);
            holder.name = convertView.findViewById(R.id.tv_shuo_name);
            holder.time = convertView.findViewById(R.id.tv_shuo_time);
            holder.content = convertView.findViewById(R.id.shuoshuo_content);
            holder.type = convertView.findViewById(R.id.tv_shuo_type);
            holder.layout = convertView.findViewById(R.id.layout_nine_grid);
            holder.zan = convertView.findViewById(R.id.zan);
            holder.zanCounts = convertView.findViewById(R.id.tvZanCounts);
            holder.btnZan = convertView.findViewById(R.id.btnZan);
            holder.digCommentBody = convertView.findViewById(R.id.digCommentBody);
            holder.pingName = convertView.findViewById(R.id.pingName);

            // The head's tag holds the headimg the row shows. The image further down is bound
            // only when this tag equals the current post's headimg.
            holder.head.setTag(list.get(position).getHeadimg());
            holder.head.setImageResource(R.mipmap.logo);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
            // A row inflated for another post's head shows the logo until this post's head is bound.
            if (holder.head.getTag() == null || !holder.head.getTag().equals(list.get(position).getHeadimg())) {
                holder.head.setTag(list.get(position).getHeadimg());
                holder.head.setImageResource(R.mipmap.logo);
            }
        }

        holder.content.setText(list.get(position).getContent());
        holder.type.setText(list.get(position).getTypename());
        holder.name.setText(list.get(position).getUsername());
        holder.time.setText(list.get(position).getAddTime());
        // Likes is held as a string and shown as it is.
        holder.zanCounts.setText(list.get(position).getLikes());
        holder.layout.setIsShowAll(false);
        holder.layout.setSpacing(10f);
        holder.layout.setUrlList(list.get(position).getList());

        // With a null or empty headimg nothing is bound, and the logo set above stays.
        if (list.get(position).getHeadimg() != null && !list.get(position).getHeadimg().equals("")) {

            if (holder.head.getTag() != null && holder.head.getTag().equals(list.get(position).getHeadimg())) {
                // When containsAny finds "http" the headimg is loaded as given; otherwise it is a
                // server path and gets BASE_IMG prefixed.
                if (AndroidUtil.containsAny(list.get(position).getHeadimg(), "http")) {
                    x.image().bind(holder.head, list.get(position).getHeadimg(), AppConstant.options);
                } else {
                    x.image().bind(holder.head, PortUtils.BASE_IMG + list.get(position).getHeadimg(), AppConstant.options);
                }
            }
        }

        final ViewHolder finalHolder = holder;
        // The icon follows the post's isZan string: "False" shows the plain icon and "True" the
        // pressed one.
        if (list.get(position).getIsZan() != null && list.get(position).getIsZan().equals("False")) {

            holder.btnZan.setImageResource(R.mipmap.icon_zan);
        }

        if (list.get(position).getIsZan() != null && list.get(position).getIsZan().equals("True")) {

            holder.btnZan.setImageResource(R.mipmap.icon_zan_press);
        }

        // A stored result decides visibility, when "true" finds this row already naming the post's
        // commenters. Else the comments are requested; pingName's tag says which post the row shows.
        boolean namesShown = holder.pingName.getTag() != null && holder.pingName.getTag().equals(list.get(position).getId());
        holder.pingName.setTag(list.get(position).getId());
        // The stored result is used when it is false, or when it is true and this row already
        // names the post's commenters. Examples: map false hides the body with no request. Map
        // true on a row recycled from another post requests again, so pingName gets this post's
        // names. No entry also leads to a request.
        if (map.get(list.get(position).getId()) != null && (namesShown || !map.get(list.get(position).getId()))) {

            if (map.get(list.get(position).getId())) {
                holder.digCommentBody.setVisibility(View.VISIBLE);
            } else {
                holder.digCommentBody.setVisibility(View.GONE);
            }
        } else {

            // On this path visibility follows getPingList's return, and its onSuccess later shows
            // digCommentBody once names for this post arrive.
            if (getPingList(PortUtils.getPingShuoList, list.get(position).getId(), holder.digCommentBody, holder.pingName)) {
                holder.digCommentBody.setVisibility(View.VISIBLE);
            } else {
                holder.digCommentBody.setVisibility(View.GONE);
            }
        }

        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At -1 the tap does nothing, for this row and every other.
                if (isShowZan != -1) {
                    // A visitor with no user name is sent to the login screen instead of liking.
                    if (uName == null) {

                        AppSystemUtil.toLogin(context);
                    } else {

                        // Any isZan other than null or "False" counts as already liked and only
                        // shows a toast; null or "False" sends the like.
                        if (list.get(position).getIsZan() != null && !list.get(position).getIsZan().equals("False")) {

                            Toast.makeText(context, "你已经赞过了", Toast.LENGTH_SHORT).show();
                        } else {

                            // The row's button, count view and bean are passed so the reply can
                            // update both the screen and the post.
                            Zan(PortUtils.dianZan, uName, list.get(position).getId(), finalHolder.btnZan, finalHolder.zanCounts, list.get(position));
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Sends a like for post ssID by userName. The button stays unclickable until the request
     * finishes, which blocks repeated taps.
     */
    private void Zan(String url, String userName, String ssID, final SquareCenterImageView btnZan, final TextView zanCounts, final ShuoShuoBean.MytestBean bean) {

        btnZan.setClickable(false);

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("ssid", ssID);
        params.addBodyParameter("uname", userName);
        params.addBodyParameter("wx", "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // Code "1" means the like was recorded; e.g. a count of "4" becomes "5". The
                    // post keeps it, and the shown rows are bound again from their posts.
                    if (object.getString("code").equals("1")) {

                        btnZan.setImageResource(R.mipmap.icon_zan_press);
                        zanCounts.setText(String.valueOf(Integer.parseInt(zanCounts.getText().toString()) + 1));
                        // From here on every row's like button ignores taps, as the listener
                        // checks isShowZan.
                        isShowZan = -1;
                        bean.setIsZan("True");
                        bean.setLikes(String.valueOf(Integer.parseInt(bean.getLikes()) + 1));
                        notifyDataSetChanged();
                    } else {

                        // Any other code shows a failure toast and leaves the button, count and
                        // bean unchanged.
                        Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On an unparseable reply the trace is printed; onFinished still makes the
                    // button clickable again.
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

                // Runs after success, error or cancel, so the button does not stay blocked.
                btnZan.setClickable(true);

            }
        });
    }

    /**
     * Requests comments for post sID. map records the outcome. When there are commenters and the
     * row still shows sID, pingName gets their names and count and digCommentBody shows.
     */
    private boolean getPingList(String url, final String sID, final LinearLayout digCommentBody, final TextView pingName) {

        // A one-element array lets the callback write the flag that this method returns.
        final boolean[] flag = {false};


        RequestParams params = new RequestParams(url);

        params.addBodyParameter("ssid", sID);
        // The comments are requested with empty user name and wx values.
        params.addBodyParameter("uname", "");
        params.addBodyParameter("wx", "");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The literal is the reply for no comments; it writes nothing to map, so the
                // post's next bind requests again.
                if (!result.trim().equals("[{\"mytest\":[{}]}]")) {

                    List<FastNewsBean.MytestBean> list = new ArrayList<FastNewsBean.MytestBean>();
                    String userName = "";
                    int cox = 0;
                    try {
                        JSONArray mjson = new JSONArray(result);
                        JSONArray jsonArray = mjson.getJSONObject(0).getJSONArray("mytest");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            FastNewsBean.MytestBean temp = new FastNewsBean.MytestBean();
                            temp.setTitle(object.getString("username"));
                            // A username that containsAny already finds in the joined string is
                            // not added or counted again; otherwise it is appended with a
                            // full-width comma and cox grows by one. E.g. replies from A, B, A
                            // would give "A，B，" and cox 2.
                            if (!AndroidUtil.containsAny(userName, object.getString("username"))) {
                                userName += object.getString("username") + "，";
                                cox++;
                            }

                            temp.setDetail(object.getString("hfcontent"));
                            temp.setTime(object.getString("addTime"));
                            temp.setPic(object.getString("headimg"));
                            list.add(temp);
                        }

                        // cox counts the distinct names joined above.
                        if (cox != 0) {

                            Log.i("说说评论人数\t\t", cox + "");
                            // The names are written only if this row's pingName still belongs to
                            // sID; map is updated either way.
                            if (sID.equals(pingName.getTag())) {
                                // The trailing separator is cut before the count is appended, e.g.
                                // "A，B，" becomes "A，B" followed by the count 2.
                                pingName.setText(userName.substring(0, userName.lastIndexOf("，")) + "\t\t共" + cox + "人评论。");
                                digCommentBody.setVisibility(View.VISIBLE);
                            }
                            map.put(sID, true);
                            flag[0] = true;
                        } else {

                            flag[0] = false;
                            // A post whose entries yield no names is stored as false, so later
                            // binds hide its comment body without a request.
                            map.put(sID, false);
                        }

                    } catch (Exception e) {

                        // On a parsing failure the trace is printed and map gets no entry for sID.
                        e.printStackTrace();
                    }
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

        return flag[0];
    }

    /**
     * Views found once per inflated row and stored in the row's tag for reuse.
     */
    class ViewHolder {
        CircleImageView head;
        TextView name;
        TextView time;
        ExpandTextView content;
        TextView type;
        NineGridTestLayout layout;
        ImageView zan;
        SnsPopupWindow pupWindow;
        TextView zanCounts;
        SquareCenterImageView btnZan;
        LinearLayout digCommentBody;
        TextView pingName;
    }
}
