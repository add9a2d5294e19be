/*
 * Builds payment-channel rows straight into a given LinearLayout instead of an adapter-backed
 * list. setData inflates one row per ChannelMessage, sets its name and an icon chosen by
 * channelId, wires a click that reports that channel, and appends the row. Nothing is recycled or
 * cleared.
 */
package com.selroza.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.PayType;
import com.selroza.sdk.util.MResource;

import java.util.List;

public class ChannelAdapter2 {
	
	private Context mContext;
	private LinearLayout linearLayout;

	public ChannelAdapter2(Context mContext, LinearLayout linearLayout) {
		this.mContext = mContext;
		this.linearLayout=linearLayout;
	}

	/**
	 * The list must be non-null and is walked in order, so rows appear in list order. The layout's
	 * existing children are kept, so a second call appends a second set of rows after the first.
	 */
	public void setData(List<ChannelMessage> charge_channels,final OnItemClickListener onItemClickListener) {
		for (final ChannelMessage channel : charge_channels) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(MResource.getIdByName(mContext, "layout", "ttw_charge_list0"), null);
			// Each listener captures its own final channel, so a tap on any row passes exactly
			// that ChannelMessage to the shared callback.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(channel);
				}
			});

				TextView tv_paymethod = convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
				ImageView iv_payicon = convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));

			// Uses the same id-to-icon mapping as ChannelAdapter, and ids without a case keep the
			// layout's default image.
			int key = channel.channelId;
			tv_paymethod.setText(channel.channelName);
			switch (key) {
				case PayType.PTB://ptb
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_ptb_normal"));
					break;
				case PayType.ALH_ZFB://alipay
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
					break;
				case PayType.ALH_WX://wechat
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_wechat_icon_normal"));
					break;
				case PayType.DJQ://Djq
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_djqnormol_btn"));
					break;
				case PayType.WX_H5://wxpay
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_wechat_icon_normal"));
					break;
				case PayType.ZFB://alipay
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
					break;
				case PayType.ZFB_H5://alipay
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
					break;
				case PayType.QR_CODE://qrCode
					iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_qrcode"));
					break;
				default:
					break;
			}
			linearLayout.addView(convertView);

		}

	}


	/**
	 * Told which channel a row stands for when that row is tapped.
	 */
	public interface OnItemClickListener{
		void onItemClick(ChannelMessage channelMessage);
	}

}
