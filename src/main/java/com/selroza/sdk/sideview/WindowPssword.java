/*
 * Builds a password-change panel for the SDK's side window and sends the change to the server.
 * getInstance inflates the window_password layout, wires the title bar's back and close buttons to
 * onClick, and binds the three input fields and the submit button in init. A submit click checks
 * the fields in order, disables the button and runs sumbit. sumbit's background task calls
 * changepassword, and its result handler enables the button again and either closes the panel or
 * shows the server's message.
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
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

public class WindowPssword implements View.OnClickListener{
	private static WindowPssword windowPssword;
	private static LinearLayout containerView;
	private Context mContext;
	private LayoutInflater inflater;
	private EditText old_password ,new_password ,new_password2 ;
	private TextView sumbit;
	private LinearLayout sum_lin;
	WindowPssword(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 containerView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(mContext, "layout", "window_password"), null);
		AppUtil.initTitle(mContext, containerView, "修改密码", this);
		init();
	}

	/**
	 * Each call constructs a new instance, whose constructor overwrites the static containerView,
	 * so the caller always gets a freshly inflated layout. Both branches end the same way; the
	 * else branch only drops the old references first.
	 */
	public static LinearLayout getInstance(Context context) {
		if (containerView == null) {
			windowPssword = new WindowPssword(context);
		} else {
			windowPssword = null;
			containerView = null;
			windowPssword = new WindowPssword(context);
		}
		return containerView;
	}
	private void init(){
		old_password = containerView.findViewById(MResource.getIdByName(mContext,"id","old_password"));
		new_password = containerView.findViewById(MResource.getIdByName(mContext,"id","new_password"));
		new_password2 = containerView.findViewById(MResource.getIdByName(mContext,"id","new_password2"));
		sumbit = containerView.findViewById(MResource.getIdByName(mContext,"id","sumbit"));
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure, so only one toast
				// appears: empty old password, empty new password, empty confirmation, then a
				// mismatch. For example "abc" and "abd" pass the empty checks but fail the last
				// one.
				if(old_password.getText().toString().equals("")){
					Toast.makeText(mContext,"请输入旧密码",Toast.LENGTH_SHORT).show();
					return;
				}
				if(new_password.getText().toString().equals("")){
					Toast.makeText(mContext,"请输入新密码",Toast.LENGTH_SHORT).show();
					return;
				}
				if(new_password2.getText().toString().equals("")){
					Toast.makeText(mContext,"请再次输入新密码",Toast.LENGTH_SHORT).show();
					return;
				}
				if(!new_password.getText().toString().equals(new_password2.getText().toString())){
					Toast.makeText(mContext,"两次新密码输入不一致",Toast.LENGTH_SHORT).show();
					return;
				}
				// The button stays unclickable until onPostExecute runs, so further clicks cannot
				// start another request while one is pending.
				sumbit.setClickable(false);
				sumbit();
			}
		});
	}
	private void sumbit(){
		new AsyncTask<Void,Void, ABCResult>() {
			@Override
			protected ABCResult doInBackground(Void... params) {
				return GetDataImpl.getInstance(mContext).changepassword(old_password.getText().toString(),new_password.getText().toString());
			}

			@Override
			protected void onPostExecute(ABCResult result) {
				super.onPostExecute(result);
				sumbit.setClickable(true);
				// A null result leaves the panel open with no message. Only getA() equal to "1"
				// counts as success; any other reply shows getB, or a fallback text when getB is
				// null.
				if(result!=null){
					if(result.getA().equals("1")){
						Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
						WindowHomePage.remove();
					}else{
						Toast.makeText(mContext,result.getB()!=null?result.getB():"获取结果失败",Toast.LENGTH_SHORT).show();
					}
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
