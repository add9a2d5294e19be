/*
 * Builds a paged message list screen inside a container view that the host adds to and removes
 * from ViewHome.instance. The constructor inflates the layout and sets up the title bar with this
 * object as its click listener. It then wires the adapter and refresh layout and loads page 1.
 * Pull-to-refresh resets pagecode to 1 and load-more increments it; both then call getData, whose
 * result is written into the shared datas list that the adapter reads directly. Tapping an unread
 * item that has a URL marks it read and opens a web view; if any unread item was opened, going
 * back asks ViewHome to reload its main data.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MessageDataResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ViewMessage implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private ListView message_list;

    private SmartRefreshLayout smart_refresh_layout;
    private View v_empty;

    /**
     * Page number sent by getData: it starts at 1, is reset to 1 on refresh and is incremented
     * before each load-more.
     */
    private int pagecode = 1;
    private ListAdapter adapter;
    /**
     * Backing list shared by the adapter and the item click handler; ListView positions index
     * straight into it.
     */
    private List<MessageDataResult.ListsBean> datas = new ArrayList<>();

    /**
     * Set once an item whose status was 0 is opened, and never reset in this class; onClick reads
     * it on back to decide whether ViewHome should call getMainData.
     */
    private boolean isClickWeidu = false;

    /**
     * Requests the page in pagecode on a background thread, then updates datas and the refresh
     * layout in onPostExecute on the UI thread.
     */
    private void getData() {
        new AsyncTask<Void, Void, HttpResult<MessageDataResult>>() {
            @Override
            protected HttpResult<MessageDataResult> doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getListNews("" + pagecode);
            }

            @Override
            protected void onPostExecute(HttpResult<MessageDataResult> resultHttpResult) {
                super.onPostExecute(resultHttpResult);
                // The refresh spinner stops on every outcome. Load-more is finished either below
                // when more pages remain, or in setNoMoreData.
                smart_refresh_layout.finishRefresh();
                // Only code "1" with a non-empty list is added; code "1" with an empty first page
                // clears the list. A null result, any other code, or an empty list falls through
                // to setNoMoreData.
                if (resultHttpResult != null && resultHttpResult.getCode().equals("1") && resultHttpResult.getData().getLists() != null && resultHttpResult.getData().getLists().size() > 0) {
                    // Page 1 replaces the list, so a refresh does not duplicate earlier rows,
                    // while later pages append.
                    if (pagecode == 1) {
                        datas.clear();
                    }
                    datas.addAll(resultHttpResult.getData().getLists());
                    adapter.notifyDataSetChanged();
                    // Example: now_page 2 of total_page 3 finishes load-more normally and returns,
                    // so loading more stays enabled; now_page 3 of 3 falls through to
                    // setNoMoreData.
                    if (resultHttpResult.getData().getNow_page() < resultHttpResult.getData().getTotal_page()) {
                        smart_refresh_layout.finishLoadMore();
                        return;
                    }
                } else if (pagecode == 1 && resultHttpResult != null && resultHttpResult.getCode().equals("1")) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                setNoMoreData();
            }
        }.execute();
    }

    /**
     * The order matters: containerView must be inflated before the title bar and init look up
     * views inside it.
     */
    ViewMessage(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_message"), null);
        AppUtil.initTitleDark(mContext, containerView, "消息中心", this);
        init();
    }

    public static ViewMessage getInstance(Context context) {
        return new ViewMessage(context);
    }


    private void init() {
        AppUtil.initNoData(mContext, containerView, "aiqu_no_activity", "暂无消息");
        initRefreshLayout();
        // The first load of page 1 starts during construction, before the host has attached
        // containerView.
        getData();
    }

    private void initRefreshLayout() {
        message_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "message_list"));
        adapter = new ListAdapter();
        message_list.setAdapter(adapter);
        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("gmh", "url-=====" + datas.get(position).getUrl());
                // Items without a URL are ignored and stay unread.
                if (!TextUtils.isEmpty(datas.get(position).getUrl())) {
                    if (datas.get(position).getStatus() == 0) {
                        isClickWeidu = true;
                    }
                    // The read mark is only set locally; notifyDataSetChanged redraws the row
                    // right away, so its red dot disappears.
                    datas.get(position).setStatus(1);
                    adapter.notifyDataSetChanged();

                    // The detail page is stacked on ViewHome as another view, and its back
                    // callback removes only that web view, leaving this list underneath.
                    ViewHome.instance.addView(ViewWeb.getInstance(mContext, "消息详情", datas.get(position).getUrl()).setCallBack(new ViewWeb.CallBack() {
                        @Override
                        public void back(View view) {
                            ViewHome.instance.removeView(view);
                        }
                    }).containerView);

                }
            }
        });

        smart_refresh_layout = containerView.findViewById(MResource.getIdByName(mContext, "id", "smart_refresh_layout"));
        v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));

        smart_refresh_layout.setEnableRefresh(true);
        smart_refresh_layout.setEnableLoadMore(true);
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears any no-more-data state left by an earlier last page, so load-more works
                // again after a refresh; the empty view stays hidden until setNoMoreData decides.
                smart_refresh_layout.setNoMoreData(false);
                v_empty.setVisibility(View.GONE);
                pagecode = 1;
                getData();
            }
        });
        smart_refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The increment happens before the fetch, so getData requests the following page.
                pagecode++;
                getData();
            }
        });
    }

    /**
     * Ends load-more with no delay, as a success and with no more data. It then shows the empty
     * view only when datas is empty, e.g. after page 1 returns an empty list.
     */
    private void setNoMoreData() {
        smart_refresh_layout.finishLoadMore(0, true, true);

        if (datas.size() > 0) {
            v_empty.setVisibility(View.GONE);
        } else {
            v_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled; any other click passed on by the title bar is ignored.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            if (isClickWeidu) {
                ViewHome.instance.getMainData();
            }
            ViewHome.instance.removeView(containerView);
        }
    }

    /**
     * Reads datas directly, so every change to the list must be followed by notifyDataSetChanged;
     * item ids are simply positions.
     */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is ignored, so no state carries
            // over from earlier rows.
            View view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "view_message_item"), null);
            TextView title = view.findViewById(MResource.getIdByName(mContext, "id", "title"));
            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView content = view.findViewById(MResource.getIdByName(mContext, "id", "content"));
            View v_red = view.findViewById(MResource.getIdByName(mContext, "id", "v_red"));

            time.setText(datas.get(position).getTime());
            title.setText(datas.get(position).getTitle());
            // The message text is only made visible when it is non-empty; otherwise the view keeps
            // the layout's default visibility.
            if (!TextUtils.isEmpty(datas.get(position).getMessage())) {
                content.setVisibility(View.VISIBLE);
                content.setText(datas.get(position).getMessage());
            }
            // Status 1 means read and hides the red dot; any other value shows it.
            if (datas.get(position).getStatus() == 1) {
                v_red.setVisibility(View.GONE);
            } else {
                v_red.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
