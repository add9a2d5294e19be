/*
 * Builds the gift-pack panel as a view for the floating window, fetches gift lists per tab and
 * lets the user claim a gift or copy its code. getInstance inflates the layout and calls init,
 * which wires three radio tabs, attaches the list adapter and starts the first fetch. Each tab
 * switch sets giftType, empties the shared datas list and calls getgift, whose reply fills datas.
 * A claim in getReceive updates the stored gift, and the adapter then redraws that row with its
 * code and a copy button. Every network call runs in an AsyncTask, and its result is applied in
 * onPostExecute on the main thread.
 */
package com.selroza.sdk.sideview;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利礼包
 */
public class WindowGift implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Static, so getInstance can return the view of the newest instance; each constructor call
     * overwrites it.
     */
    private static LinearLayout containerView;
    private static WindowGift windowGift;
    private RadioGroup radG;
    private RadioButton rad1;
    private RadioButton rad2;
    private RadioButton rad3;
    /**
     * Tab value sent with each list request; starts at 1 and is set to 1, 2 or 3 by the radio
     * listener.
     */
    private int giftType = 1;
    /**
     * Shared by the adapter, getgift and getReceive; it is changed only on the main thread, in the
     * listener and in onPostExecute.
     */
    private List<GiftResult.CBean.ListsBean> datas = new ArrayList<>();
    private ListView gift_list;
    private ListAdapter adapter;
    private RelativeLayout rl_empty;


    /**
     * Inflates the layout into the static containerView before init runs, because init finds every
     * child view through it.
     */
    WindowGift(Context context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext,
                        "layout", "window_gift"), null);
        // Passes this as the click listener, so the title bar's back and close views land in
        // onClick below.
        AppUtil.initTitle(mContext, containerView, "福利礼包", this);
        this.init();
    }

    /**
     * Both branches end by building a new WindowGift, so every call returns a freshly inflated
     * view and starts a new fetch; the else branch only clears the old statics first.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowGift = new WindowGift(context);
        } else {
            windowGift = null;
            containerView = null;
            windowGift = new WindowGift(context);
        }
        return containerView;
    }

    /**
     * The annotation covers setClipToOutline, which needs API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {

        radG = containerView.findViewById(MResource.getIdByName(mContext, "id", "radG"));
        radG.setClipToOutline(true);
        rad1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad1"));
        rad2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad2"));
        rad3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad3"));
        // The listener uses adapter, which is created further down; that is safe because it only
        // fires on a later check change.
        radG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rad1.getId()) {
                    // The checked tab gets the solid colour with white text; the others get
                    // "#002ACBAF", whose 00 alpha makes the background transparent while the text
                    // keeps the colour.
                    rad1.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    rad1.setTextColor(Color.parseColor("#ffffff"));
                    rad2.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad2.setTextColor(Color.parseColor("#2ACBAF"));
                    rad3.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad3.setTextColor(Color.parseColor("#2ACBAF"));
                    giftType = 1;
                    // Clearing and notifying before the fetch removes the old tab's rows at once,
                    // and getgift appends rather than replaces, so without the clear two tabs'
                    // gifts would mix.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getgift();
                }
                if (checkedId == rad2.getId()) {
                    rad1.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad1.setTextColor(Color.parseColor("#2ACBAF"));
                    rad2.setTextColor(Color.parseColor("#ffffff"));
                    rad2.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    rad3.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad3.setTextColor(Color.parseColor("#2ACBAF"));
                    giftType = 2;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getgift();
                }
                if (checkedId == rad3.getId()) {
                    rad1.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad1.setTextColor(Color.parseColor("#2ACBAF"));
                    rad2.setBackgroundColor(Color.parseColor("#002ACBAF"));
                    rad2.setTextColor(Color.parseColor("#2ACBAF"));
                    rad3.setTextColor(Color.parseColor("#ffffff"));
                    rad3.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    giftType = 3;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getgift();
                }
            }
        });
        gift_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        adapter = new ListAdapter();
        gift_list.setAdapter(adapter);
        rl_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_empty"));
        // Runs after setAdapter, because the reply's onPostExecute notifies the adapter.
        getgift();
    }

    /**
     * The id goes to the server as the gift to claim; position is used only to pick the gift
     * object before the request starts.
     */
    public void getReceive(final String id, final int position) {
        // The gift itself, not its position: a tab switch may replace the list before the reply.
        final GiftResult.CBean.ListsBean gift = datas.get(position);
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
            protected void onPostExecute(GiftReceiveResult receiveResult) {
                super.onPostExecute(receiveResult);
                // request failed
                if (receiveResult == null) {
                    Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A value of 1 in getA means success; otherwise the server's message from getB is
                // shown.
                if (receiveResult.getA() == 1) {
                    // The gift tapped is updated; when the list shows another tab now, nothing on
                    // screen changes.
                    gift.setCode(receiveResult.getC().getCode());
                    // Status "1" is any value other than "0", so getView now draws the row in copy
                    // mode with the returned code visible.
                    gift.setStatus("1");
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, receiveResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public void getgift() {
        // The tab this fetch is for; its reply is dropped when the user has left that tab.
        final int type = giftType;
        new AsyncTask<Void, Void, GiftResult>() {

            @Override
            protected GiftResult doInBackground(Void... voids) {

                try {
                    // Reads the static user info on the worker thread; any exception, including
                    // one from the request, ends as a null result.
                    return GetDataImpl.getInstance(mContext).GetGiftDatas(WancmsSDKAppService.userinfo.subUsername, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GiftResult giftResult) {
                if (type != giftType) {
                    return;
                }
                // A null result, an empty list and a non-1 status all set rl_empty as the empty
                // view, which the ListView shows while datas is empty.
                if (giftResult == null) {
                    gift_list.setEmptyView(rl_empty);
                } else if (giftResult.getA() == 1) {
                    if (giftResult.getC().getLists().size() == 0) {
                        gift_list.setEmptyView(rl_empty);
                        return;
                    } else {
                        // Appends to datas, which the tab listener has already cleared; after the
                        // very first fetch it is still empty.
                        datas.addAll(giftResult.getC().getLists());
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    gift_list.setEmptyView(rl_empty);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name at each click, because the title bar views are looked up
        // through MResource rather than by a generated constant.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }
        // Not an else branch, but one view id cannot match both names, so at most one action runs
        // per click.
        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    /**
     * Reads datas directly, so any change to datas must be followed by notifyDataSetChanged.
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
            // The position doubles as the id; ids are not stable across a tab switch.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so settings made for
            // a claimed row, such as the copy button's tint, never carry over to an unclaimed one.
            View viewitem = View.inflate(mContext, MResource.getIdByName(mContext,
                    "layout", "window_gift_item"), null);
            TextView item_gift_name = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
            TextView item_gift_title = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
            TextView item_gift_use = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_use"));
            TextView item_gift_code = viewitem.findViewById(MResource.getIdByName(mContext, "id", "code"));
            TextView tv_vip = viewitem.findViewById(MResource.getIdByName(mContext, "id", "tv_vip"));
            TextView item_gift_fuzhi = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
            ProgressBar item_gift_jindu = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"));
            TextView item_gift_surplus = viewitem.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
            LinearLayout llJindu = viewitem.findViewById(MResource.getIdByName(mContext, "id", "pro_lin"));
            item_gift_name.setText(datas.get(position).getName());
            item_gift_title.setText(datas.get(position).getExcerpt());
            item_gift_use.setText("使用说明：" + datas.get(position).getCard_context());
            item_gift_code.setText(datas.get(position).getCode());
            // Multiplying before the integer division keeps the percentage: 30 remaining of 120
            // gives 3000 / 120 = 25, shown as "25%".
            item_gift_surplus.setText(datas.get(position).getRemain_num() * 100 / datas.get(position).getCard_num() + "%");
            // The bar uses the raw counts, so it matches the percentage text without rounding.
            item_gift_jindu.setMax(datas.get(position).getCard_num());
            item_gift_jindu.setProgress(datas.get(position).getRemain_num());

            // An is_vip of 1 takes precedence over is_tx: the badge is 60dp wide with an image and
            // no text.
            if (datas.get(position).getIs_vip() == 1) {
                tv_vip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) tv_vip.getLayoutParams();
                ll.width = DimensionUtil.dip2px(mContext, 60);
                tv_vip.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "aiqu_huiyuan"));
                tv_vip.setText("");
            } else if (datas.get(position).getIs_tx() == 0) {
                tv_vip.setVisibility(View.GONE);
            } else {
                // Tiers 1 to 6 pick a label; a value outside that range keeps the tier 1 label set
                // here.
                String duanwei = "青铜会员";
                switch (datas.get(position).getIs_tx()) {
                    case 1:
                        duanwei = "青铜会员";
                        break;
                    case 2:
                        duanwei = "白银会员";
                        break;
                    case 3:
                        duanwei = "黄金会员";
                        break;
                    case 4:
                        duanwei = "铂金会员";
                        break;
                    case 5:
                        duanwei = "钻石会员";
                        break;
                    case 6:
                        duanwei = "王者会员";
                        break;
                }
                tv_vip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) tv_vip.getLayoutParams();
                ll.width = DimensionUtil.dip2px(mContext, 70);
                tv_vip.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "aiqu_duanwei"));
                tv_vip.setText(duanwei);
            }

            View.OnClickListener clickListener;
            // Status "0" marks an unclaimed gift: the code is hidden, the remaining bar is shown
            // and the button claims the gift.
            if (datas.get(position).getStatus().equals("0")) {
                item_gift_code.setVisibility(View.GONE);
                llJindu.setVisibility(View.VISIBLE);
                item_gift_fuzhi.setText("领取");
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getReceive copies datas.get(position) when it runs, so the gift object
                        // it later updates is the one tapped.
                        getReceive(datas.get(position).getGiftid(), position);
                    }
                };
            } else {
                item_gift_code.setVisibility(View.VISIBLE);
                llJindu.setVisibility(View.GONE);
                item_gift_fuzhi.setText("复制");
                item_gift_fuzhi.setTextColor(Color.parseColor("#ffffff"));
                item_gift_fuzhi.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the code stored on the gift at the time of the tap, which after a
                        // claim is the code set by getReceive.
                        ClipData clipData = ClipData.newPlainText("simple text", datas.get(position).getCode());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(mContext, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                };
            }
            item_gift_fuzhi.setOnClickListener(clickListener);
            return viewitem;
        }
    }


}
