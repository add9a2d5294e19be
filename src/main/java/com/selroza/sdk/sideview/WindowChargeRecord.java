/*
 * Shows the user's recharge history page by page in a ListView inside the side view. init sets up
 * the list, its adapter and a scroll listener, then loads page 1. After that the listener asks
 * getdata for the next page whenever the list stops at its last row. getdata appends each page to
 * datas, which ListAdapter renders, and sets isOver once the last page arrives. When page 1 has no
 * records, it shows the empty view instead. pagecode, isOver and datas are touched only from the
 * listener and from onPostExecute, both on the main thread.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ChargeRecordResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
class WindowChargeRecord implements View.OnClickListener {
    private static WindowChargeRecord windowChargeRecord;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Static, so getInstance replaces it with a newly inflated view on each call.
     */
    private static LinearLayout containerView;
    private ListView charge_list;
    private List<ChargeRecordResult.DataBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * A 1-based page number, advanced by the scroll listener before each further load and moved
     * back when that load fails.
     */
    private int pagecode = 1;
    private RelativeLayout rl_empty;
    private LinearLayout sum_lin;
    /**
     * Set once a loaded page equals the server's total page count; from then on the scroll
     * listener shows a toast instead of loading.
     */
    private boolean isOver=false;

    WindowChargeRecord(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_charge_record"), null);
        AppUtil.initTitle(mContext, containerView, "充值记录", this);
        init();
    }

    /**
     * Both branches build a new instance, so each call returns a fresh page that starts at page 1
     * with an empty list.
     */
    public static LinearLayout getInstance(Context mContext) {
        if (containerView == null) {
            windowChargeRecord = new WindowChargeRecord(mContext);
        } else {
            windowChargeRecord = null;
            containerView = null;
            windowChargeRecord = new WindowChargeRecord(mContext);
        }
        return containerView;
    }

    private void getdata() {
        // The page of this load: a scroll may advance pagecode again before its reply comes.
        final int page = pagecode;
        new AsyncTask<Void, Void, ChargeRecordResult>() {
            @Override
            protected ChargeRecordResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).ChargeRecord(page + "");
            }

            @Override
            protected void onPostExecute(ChargeRecordResult chargeRecordResult) {
                // The code is compared as the string "1". A null or any other result leaves the
                // list unchanged, and the next scroll asks for the same page again.
                if (chargeRecordResult != null && chargeRecordResult.getCode().equals("1")) {
                    // An empty first page means there are no records, so the empty view is
                    // attached and isOver and the list stay as they are.
                    if (page == 1 && chargeRecordResult.getData().size() == 0) {
                        charge_list.setEmptyView(rl_empty);
                        return;
                    }

                    datas.addAll(chargeRecordResult.getData());
                    adapter.notifyDataSetChanged();
                    // Matched against total_page exactly, so isOver is set only on the page whose
                    // number equals it.
                    if (page==chargeRecordResult.getTotal_page()){
                        isOver=true;
                    }

                } else {
                    pagecode = page - 1;
                }

            }
        }.execute();
    }

    private void init() {

        charge_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_list"));
        adapter = new ListAdapter();
        charge_list.setAdapter(adapter);
        charge_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // timestart starts at 0, so the first trigger passes the 2-second check; it is then
            // moved to each trigger's time.
            long timestart = 0;
            long timeend = 0;
            private boolean isLastRow = false;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double time = timeend - timestart;
                // 滑到底部停止且距上次加载超过2秒时加载下一页
                if (isLastRow && scrollState == SCROLL_STATE_IDLE && time > 2000) {
                    if (!isOver) {
                        pagecode = pagecode + 1;
                        getdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    timestart = timeend;
                    // Reset so that the next load needs a fresh scroll that reaches the last row
                    // again.
                    isLastRow = false;
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen; an empty list never sets it, so no further
                // page is asked for until page 1 has rows.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }

            }
        });
        // Looked up before getdata runs, so the reply for page 1 finds the empty view ready.
        rl_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_empty"));
        getdata();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }

        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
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
            // Reuses the recycled row when the ListView passes one and inflates only otherwise;
            // the three text views are looked up again on each call.
            if (view == null) {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_charge_record_item"), null);
            }
            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView type = view.findViewById(MResource.getIdByName(mContext, "id", "type"));
            TextView money = view.findViewById(MResource.getIdByName(mContext, "id", "money"));
            time.setText(datas.get(i).getD());
            type.setText(datas.get(i).getPaytype());
            // Rounds to whole cents, e.g. 12.349 → 1234.9 → 1235 → 12.35; truncating would show
            // 0.29 as 0.28, since 0.29 * 100 is 28.999… as a double.
            money.setText(Math.round(datas.get(i).getB().doubleValue() * 100) / 100D + "");
            return view;
        }
    }
}
