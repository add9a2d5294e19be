/*
 * Shows one pull-to-refresh coupon list whose type string picks the data source. Type "1" loads
 * the claimable deduction list in one request; any other type loads the user's coupons page by
 * page. Both loaders fill the shared datas list that the adapter displays, then end the refresh or
 * load-more state and toggle the empty view. Tapping an unclaimed row posts a claim, updates the
 * list and notifies the optional CallBack.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.adapter.GameDeductionAdapter;
import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

//抵扣券item界面
public class ViewCouponItem implements View.OnClickListener {
    // 上下文对象
    private Context mContext;
    // 布局加载器
    private LayoutInflater inflater;
    // 布局容器
    public LinearLayout containerView;
    // 下拉布局对象
    private SmartRefreshLayout smart_refresh_layout;
    // 类型
    private String type = "1";
    // 抵扣券列表
    private ListView coupon_list;
    // 适配器
    private GameDeductionAdapter adapter;
    // 回调对象
    private CallBack callBack;
    // 空视图
    private View v_empty;
    // 页码
    private int pagecode = 1;
    // 数据集合
    private List<DealResult.DataBean> datas = new ArrayList<>();

    /**
     * The type set here decides both the adapter mode and which endpoint getData uses. init runs
     * right away, so the first network fetch starts during construction.
     */
    ViewCouponItem(Context mContext, String type) {
        this.mContext = mContext;
        this.type = type;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
                mContext, "layout", "view_coupon_item"), null);
        init();
    }

    // 获取抵扣券列表
    private void getCouponList() {
        // 开启异步访问数据
        new AsyncTask<Void, Void, DealResult>() {
            // Runs off the main thread. pagecode is not sent, so each call returns the whole list.
            @Override
            protected DealResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getDeductionList();
            }

            // Runs on the UI thread. A success with at least one item replaces datas; anything
            // else empties it. setNoMoreData then always closes load-more, so loading more on this
            // list re-fetches rather than appends.
            protected void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);
                smart_refresh_layout.finishRefresh();
                // 重新加载页面
                if (dealResult.getCode() == 1 && dealResult.getData().size() > 0) {
                    datas.clear();
                    datas.addAll(dealResult.getData());
                } else {
                    datas.clear();
                }
                adapter.notifyDataSetChanged();
                setNoMoreData();
            }
        }.execute();
    }

    /**
     * Any type other than "1", including "2", goes to the user's own coupons.
     */
    private void getData() {
        if (type.equals("1")) {
            getCouponList();
        } else {
            getMyCoupon();
        }
    }

    // 获取当前类实例对象
    public static ViewCouponItem getInstance(Context mContext, String type) {
        return new ViewCouponItem(mContext, type);
    }

    // 获取我的优惠券
    private void getMyCoupon() {
        // 开启异步访问数据
        new AsyncTask<Void, Void, MyDeductionResult>() {
            @Override
            protected MyDeductionResult doInBackground(Void... voids) {
                // The page number is sent as a string; for example, pagecode 2 becomes "2".
                return GetDataImpl.getInstance(mContext).MyDeduction(pagecode + "");
            }

            protected void onPostExecute(MyDeductionResult myDeductionResult) {
                super.onPostExecute(myDeductionResult);
                smart_refresh_layout.finishRefresh();
                // 重新加载页面
                if (myDeductionResult.getCode() == 1 && myDeductionResult.getData().getLists().size() > 0) {
                    // Page 1 replaces the rows and later pages append. After refreshData sets
                    // pagecode to 1, old rows are dropped; a load-more that sets pagecode to 3
                    // adds to them.
                    if (pagecode == 1) {
                        datas.clear();
                    }
                    datas.addAll(myDeductionResult.getData().getLists());
                    adapter.notifyDataSetChanged();
                    // With now_page 2 of total_page 3, load-more stays enabled. With 3 of 3, or an
                    // empty or failed response, the list is marked as having no more data.
                    if (myDeductionResult.getData().getNow_page() < myDeductionResult.getData().getTotal_page()) {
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

    // 获取抵扣券接口
    private void getVoucherApi(final int position) {
        // The loading overlay shows before the request, and onPostExecute hides it whatever the
        // outcome.
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        // 开启异步访问数据
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Reads the row's id on the background thread by index, so it assumes datas still
                // holds the tapped row at that position.
                return GetDataImpl.getInstance(mContext).getVoucher(WancmsSDKAppService.userinfo.username,
                        datas.get(position).getId(), AppUtil.getUniqueId(mContext));
            }

            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                if (resultCode != null) {
                    if (resultCode.code != 1) {
                        Toast.makeText(mContext, resultCode.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // A limited coupon is removed from the list without a refetch. An
                        // unlimited one stays claimable, so the whole list is reloaded from the
                        // server.
                        if (!datas.get(position).isUnlimited()) {
                            datas.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            getCouponList();
                        }
                        // Fires on each successful claim; ViewCoupon uses it to reload the
                        // my-coupons list.
                        if (callBack != null) {
                            callBack.receiveCouponSuccess();
                        }
                        Toast.makeText(mContext, "领取成功，请在我的抵扣券中查看", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "领取失败，resultCode = null", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    // 页面初始化
    private void init() {
        // 无数据展示
        AppUtil.initNoData(mContext, containerView, "aiqu_no_record",
                "暂无优惠券");
        // initRefreshLayout must come before getData because the async callbacks use
        // smart_refresh_layout, adapter and v_empty.
        initRefreshLayout();
        getData();
    }

    // 初始化列表与下拉布局
    private void initRefreshLayout() {
        // 列表
        coupon_list = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "coupon_list"));
        // 适配器
        adapter = type.equals("1") ? new GameDeductionAdapter(mContext, GameDeductionAdapter.TYPE_GAME, datas) :
                new GameDeductionAdapter(mContext, GameDeductionAdapter.TYPE_MY_RECORD, datas);
        // 领取操作
        adapter.setOnGetClickListener(new GameDeductionAdapter.OnGetClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows whose is_get equals "1" ignore the tap; any other value starts a claim.
                if (!datas.get(position).getIs_get().equals("1")) {
                    getVoucherApi(position);
                }
            }
        });
        coupon_list.setAdapter(adapter);
        // 下拉布局
        smart_refresh_layout = (SmartRefreshLayout) containerView
                .findViewById(MResource.getIdByName(mContext, "id",
                        "smart_refresh_layout"));
        v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));
        //开启下拉刷新
        smart_refresh_layout.setEnableRefresh(true);
        //开启上拉加载
        smart_refresh_layout.setEnableLoadMore(true);
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        smart_refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is advanced before the fetch, so getMyCoupon requests the next
                // page.
                pagecode = pagecode + 1;
                getData();
            }
        });
    }

    // 刷新数据
    public void refreshData() {
        // Clears the no-more-data flag set by setNoMoreData, so load-more works again after a
        // pull-to-refresh.
        smart_refresh_layout.setNoMoreData(false);
        //隐藏空视图
        v_empty.setVisibility(View.GONE);
        pagecode = 1;
        getData();
    }

    // 设置没有更多数据
    private void setNoMoreData() {
        // No delay, success, and no more data. The empty view then shows only when datas has no
        // rows.
        smart_refresh_layout.finishLoadMore(0, true, true);
        if (datas.size() > 0) {
            v_empty.setVisibility(View.GONE);
        } else {
            v_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    // 领取抵扣券回调
    public interface CallBack {
        void receiveCouponSuccess();
    }

    // 设置回调
    public ViewCouponItem setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }
}
