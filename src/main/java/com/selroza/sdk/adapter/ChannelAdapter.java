/*
 * Backs a list of payment channels. Each row shows a ChannelMessage's channelName and an icon
 * chosen by matching its channelId against the PayType constants. Rows are recycled through the
 * ViewHolder stored in each view's tag. Layouts, ids and drawables are all looked up by name
 * through MResource at bind time.
 */
package com.selroza.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.PayType;
import com.selroza.sdk.util.MResource;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is kept by reference and may be null, which getCount treats as empty.
	 */
	private List<ChannelMessage> charge_channels;
	private Context mContext;

	public ChannelAdapter(Context mContext, List<ChannelMessage> charge_channels) {
		this.charge_channels = charge_channels;
		this.mContext = mContext;
	}

	/**
	 * A null list counts as zero rows, so the list view never asks getItem or getView for it.
	 */
	public int getCount() {
		int result = 0;
		if (charge_channels != null) {
			result = charge_channels.size();
		}
		return result;
	}

	public Object getItem(int position) {
		return charge_channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated only when there is no recycled view, and either way the holder is read
	 * back from the tag, so every row's tag must be a ViewHolder.
	 */
	public View getView(int position, View convertView, ViewGroup group) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(MResource.getIdByName(mContext, "layout", "ttw_charge_list0"), null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_paymethod = convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
			viewHolder.iv_payicon = convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Several channel ids share one icon: ALH_ZFB, ZFB and ZFB_H5 all get the alipay drawable,
		// and ALH_WX and WX_H5 both get the wechat one.
		int key = charge_channels.get(position).channelId;
		holder.tv_paymethod.setText(charge_channels.get(position).channelName);
		switch (key) {
		case PayType.PTB://ptb
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_ptb_normal"));
			break;
		case PayType.ALH_ZFB://alipay
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
			break;
		case PayType.ALH_WX://wechat
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_wechat_icon_normal"));
			break;
		case PayType.DJQ://Djq
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_djqnormol_btn"));
			break;
		case PayType.WX_H5://wxpay
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_wechat_icon_normal"));
			break;
		case PayType.ZFB://alipay
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
			break;
		case PayType.ZFB_H5://alipay
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_alipaynormal_btn"));
			break;
		case PayType.QR_CODE://qrCode
			holder.iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_pay_qrcode"));
			break;
			// An id with no case sets no image, so the icon stays as the layout inflated it or as
			// a recycled row last left it.
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Caches the row's two child views so that binding skips findViewById.
	 */
	static class ViewHolder {
		ImageView iv_payicon;
		TextView tv_paymethod;

	}

}
