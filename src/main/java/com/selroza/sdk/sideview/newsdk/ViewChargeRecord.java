/*
 * Shows a paged list of charge records inside a pull-to-refresh layout. pagecode holds the page to
 * fetch: refresh resets it to 1 and load-more increments it. getdata requests that page in the
 * background and adds the rows to datas, which ListAdapter renders. A page with fewer than 8 rows,
 * or a failed or empty response, ends paging and shows the empty view when datas holds no rows.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selroza.sdk.domain.ChargeRecordResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

class ViewChargeRecord implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private SmartRefreshLayout smart_refresh_layout;
    private ListView charge_list;
    /**
     * Rows from every page fetched so far; cleared only when page 1 comes back with rows.
     */
    private List<ChargeRecordResult.DataBean> datas = new ArrayList<>();
    /**
     * 1-based page number sent to ChargeRecord, shared by refresh, load-more and getdata.
     */
    private int pagecode = 1;
    private ListAdapter adapter;
    private View v_empty;

    ViewChargeRecord(Context context) {
        this.mContext = context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_charge_record"), null);

        AppUtil.initTitleDark(mContext, containerView, "账单记录", this);

        init();
    }

    private void init() {
        initRefreshLayout();
        // The first page loads right away, without a refresh gesture.
        getdata();
    }

    private void initRefreshLayout() {
        charge_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_list"));
        adapter = new ListAdapter();
        charge_list.setAdapter(adapter);

        smart_refresh_layout = containerView.findViewById(MResource.getIdByName(mContext, "id", "smart_refresh_layout"));
        v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));
        smart_refresh_layout.setEnableRefresh(true);//是否启用下拉刷新功能
        smart_refresh_layout.setEnableLoadMore(true);//是否启用上拉加载功能

//监听刷新和加载事件
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data state set by setNoMoreData so that load-more works again
                // after a refresh.
                smart_refresh_layout.setNoMoreData(false);
                v_empty.setVisibility(View.GONE);
                pagecode = 1;
                getdata();
            }
        });
        smart_refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances before the request, because getdata reads pagecode to choose the page.
                pagecode++;
                getdata();
            }
        });
    }

    private void getdata() {
        new AsyncTask<Void, Void, ChargeRecordResult>() {
            @Override
            protected ChargeRecordResult doInBackground(Void... voids) {
                // pagecode is read here, on the background thread, when the task runs.
                return GetDataImpl.getInstance(mContext).ChargeRecord(pagecode + "");
            }

            @Override
            protected void onPostExecute(ChargeRecordResult result) {
                // Ends the refresh animation whatever the result.
                smart_refresh_layout.finishRefresh();
                // Only a code of "1" with at least one row changes datas. Page 1 replaces the list
                // and later pages append to it.
                if (result != null && result.getCode().equals("1") && result.getData() != null && result.getData().size() > 0) {
                    if (pagecode == 1) {
                        datas.clear();
                    }
                    datas.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                    // A page of 8 or more rows means more may exist, so load-more stays enabled;
                    // e.g. 8 rows ends load-more normally, while 5 rows falls through to
                    // setNoMoreData.
                    if (result.getData().size() >= 8) {
                        smart_refresh_layout.finishLoadMore();
                        return;
                    }
                }
                setNoMoreData();
            }
        }.execute();
    }

    private void setNoMoreData() {
        // Finishes load-more at once with success true and noMoreData true, which stops further
        // load-more until a refresh resets it.
        smart_refresh_layout.finishLoadMore(0, true, true);//加载完毕之后设置是否开启下次加载
        if (datas.size() > 0) {
            v_empty.setVisibility(View.GONE);
        } else {
            v_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new view on each call, and that view fetches page 1 while it is being constructed.
     */
    public static ViewChargeRecord getInstance(Context context) {
        return new ViewChargeRecord(context);
    }

    @Override
    public void onClick(View view) {
        // Back removes the panel from ViewHome.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates only when no recycled view is given; the fields are then overwritten for
            // row i.
            if (view == null) {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_charge_record_item"), null);
            }
            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView type = view.findViewById(MResource.getIdByName(mContext, "id", "type"));
            TextView money = view.findViewById(MResource.getIdByName(mContext, "id", "money"));
            time.setText(datas.get(i).getD());
            type.setText(datas.get(i).getPaytype());
            // Math.floor cuts down to two decimals instead of rounding, e.g. 12.349 gives 12.34;
            // the result prints as a double, so 12.5 shows as "12.5".
            money.setText("" + Math.floor(datas.get(i).getB().doubleValue() * 100) / 100);
            return view;
        }
    }
}
