/*
 * Collects a real name and an ID number and submits them for identity verification. getInstance
 * stores a HamePageMessage callback and inflates window_real, and the submit button runs sumbit
 * without checking the fields. The background task packs the inputs, together with the logged-in
 * username and the game id from WancmsSDKAppService, into a JSON string for identify. On success
 * it copies isRz and age into the shared userinfo, notifies the callback and closes the panel.
 */
package com.selroza.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowReal implements View.OnClickListener{
	private static WindowReal windowReal;
	private static LinearLayout containerView;
	private EditText name_et,number_et;
	private HamePageMessage hamePageMessage;
	private Context mContext;
	private LayoutInflater inflater;
	WindowReal(Context context, HamePageMessage hamePageMessage) {
		mContext = context;
		this.hamePageMessage = hamePageMessage;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(mContext, "layout", "window_real"), null);
		AppUtil.initTitle(mContext, containerView, "实名认证", this);
		init();
	}

	/**
	 * As in the other panels, each call builds a new instance and returns its new layout.
	 */
	public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowReal = new WindowReal(context, hamePageMessage);
		} else {
			windowReal = null;
			containerView = null;
			windowReal = new WindowReal(context, hamePageMessage);
		}
		return containerView;
	}
	private void init(){
		name_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "name_et"));
		number_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "number_et"));
		containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumbit();
			}
		});
	}
	private void sumbit(){
		new AsyncTask<Void, Void, ResultCode>() {
			@SuppressLint("WrongThread")
			@Override
			protected ResultCode doInBackground(Void... params) {
				// Values go under the keys i, r, id and g. If put throws, the exception is only
				// printed, and whatever was added so far is still sent.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("i", WancmsSDKAppService.userinfo.username);
					jsonObject.put("r", name_et.getText().toString());
					jsonObject.put("id", number_et.getText().toString());
					jsonObject.put("g", WancmsSDKAppService.gameid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(mContext).identify(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// The shared WancmsSDKAppService.userinfo is changed in place, so any other code
				// holding it sees the new isRz and age. The callback runs before the panel is
				// removed.
				if (result.code==1) {
					WancmsUserInfo userinfo = WancmsSDKAppService.userinfo;
					userinfo.isRz = result.isRz;
					userinfo.age = result.age;
					hamePageMessage.sendMessage(true);
					WindowHomePage.remove();
					Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
				} else {
					// Any other code shows result.data as text. String concatenation turns null into
					// "null".
					Toast.makeText(mContext, result.data+"", Toast.LENGTH_SHORT).show();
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
	}
}
