/*
 * Shows a paged, pull-to-refresh list of activity announcements fetched from the server, and opens
 * a tapped item as a web page stacked in the same container. The constructor inflates the layout,
 * sets up the list, adapter and refresh layout, then starts the first fetch. getdata sends
 * pagecode from a background task and merges the results into the shared datas list on the UI
 * thread. The refresh and load-more listeners only move pagecode and call getdata. addView and
 * removeView push and pop detail pages on fl_container.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ViewActivity  implements View.OnClickListener {
        /**
         * Reassigned on every getInstance call; nothing in this class reads it back.
         */
        static ViewActivity instance;
        Context mContext;
        private LayoutInflater inflater;
        public LinearLayout containerView;
        private ListView activity_list;
        private  ListAdapter adapter;
        private SmartRefreshLayout smart_refresh_layout;
        private View v_empty;
        private FrameLayout fl_container;
        /**
         * One-based page number sent to the server; refresh resets it to 1 and each load-more adds
         * one.
         */
        private int pagecode = 1;
        /**
         * Backing list for ListAdapter; it is only changed in onPostExecute, which runs on the UI
         * thread, the same thread the adapter reads it on.
         */
        List<ActivityResult.ListsBean> datas = new ArrayList<ActivityResult.ListsBean>();

        ViewActivity(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_activity"), null);
            // init must run before getdata because onPostExecute uses smart_refresh_layout and
            // adapter.
            init();
            getdata();
        }


        /**
         * Not a cached singleton: each call inflates a new view and fires a new request.
         */
        public static ViewActivity getInstance(Context context) {

                instance = new ViewActivity(context);

            return instance;
        }

        private void getdata() {
            new AsyncTask<Void, Void, ActivityResult>() {
                @Override
                protected ActivityResult doInBackground(Void... voids) {
                    // pagecode is read when the task runs and sent as text; after one load-more it
                    // goes out as "2".
                    return GetDataImpl.getInstance(mContext).getActivityList(pagecode + "");
                }

                @Override
                protected void onPostExecute(ActivityResult activityResult) {
                    super.onPostExecute(activityResult);
                    // finishRefresh runs on every result, including null or empty ones, so the
                    // refresh indicator always closes.
                    smart_refresh_layout.finishRefresh();
                    if (activityResult != null && activityResult.getLists() != null && activityResult.getLists().size() > 0) {
                        // Page 1 replaces the list and later pages append. For example, a refresh
                        // after three loaded pages clears those rows before adding the new first
                        // page.
                        if (pagecode == 1) {
                            datas.clear();
                        }
                        datas.addAll(activityResult.getLists());
                        adapter.notifyDataSetChanged();


                        // With now_page 2 of total_page 3, load-more stays available. At 3 of 3,
                        // or on a null or empty result, setNoMoreData closes it.
                        if (activityResult.getNow_page() < activityResult.getTotal_page()) {
                            smart_refresh_layout.finishLoadMore();
                        } else {
                            setNoMoreData();
                        }
                    } else {
                        setNoMoreData();
                    }

                }

            }.execute();
        }

        private void init() {
            AppUtil.initNoData(mContext,containerView,"aiqu_no_activity","暂无活动公告");
            fl_container = containerView.findViewById(MResource.getIdByName(mContext, "id", "fl_container"));
            initRefreshLayout();
        }

        private void initRefreshLayout() {
            activity_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "activity_list"));
            adapter = new ListAdapter();
            activity_list.setAdapter(adapter);


            activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped row's title and URL in a ViewWeb whose callback removes it
                    // again, so fl_container acts as a stack over the list.
                    addView(   ViewWeb.getInstance(mContext,datas.get(position).getPost_title(),datas.get(position).getUrl()).setCallBack(webView -> removeView(webView)).containerView);
                }
            });
            smart_refresh_layout = containerView.findViewById(MResource.getIdByName(mContext, "id", "smart_refresh_layout"));
            v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));
            smart_refresh_layout.setEnableRefresh(true);
            smart_refresh_layout.setEnableLoadMore(true);
            smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Re-enables load-more, which setNoMoreData may have switched off, and hides
                    // the empty view before reloading page 1.
                    smart_refresh_layout.setNoMoreData(false);
                    v_empty.setVisibility(View.GONE);
                    pagecode = 1;
                    getdata();
                }
            });
            smart_refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Incremented before the fetch, so a page that comes back empty still leaves
                    // pagecode advanced.
                    pagecode++;
                    getdata();
                }
            });
        }
        private void setNoMoreData() {
            // Ends load-more with no delay, as a success and in the no-more-data state. The empty
            // view is shown only when no rows have been loaded at all.
            smart_refresh_layout.finishLoadMore(0, true, true);
            if (datas.size() > 0) {
                v_empty.setVisibility(View.GONE);
            } else {
                v_empty.setVisibility(View.VISIBLE);
            }

        }
        class ListAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A new row is inflated on every call; the recycled view passed in is not used.
                View item = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "activity_item"), null);
                TextView title = item.findViewById(MResource.getIdByName(mContext, "id", "title"));
                title.setText(datas.get(position).getPost_title());
                TextView tag = item.findViewById(MResource.getIdByName(mContext, "id", "tag"));
                tag.setText(datas.get(position).getTag());
                TextView content = item.findViewById(MResource.getIdByName(mContext, "id", "content"));
                if(TextUtils.isEmpty(datas.get(position).getPost_content())){
                    content.setVisibility(View.GONE);
                }else{
                    content.setVisibility(View.VISIBLE);
                    content.setText(datas.get(position).getPost_content());
                }
                // A null tag is mapped to an empty string because a switch on a null String
                // throws. Tags not listed keep the layout's default colour.
                switch (datas.get(position).getTag() == null ? "" : datas.get(position).getTag()) {
                    case "新游上线":
                        tag.setTextColor(Color.rgb(255, 139, 139));
                        break;

                    case "游戏下架":
                        tag.setTextColor(Color.rgb(100, 100, 100));
                        break;
                    case "活动公告":
                        tag.setTextColor(Color.rgb(29, 213, 230));
                        break;
                    case "更新维护":
                        tag.setTextColor(Color.rgb(105, 145, 199));
                        break;
                    case "游戏攻略":
                        tag.setTextColor(Color.rgb(255, 177, 99));
                        break;
                    case "转游规则":
                        tag.setTextColor(Color.rgb(152, 101, 255));
                        break;
                    case "VIP表":
                        tag.setTextColor(Color.rgb(42, 203, 175));
                        break;
                }
                TextView time = item.findViewById(MResource.getIdByName(mContext, "id", "time"));
                time.setText("发布时间：" + datas.get(position).getTime());
                return item;

            }
        }

        @Override
        public void onClick(View v) {

        }
        /**
         * The parent check stops a view from being added twice, since a view may have only one
         * parent.
         */
        public void addView(View view) {
            if(view!=null&&view.getParent()==null){
                fl_container.addView(view);
            }
        }

        /**
         * Views that are already detached are ignored, so a repeated close does nothing.
         */
        public  void removeView(View view) {
            if(view!=null&&view.getParent()!=null){
                fl_container.removeView(view);
            }
        }


}
