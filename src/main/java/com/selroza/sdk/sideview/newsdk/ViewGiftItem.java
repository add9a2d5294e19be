/*
 * Shows one paged list of gifts of a single type, inside SmartRefreshLayout pull-to-refresh and
 * load-more. getgift fetches the page numbered by pagecode: page 1 replaces datas, and later pages
 * append to it. ListAdapter renders datas, with a claim button for unclaimed gifts and a copy
 * button for claimed ones. getReceive claims one gift and updates its row in place. getAllCode
 * claims everything at once and then reloads from page 1. Both report back through CallBack so the
 * owner can refresh its list of claimed codes.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ViewGiftItem implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private TextView tv_yjlq;
    private SmartRefreshLayout smart_refresh_layout;
    private ListView gift_list;
    private View v_empty;
    private ListAdapter adapter;
    /**
     * One of "1", "2" or "3", as set by the pager. It is parsed with Integer.parseInt in getgift,
     * and only "1" shows the one-click claim button.
     */
    private String type = "1";
    /**
     * 1-based page sent to the server. Refresh and one-click claim reset it to 1, and load-more
     * increments it before fetching.
     */
    private int pagecode = 1;
    /**
     * Backing list for ListAdapter; positions in it are the row indexes that getReceive updates.
     */
    private List<GiftResult.CBean.ListsBean> datas = new ArrayList<>();
    private CallBack callback;

    ViewGiftItem(Context context, String type) {
        mContext = context;
        this.type = type;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_gift_item"), null);
        init();
    }

    /**
     * The one-click claim button appears only for type "1" when at least one gift is listed, and
     * is re-evaluated after every getgift response.
     */
    private void checkYjlq() {
        if (type.equals("1") && datas.size() > 0) {
            tv_yjlq.setVisibility(View.VISIBLE);
        } else {
            tv_yjlq.setVisibility(View.GONE);
        }
    }

    /**
     * Claims all gifts in one request. On success it reloads the list from page 1 and notifies the
     * callback; on failure it shows the server message, or a generic error toast when the result
     * is null.
     */
    private void getAllCode() {
        new AsyncTask<Void, Void, HttpResult<Object>>() {
            @Override
            protected HttpResult<Object> doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(mContext).getAllCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HttpResult<Object> mHttpResult) {
                super.onPostExecute(mHttpResult);
                // Re-enabled whatever the outcome, undoing the setClickable(false) done at click
                // time.
                tv_yjlq.setClickable(true);
                if (mHttpResult != null) {
                    // Success is the string code "1"; any other code shows the server's message.
                    if (mHttpResult.getCode().equals("1")) {
                        Toast.makeText(mContext, "一键领取成功", Toast.LENGTH_SHORT).show();
                        // 刷新数据
                        smart_refresh_layout.setNoMoreData(false);//恢复没有更多数据的原始状态
                        v_empty.setVisibility(View.GONE);
                        pagecode = 1;
                        getgift();
                        if (callback != null) {
                            callback.refreshMyCode();
                        }
                        // The preference defaults to true, so only the first successful one-click
                        // claim also triggers clickQuick; after that the flag stays false.
                        if (SharedPrefs.getValue(mContext, "isFirstGetAllGift", true)) {
                            SharedPrefs.putValue(mContext, "isFirstGetAllGift", false);
                            if (callback != null) {
                                callback.clickQuick();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, mHttpResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public static ViewGiftItem getInstance(Context context, String type) {
        return new ViewGiftItem(context, type);
    }

    @Override
    public void onClick(View view) {

    }

    private void init() {
        AppUtil.initNoData(mContext, containerView, "aiqu_no_gift", "暂无福利礼包");
        tv_yjlq = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_yjlq"));
        tv_yjlq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button until the response arrives keeps repeated taps from sending
                // duplicate claim-all requests.
                tv_yjlq.setClickable(false);
                getAllCode();
            }
        });
        initRefreshLayout();
        getgift();
    }

    /**
     * Looks up the list, refresh layout and empty view, attaches the adapter, and wires refresh
     * and load-more to getgift through pagecode.
     */
    private void initRefreshLayout() {
        gift_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        adapter = new ListAdapter();
        gift_list.setAdapter(adapter);
        smart_refresh_layout = containerView.findViewById(MResource.getIdByName(mContext, "id", "smart_refresh_layout"));
        v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));
        smart_refresh_layout.setEnableRefresh(true);//启用刷新
        smart_refresh_layout.setEnableLoadMore(true);//启用加载
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears any earlier no-more-data state so load-more works again after a refresh,
                // and hides the empty view until the reload decides.
                smart_refresh_layout.setNoMoreData(false);//恢复没有更多数据的原始状态
                v_empty.setVisibility(View.GONE);
                pagecode = 1;
                getgift();
            }
        });
        smart_refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the fetch, so getgift requests the next page; for example,
                // after page 1 it asks for page 2.
                pagecode++;
                getgift();
            }
        });
    }

    private void setNoMoreData() {
        // Ends load-more at once, marked successful, and sets the no-more-data state, so further
        // load-more is blocked until it is reset.
        smart_refresh_layout.finishLoadMore(0,true,true);
        // The empty view shows only when nothing at all is listed, not merely when the last page
        // has been reached.
        if (datas.size() > 0) {
            v_empty.setVisibility(View.GONE);
        } else {
            v_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 礼包列表适配器
     */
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
            // Row ids are simply positions.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_gift_item"), null);
            final TextView item_gift_name = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
            final TextView item_gift_title = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
            final TextView item_gift_use = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_use"));
            final TextView code = v.findViewById(MResource.getIdByName(mContext, "id", "code"));
            final TextView vip = v.findViewById(MResource.getIdByName(mContext, "id", "tv_vip"));
            final TextView fuzhi = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
            final ProgressBar item_gift_jindu = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"));
            final TextView item_gift_surplus = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
            final LinearLayout pro_lin = v.findViewById(MResource.getIdByName(mContext, "id", "pro_lin"));

            item_gift_name.setText(datas.get(i).getName());
            item_gift_title.setText(datas.get(i).getExcerpt());
            item_gift_use.setText("使用说明：" + datas.get(i).getCard_context());
            code.setText(datas.get(i).getCode());
            // Remaining codes as an integer percentage of the total: 30 remaining of 120 gives
            // 30*100/120 = 25, shown as "25%"; 1 of 3 truncates to "33%".
            item_gift_surplus.setText(((datas.get(i).getRemain_num()) * 100 / datas.get(i).getCard_num()) + "%");
            // The bar's maximum is the total count and its progress is the remaining count, so it
            // matches the percentage text.
            item_gift_jindu.setMax(datas.get(i).getCard_num());
            item_gift_jindu.setProgress(datas.get(i).getRemain_num());
            String vipLevel = "";
            // is_vip equal to 1 takes priority, giving a 60dp badge; otherwise is_tx 0 hides the
            // badge, and any other is_tx value gives a 70dp tier badge.
            if (datas.get(i).getIs_vip() == 1) {
                vip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vip.getLayoutParams();
                layoutParams.width = DimensionUtil.dip2px(mContext, 60);
                vip.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "aiqu_huiyuan"));
                vip.setText(vipLevel);
            } else if (datas.get(i).getIs_tx() == 0) {
                vip.setVisibility(View.GONE);
            } else {
                // Default tier label used when is_tx falls outside 1 to 6, because the switch has
                // no default case.
                vipLevel = "青铜会员";
                switch (datas.get(i).getIs_tx()) {
                    case 1:
                        vipLevel = "青铜会员";
                        break;
                    case 2:
                        vipLevel = "白银会员";
                        break;
                    case 3:
                        vipLevel = "黄金会员";
                        break;
                    case 4:
                        vipLevel = "铂金会员";
                        break;
                    case 5:
                        vipLevel = "钻石会员";
                        break;
                    case 6:
                        vipLevel = "王者会员";
                        break;
                }
                vip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vip.getLayoutParams();
                layoutParams.width = DimensionUtil.dip2px(mContext, 70);
                vip.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "aiqu_duanwei"));
                vip.setText(vipLevel);
            }
            View.OnClickListener clickListener = null;
            // Status "0" marks an unclaimed gift: the code is hidden, stock progress is shown, and
            // the button claims it. Any other status shows the code, and the button copies it.
            if (datas.get(i).getStatus().equals("0")) {
                code.setVisibility(View.GONE);
                pro_lin.setVisibility(View.VISIBLE);
                fuzhi.setText("领取");
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final position i is captured so that getReceive can update this row
                        // after the request.
                        getReceive(datas.get(i).getGiftid(),i);
                    }
                };
            } else {
                code.setVisibility(View.VISIBLE);
                pro_lin.setVisibility(View.GONE);
                fuzhi.setText("复制");
                fuzhi.setTextColor(Color.parseColor("#ffffff"));
                fuzhi.setBackgroundTintList(ColorStateList.valueOf(
                        Color.parseColor("#00D9C3")));
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the gift code on the system clipboard as plain text.
                        ClipData clip = ClipData.newPlainText("simple text", datas.get(i).getCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(mContext, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                };
            }
            fuzhi.setOnClickListener(clickListener);
            return v;
        }
    }

    /**
     * Claims one gift for the current game while the home window shows its loader, which is hidden
     * again on every outcome. On success only the row at position is changed, without refetching.
     */
    public void getReceive(String id, final int position) {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftReceive(id, WancmsSDKAppService.gameid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GiftReceiveResult mGiftReceiveResult) {
                super.onPostExecute(mGiftReceiveResult);
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                if (mGiftReceiveResult == null) {
                    Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                } else if (mGiftReceiveResult.getA() == 1) {
                    // The returned code is stored and the status is set to "1", so the redrawn row
                    // switches to the copy button.
                    datas.get(position).setCode(mGiftReceiveResult.getC().getCode());
                    datas.get(position).setStatus("1");
                    adapter.notifyDataSetChanged();
                    if (callback != null) {
                        callback.refreshMyCode();
                    }
                } else {
                    Toast.makeText(mContext, mGiftReceiveResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Requests page pagecode of this type for the current user and merges the response into datas,
     * ending the refresh and load-more indicators.
     */
    public void getgift() {
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftDatas(WancmsSDKAppService.userinfo.subUsername, Integer.parseInt(type), pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GiftResult mGiftResult) {
                // Called on every response so that a pull-to-refresh spinner always stops, even
                // when the request failed.
                smart_refresh_layout.finishRefresh();
                // Success needs a equal to 1 and a non-empty list; an empty page is treated like a
                // failure.
                if (mGiftResult != null && mGiftResult.getA() == 1 && mGiftResult.getC().getLists().size() > 0) {
                    //成功了
                    if (pagecode == 1) {
                        datas.clear();
                    }
                    datas.addAll(mGiftResult.getC().getLists());
                    adapter.notifyDataSetChanged();
                    // When now_page is below total_page, more pages remain and load-more stays
                    // enabled; otherwise the no-more-data state is set.
                    if (mGiftResult.getC().getNow_page() < mGiftResult.getC().getTotal_page()) {
                        smart_refresh_layout.finishLoadMore();
                    } else {
                        setNoMoreData();
                    }
                } else {
                    // A failed or empty response keeps any existing rows, stops further load-more,
                    // and shows the empty view only if nothing is listed.
                    setNoMoreData();
                }
                checkYjlq();
            }
        }.execute();
    }



    /**
     * Returns this so that the pager can chain the call and read containerView.
     */
    public ViewGiftItem setCallBack(CallBack callBack) {
        this.callback = callBack;
        return this;
    }

    /**
     * Implemented by the owning panel: clickQuick asks it to open the quick-copy window, and
     * refreshMyCode asks it to reload the claimed codes.
     */
    public interface CallBack {
        void clickQuick();

        void refreshMyCode();
    }

}
