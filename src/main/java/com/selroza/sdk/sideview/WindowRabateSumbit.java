/*
 * Shows one rebate record in a form and submits a rebate application for it. getInstance stores
 * the record and a HamePageMessage callback, inflates window_rabate_sumbit, and init fills the
 * fields from the record. The server name, role name, role id and exp fields are editable, and the
 * first three are prefilled; the others are display-only. A submit click checks the two required
 * fields and runs sumbit. sumbit sends the record's time, amount and getXiaohao value together
 * with the edited fields, then on success notifies the callback and closes the panel.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.RatabeListResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;

class WindowRabateSumbit implements View.OnClickListener{
	private static WindowRabateSumbit windowRabateSumbit;
	private static LinearLayout containerView;
	private Context mContext;
	private LayoutInflater inflater;
	private TextView game_name,user_name,charge_time,charge_money,sumbit;
	private EditText server_name,role_name,role_id,exp;
	private RatabeListResult.CBean data;
	private HamePageMessage hamePageMessage ;
	/**
	 * The record and callback are stored before init, which reads data to fill the form.
	 */
	public WindowRabateSumbit(Context context,RatabeListResult.CBean bean,HamePageMessage hamePageMessage) {
		mContext = context;
		data = bean;
		this.hamePageMessage = hamePageMessage;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(mContext, "layout", "window_rabate_sumbit"), null);
		AppUtil.initTitle(mContext, containerView,"申请返利", this);
		init();
	}

	public static LinearLayout getInstance(Context context, RatabeListResult.CBean bean, HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowRabateSumbit = new WindowRabateSumbit(context,bean,hamePageMessage);
		} else {
			windowRabateSumbit = null;
			containerView = null;
			windowRabateSumbit = new WindowRabateSumbit(context,bean,hamePageMessage);
		}
		return containerView;
	}
	private void init(){
		// A null context is only logged; init then carries on regardless.
		if(mContext == null){
			Logger.msg("引用为空");
		}
		game_name = containerView.findViewById(MResource.getIdByName(mContext,"id","game_name"));
		user_name = containerView.findViewById(MResource.getIdByName(mContext,"id","user_name"));
		charge_time = containerView.findViewById(MResource.getIdByName(mContext,"id","charge_time"));
		charge_money = containerView.findViewById(MResource.getIdByName(mContext,"id","charge_money"));
		server_name = containerView.findViewById(MResource.getIdByName(mContext,"id","server_name"));
		role_name = containerView.findViewById(MResource.getIdByName(mContext,"id","role_name"));
		role_id = containerView.findViewById(MResource.getIdByName(mContext,"id","role_id"));
		exp = containerView.findViewById(MResource.getIdByName(mContext,"id","exp"));
		game_name.setText(data.getGamename());
		user_name.setText(data.getXiaohao());
		charge_time.setText(data.getTime());
		// The amount is shown through string concatenation, not the two-decimal format used in the
		// rebate list.
		charge_money.setText(""+data.getUser_amount());
		server_name.setText(data.getZonename());
		role_name.setText(data.getRolename());
		role_id.setText(data.getRoleid());
		containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the server name and role name are required; role id and exp may be sent
				// empty.
				if (server_name.getText().toString().equals("")){
					Toast.makeText(mContext, "请填写区服名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (role_name.getText().toString().equals("")) {
					Toast.makeText(mContext, "请填写角色名", Toast.LENGTH_SHORT).show();
					return;
				}
				sumbit();
			}
		});
	}
	private void sumbit(){
		new AsyncTask<Void,Void, ABCResult>(){

			@Override
			protected ABCResult doInBackground(Void... voids) {
				// Arguments go in the order time, amount as text, server name, role id, role name,
				// exp, then getXiaohao. Role id comes before role name here, unlike the form.
				return GetDataImpl.getInstance(mContext).SumbitFanli(data.getTime(),data.getUser_amount()+"",server_name.getText().toString(),role_id.getText().toString()
						,role_name.getText().toString(),exp.getText().toString(),data.getXiaohao());
			}
			@Override
			protected void onPostExecute(ABCResult result) {
				// Success needs getA() equal to "1". The callback is told first, so WindowRabate
				// clears and reloads its list, and then the panel is removed. A failed reply shows
				// getB, and a null reply shows nothing.
				if (result != null && result.getA().equals("1")) {
					Toast.makeText(mContext, result.getB(), Toast.LENGTH_SHORT).show();
					hamePageMessage.sendMessage(true);
					WindowHomePage.remove();
				} else if (result != null) {
					Toast.makeText(mContext, result.getB(), Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
			WindowHomePage.remove();
		}
		if (v.getId() == MResource.getIdByName(mContext, "id", "close")) {
			WindowHomePage.GoneViewshowFloat();
		}
	};
}
