/*
 * Binds a list of payment channel entries to rows that each show a name, an icon chosen by channel
 * id, an optional balance and a selection mark. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, and it resolves every layout, view and drawable id by name through
 * MResource at runtime. The selected row is tracked only by its index, and setSelectedPosition
 * changes that index and triggers a redraw. Balance text for three channel types is read from the
 * shared WancmsSDKAppService.userinfo each time a row is bound.
 */
package com.selroza.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.PayType;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.MResource;

import java.util.List;

public class GameChannelAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied; getCount treats a null list as empty.
	 */
	private  List<ChannelMessage> charge_channels;

	private Context mContext;
	/**
	 * Index of the highlighted row, starting at 0 so the first channel is marked before any choice
	 * is made. It is not checked against the list size; an index outside the list simply marks no
	 * row.
	 */
	private int selectedPosition = 0;

 	public GameChannelAdapter(Context mContext, List<ChannelMessage> charge_channels) {
		this.charge_channels = charge_channels;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		if (charge_channels != null) {
			return charge_channels.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return charge_channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(MResource.getIdByName(mContext, "layout", "ttw_charge_list"), null);
			holder = new ViewHolder();
			holder.tv_paymethod = convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
			holder.iv_payicon = convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));
			holder.tv_balance = convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_balance"));
			holder.selectIv = convertView.findViewById(MResource.getIdByName(mContext, "id", "select"));

			// The help listener is attached only when a row is first created, so recycled rows
			// keep it; the per-bind visibility decides whether it can be tapped.
			holder.djqHelpIv=convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_djq_help"));
			holder.djqHelpIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Builds a one-button tip: the cancel view is hidden and the confirm view only
					// dismisses the dialog.
					CommonDialog.with(mContext)
							.setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip_center2"))
							.setText(MResource.getIdByName(mContext, "id", "tv_title"),"代金券说明")
							.setText(MResource.getIdByName(mContext, "id", "tv_content"),"代金券不参与折扣充值，支付按原价扣除")
							.setText(MResource.getIdByName(mContext, "id", "tv_confirm"),"我知道了")
							.setVisibility(MResource.getIdByName(mContext, "id", "tv_cancel"),View.GONE)
							.setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"),
									new CommonDialog.OnClickListener() {
										@Override
										public void onClick(final CommonDialog dialog, View view) {
											dialog.cancel();

										}
									});
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelMessage myChannel = charge_channels.get(position);
		int channelId = myChannel.channelId;
		//设置item选中状态图标
		if (position == selectedPosition) {
			holder.selectIv.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
		} else {
			holder.selectIv.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
		}

       // Balance text and help icon are reset before the switch because a recycled row may still
       // carry them from another channel; a row last used for a DJQ entry would otherwise keep
       // showing its help icon.
       holder.tv_paymethod.setText(charge_channels.get(position).channelName);
		holder.tv_balance.setText("");
       	holder.djqHelpIv.setVisibility(View.GONE);

		// A channel id with no matching case keeps whatever icon the recycled row showed last, or
		// the layout's default on a fresh row.
		switch (channelId){

			case PayType.QR_CODE:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_qrcode"));
				break;
			case PayType.PTB:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_ptb_normal"));
				holder.tv_balance.setText("（"+WancmsSDKAppService.userinfo.ttb+"）");
				break;
			case PayType.DJQ:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_djqnormol_btn"));
				holder.tv_balance.setText("（"+WancmsSDKAppService.userinfo.djq+"）");
				holder.djqHelpIv.setVisibility(View.VISIBLE);

				break;
			case PayType.LDYDJQ:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_db_normal"));
				holder.tv_balance.setText("（"+WancmsSDKAppService.userinfo.ldydjq+"）");
				break;
			// Fall-through lets several ids share one icon.
			case PayType.ALH_WX:
			case PayType.WX_H5:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_wechat_icon_normal"));
				break;
			case PayType.ALH_ZFB:
			case PayType.ZFB:
			case PayType.ZFB_H5:
				holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
				break;


		}
		return convertView;
	}
	static class ViewHolder {
		TextView tv_paymethod, tv_balance ;
		ImageView iv_payicon, selectIv,djqHelpIv;
	}

	//设置选中
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
}
