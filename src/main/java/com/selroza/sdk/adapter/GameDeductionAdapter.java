/*
 * Renders coupon rows in one of two modes chosen by type. TYPE_GAME rows offer a claim button, and
 * a tap on it is reported as a position to an OnGetClickListener. TYPE_MY_RECORD rows show a
 * greyed status for coupons already held. getView reuses rows through a ViewHolder in the view's
 * tag, and because rows are recycled it sets visibility, text and colour on each bind. Fields
 * common to both modes (expiry, type, amount, name, the voucher notice, the split help icon and
 * the unlimited badge) are filled after the mode-specific branch.
 */
package com.selroza.sdk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDeductionAdapter extends BaseAdapter {
    public static final int TYPE_MY_RECORD = 2;//优惠券记录


    public static final int TYPE_GAME = 1;//游戏优惠券

    /**
     * The constructor replaces this empty list; getCount dereferences it without a null check, so
     * the caller must pass a non-null list.
     */
    private List<DealResult.DataBean> mdatas = new ArrayList<>();
    private Context context;

    /**
     * Selects the bind branch in getView; compared against TYPE_MY_RECORD only, so any other value
     * takes the claim branch.
     */
    private int type;

    /**
     * When this is null, taps on the claim button are ignored.
     */
    private OnGetClickListener onItemClickListener;


    public GameDeductionAdapter(Context context,int type,List<DealResult.DataBean> mdatas) {

        this.mdatas = mdatas;
        this.type=type;

        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        if (mdatas == null || position < 0 || position > getCount()) {
            return null;
        }
        return mdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (mdatas == null || position < 0 || position > getCount()) {
            return type;
        }
        return type;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","window_coupon_item"),null);

            holder = new ViewHolder();

            holder.amount = view.findViewById(MResource.getIdByName(context,"id","deduction_money"));
            holder.condition = view.findViewById(MResource.getIdByName(context,"id","deduction_conditions"));
            holder.iv_help_d = view.findViewById(MResource.getIdByName(context,"id","iv_help_d"));
            holder.iv_wxlq = view.findViewById(MResource.getIdByName(context,"id","iv_wxlq"));

            holder.data = view.findViewById(MResource.getIdByName(context,"id","deduction_time"));
            holder.getBtn = view.findViewById(MResource.getIdByName(context,"id","deduction_get"));
            holder.server1 = view.findViewById(MResource.getIdByName(context,"id","deduction_server1"));
            holder.deduction_type = view.findViewById(MResource.getIdByName(context,"id","deduction_type"));
            holder.tv_djq=view.findViewById(MResource.getIdByName(context,"id","tv_djq"));
            holder.tv_vip = view.findViewById(MResource.getIdByName(context,"id","tv_vip"));
            holder.iv_kechaifen = view.findViewById(MResource.getIdByName(context,"id","iv_kechaifen"));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DealResult.DataBean dataBean ;
        dataBean =  (DealResult.DataBean) this.getItem(position);
        // Record mode shows no claim action: the button is greyed and used only as an "expired"
        // label.
        if (type==TYPE_MY_RECORD) {//优惠券记录
            holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
            holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));

            // end_time is a seconds string, scaled to milliseconds for the comparison; for
            // example, "1700000000" becomes 1,700,000,000,000 ms. Long.valueOf throws
            // NumberFormatException on non-numeric text.
            if (System.currentTimeMillis()>Long.valueOf(dataBean.getEnd_time())*1000){
                holder.getBtn.setText("已过期");

                holder.getBtn.setVisibility(View.VISIBLE);

            }else {
                holder.getBtn.setText("已领取");
                holder.getBtn.setVisibility(View.GONE);


            }
            holder.tv_vip.setVisibility(View.GONE);
            // When is_split is 1, the row shows a balance label with the help and split icons.
            // Otherwise it shows a minimum-spend line; for example, pay_money "50" gives "满50元可用".
            if (dataBean.getIs_split()!=1) {
                holder.server1.setText("满" + dataBean.getPay_money() + "元可用");
                holder.iv_help_d.setVisibility(View.GONE);
                holder.iv_kechaifen.setVisibility(View.GONE);

            }else {
                holder.server1.setText("余额");
                holder.iv_help_d.setVisibility(View.VISIBLE);
                holder.iv_kechaifen.setVisibility(View.VISIBLE);

            }

        }else {//优惠券去领取
            // A new listener is set on every bind, replacing the old one, so a recycled row
            // reports its current position and not the one it was created for.
            holder.getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }

                }
            });



            holder.getBtn .setText("领取");
            holder.getBtn.setVisibility(View.VISIBLE);
            //优惠券设置的是普通会员还是vip会员
            if (dataBean.getIs_vip()) {//vip及以上
                holder.tv_vip.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) holder.tv_vip.getLayoutParams()).width = DimensionUtil.dip2px(context,60);

                holder.tv_vip.setBackgroundResource( MResource.getIdByName(context,"drawable","aiqu_huiyuan") );
                holder.tv_vip.setText("");

                // Button tints are applied only on API 21 and above, so older devices keep the
                // layout's default colours.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#515966")));
                    holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));

                }



            }else {//不是vip
                if (dataBean.getIs_tx() != 0) {//非普通会员领取种类 1 青铜 2 白银 3 黄金 4 铂金 5 钻石 6 王者 （0 普通会员 ）
                    // name starts as the tier-1 label, so a non-zero is_tx outside 1–6 (for
                    // example 7) still shows that label.
                    String name = "青铜会员";
                    switch (dataBean.getIs_tx()) {
                        case 1:
                        name = "青铜会员";
                        break;
                        case 2:
                            name = "白银会员";break;
                        case 3:
                            name = "黄金会员";break;
                        case 4:
                            name = "铂金会员";break;
                        case 5:
                            name = "钻石会员";break;
                        case 6:
                            name = "王者会员";break;
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#323232")));
                        holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));

                    }


                    holder.tv_vip.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) holder.tv_vip.getLayoutParams()).width = DimensionUtil.dip2px(context,70);


                    holder.tv_vip.setBackgroundResource( MResource.getIdByName(context,"drawable","aiqu_duanwei") );
                    holder.tv_vip.setText(name);

                }else {
                    holder.tv_vip.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
                        holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                    }
                }

            }


            // Same split test as record mode, but the split case reads as having no minimum
            // instead of as a balance.
            if (dataBean.getIs_split()!=1) {
                holder.server1.setText("满" + dataBean.getPay_money() + "元可用");
                holder.iv_help_d.setVisibility(View.GONE);
                holder.iv_kechaifen.setVisibility(View.GONE);
            }else {
                holder.server1.setText("无门槛");
                holder.iv_help_d.setVisibility(View.VISIBLE);
                holder.iv_kechaifen.setVisibility(View.VISIBLE);
            }

        }


        // end_time is formatted as month-day hour:minute for both modes.
        holder.data.setText(  "有效期："+ TimeUtil.stampToDate(dataBean.getEnd_time(),"MM-dd HH:mm") );
        holder.deduction_type.setText(dataBean.getType());
        // getIs_djq is compared as the string "0"; a null value makes equals throw
        // NullPointerException.
        if(dataBean.getIs_djq().equals("0")){
            holder.tv_djq.setVisibility(View.VISIBLE);
            holder.tv_djq.setText("不支持代金券，福利币");
        }else{
            holder.tv_djq.setVisibility(View.GONE);

        }



        holder.amount.setText(dataBean.getCoupon_money());
        holder.condition.setText(dataBean.getName());

        // In both modes the help icon follows is_split, and a tap on it opens the shared coupon
        // tip dialog.
        if (dataBean.getIs_split() == 1) {
            holder.iv_help_d.setVisibility(View.VISIBLE);
        } else {
            holder.iv_help_d.setVisibility(View.GONE);
        }
        holder.iv_help_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.couponTipDialog(context);
            }
        });
        // The unlimited badge is set in both directions so that a recycled row never keeps a stale
        // badge.
        if (dataBean.isUnlimited()) {
            holder.iv_wxlq.setVisibility(View.VISIBLE);
        } else {
            holder.iv_wxlq.setVisibility(View.GONE);
        }


        return view;
    }


    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnGetClickListener(OnGetClickListener listener){
        this.onItemClickListener = listener;
    }

    /**
     * Does not redraw; the new mode takes effect on the next getView, for example after
     * notifyDataSetChanged.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Receives the adapter position of the row whose claim button was tapped.
     */
    public interface OnGetClickListener{
        void onItemClick(int position);
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById; the outer adapter
     * reads these private fields directly, which Java allows for inner classes.
     */
    class ViewHolder{
        private TextView amount;
        private TextView condition;
        private ImageView iv_help_d;
        private ImageView iv_wxlq;

        private TextView data;
        private TextView deduction_type;

        private TextView getBtn;
        private TextView server1;

        private TextView tv_djq;
        private TextView tv_vip;

        private  ImageView iv_kechaifen;
    }
}
