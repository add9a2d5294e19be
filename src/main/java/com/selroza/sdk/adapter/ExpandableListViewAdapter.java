/*
 * Shows a coupon picker as an expandable list with exactly one group. The header sums up the
 * category: how many coupons are usable and the deduction amount, capped at the order price. Each
 * child row is one DeductionInfo coupon, styled by availability, with the selected mark,
 * split-coupon text, spend threshold and remaining time filled in on every bind. Rows are recycled
 * through holders kept in view tags, so each bind must reset whatever it changes. setOriginalPrice
 * has to be called before the header is drawn, because the cap compares against that stored price.
 */
package com.selroza.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.DeductionCategroyBean;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The coupon list is kept by reference and must be non-null, since getChildrenCount calls size
     * on it.
     */
    private List<DeductionInfo> mDatas;
    private DeductionCategroyBean deductionCategroyBean;
    /**
     * The order price used to cap the header amount; it is 0.0 until setOriginalPrice is called.
     */
    private double originalPrice;

    public ExpandableListViewAdapter(DeductionCategroyBean category, List<DeductionInfo> deductionInfos) {
        this.mDatas = deductionInfos;
        this.deductionCategroyBean = category;
    }

    /**
     * There is one fixed group, so every other method here ignores groupPosition.
     */
    @Override
    public int getGroupCount() {
        return 1;
    }

    public DeductionCategroyBean getDeductionCategroyBean() {
        return deductionCategroyBean;
    }

    /**
     * Replacing the category changes the header only when the list redraws it, for example after
     * notifyDataSetChanged.
     */
    public void setDeductionCategroyBean(DeductionCategroyBean deductionCategroyBean) {
        this.deductionCategroyBean = deductionCategroyBean;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDatas.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deductionCategroyBean;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDatas.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are just positions, which shift when the data changes, so they are not declared stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(MResource.getIdByName(parent.getContext(), "layout", "aiqu_deduction_pay_header"), null);
            groupViewHolder = new GroupViewHolder();

            groupViewHolder.tv_deduction_count = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_count"));
            groupViewHolder.tv_deduction_money = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_money"));
            groupViewHolder.indicator = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "iv_indicator"));

            convertView.setTag(groupViewHolder);//绑定ViewHolder对象
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();//取出ViewHolder对象
        }

        // The header shows the usable count followed by a fixed suffix, then the category money
        // with a minus and a currency sign.
        groupViewHolder.tv_deduction_count.setText(deductionCategroyBean.getCanUserCount() + "张可用");
        groupViewHolder.tv_deduction_money.setText("-￥" + deductionCategroyBean.getMoney());
        Log.w("ll","getGroupView deductionCategroyBean.getMoney()="+deductionCategroyBean.getMoney());

        // The amount shown never exceeds the price. With money 30 and originalPrice 25.5 the
        // header reads -￥25.5. If setOriginalPrice was never called, any positive money is
        // replaced by -￥0.0.
        if (deductionCategroyBean.getMoney() > originalPrice) {
            Log.w("ll","getGroupView originalPrice="+originalPrice);
            groupViewHolder.tv_deduction_money.setText("-￥" + originalPrice);
        }
        // The arrow follows the group's state: up while expanded, down while collapsed.
        if (isExpanded) {
            groupViewHolder.indicator.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "ic_aiqu_up_tm"));
        } else {
            groupViewHolder.indicator.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "ic_aiqu_down_tm"));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        //如果convertView不是空的话，可以直接使用
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()
            ).inflate(MResource.getIdByName(parent.getContext(), "layout", "wancms_deduction_layout"), null);
            //将找到的id，放回viewhoder中
            holder = new ViewHolder();
            holder.deduction_name = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_name"));
            holder.amount = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_money"));
            holder.condition = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_conditions"));
            holder.data = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_time"));
            holder.use = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_use"));
            holder.server1 = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_server1"));
            holder.deduction_content = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_content"));
            holder.iv_help_d = convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "iv_help_d"));
            //绑定ViewHolder对象
            convertView.setTag(holder);
        } else {
            //直接取出viewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        DeductionInfo deductionInfo = mDatas.get(childPosition);

        //根据时候可用状态显示文字颜色
        if (deductionInfo.getAv().equals("1")) {

            holder.deduction_content.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            holder.deduction_name.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "white")));
            holder.amount.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "white")));
            holder.data.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            // Only usable coupons can show the selected icon, and unusable ones always get the
            // unselected one.
            if (deductionInfo.isSelect()) {
                holder.use.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_selected"));
            } else {
                holder.use.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            }
            // The layout's colour again: a recycled row may come from an unavailable coupon.
            holder.server1.setTextColor(0xffdddddd);
            // For usable coupons the first parenthesised part of the type is drawn red. For "Any
            // game (new)", indexOf gives 9 and 13, so the span covers 9 to 14, which is exactly
            // "(new)".
            if(deductionInfo.getType().contains("(")){
                int startIndex = deductionInfo.getType().indexOf("(");
                int endIndex = deductionInfo.getType().indexOf(")");

                SpannableString spannableString = new SpannableString(deductionInfo.getType());
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex +1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.server1.setText(spannableString);
            }else {
                holder.server1.setText(deductionInfo.getType());
            }

        } else {
            // Unusable coupons get grey text throughout, including the type line, which usable
            // rows set back to their own colour.
            holder.deduction_name.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));
            holder.amount.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            holder.data.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));

            holder.deduction_content.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            holder.use.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            holder.server1.setText(deductionInfo.getType());
            holder.server1.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));
        }

        holder.deduction_name.setText(deductionInfo.getCoupon_name());
        // The currency sign is the first character and is shrunk to 8dp. With coupon_money 20 the
        // text is "¥20", and only the "¥" is small.
        String text = "¥" + deductionInfo.getCoupon_money();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(8, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Split coupons (is_split 1) show the amount after a balance label, a no-threshold
        // condition and the help icon. Other coupons show a minimum spend built from pay_money and
        // hide the icon.
        if (deductionInfo.getIs_split() == 1) {
            holder.amount.setText(TextUtils.concat("余额：", spannableString));
        } else {
            holder.amount.setText(spannableString);
        }

        if (deductionInfo.getIs_split() == 1) {
            holder.condition.setText("无门槛(可拆分使用)");
            holder.iv_help_d.setVisibility(View.VISIBLE);
        } else {
            holder.condition.setText("满" + deductionInfo.getPay_money() + "元可用");
            holder.iv_help_d.setVisibility(View.GONE);
        }

        // TimeUtil compares the current time with end_time. Readable text is shown as it is, and
        // null falls back to av_time plus an expiry suffix. An empty result or the expired marker
        // leaves the time text as it was.
        String timeLeft = TimeUtil.timeDiffText(TimeUtil.getCurrentTimestamp(new Date()), deductionInfo.getEnd_time());
        if (TextUtils.isEmpty(timeLeft) || "已过期".equals(timeLeft)) {
            if (timeLeft == null) {
                holder.data.setText(deductionInfo.getAv_time() + "到期");
            }
        } else {
            holder.data.setText(timeLeft);
        }
        // The listener is set on every bind, but the icon is visible only for split coupons, so
        // only those rows can open the coupon tip dialog.
        holder.iv_help_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.couponTipDialog(parent.getContext());
            }
        });

        return convertView;
    }

    /**
     * Children report selectable so the list's child click handling reaches them.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Views of the single header row.
     */
    static class GroupViewHolder {
        TextView tv_deduction_count, tv_deduction_money;
        private ImageView indicator;

    }

    //创建一个ViewHolder对象
    static class ViewHolder {
        private TextView deduction_name;

        private TextView amount;

        private TextView condition;

        /**
         * Shows the remaining time or the expiry date.
         */
        private TextView data;

        /**
         * Shows the coupon type.
         */
        private TextView server1;

        /**
         * Selection mark for the coupon.
         */
        private ImageView use;
        private LinearLayout deduction_content;
        private ImageView iv_help_d;


    }

    /**
     * Stores the price that getGroupView caps against; the header changes only on its next redraw.
     */
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
}
