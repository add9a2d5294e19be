/*
 * Builds the phone-number login panel and exposes its inflated layout as containerView for a host
 * to place. Tapping submit first checks the stored "isAgreePrivacy" flag and shows an agreement
 * dialog while it is false. Only then does checkRegister validate the two fields and call
 * register. getYzm and register each build a JSON string on an AsyncTask, send it through
 * GetDataImpl, and handle the ResultCode on the UI thread. A successful register fills
 * WancmsSDKAppService.userinfo, saves the account via AppUtil and reports to the
 * LoginPhoneListener, while two links ask the shared WindowLogin to switch views.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.DeviceIdentifierPolicy;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewLoginPhone {

	private Activity activity;
	public View containerView;

	private TextView sumbit;//注册按钮
	private Button btn_get_identifycode;//获取验证码
	private EditText et_yzm;//验证码
	private EditText et_phone;//电话
	private ImageView ivClear;
    private TextView tv_login_ordinary;
    private TextView tv_login_quick_register;

    /**
     * Every getInstance call overwrites this; nothing in the class reads it back.
     */
    private static ViewLoginPhone instance;

    private LoginPhoneListener loginPhoneListener;

    private RelativeLayout rl_container;

    /**
     * Every view is looked up by resource name through MResource, so the layout and id names used
     * here must exist in the packaged resources or the lookups fail.
     */
    public ViewLoginPhone(Activity activity, LoginPhoneListener loginPhoneListener) {
        this.activity = activity;
        this.loginPhoneListener = loginPhoneListener;

        containerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "view_login_phone"), null);

        rl_container = containerView.findViewById(MResource.getIdByName(activity, "id", "rl_container"));

        //初始化
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        et_yzm = containerView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
        et_phone = containerView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        sumbit = containerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag uses the same SharedPrefs key as the quick-register view, so
                // accepting it in either view stops the dialog in both.
                if (!SharedPrefs.getValue(activity, "isAgreePrivacy", false)) {
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ICallBack() {
                        @Override
                        public void onOkClick() {
                            // The flag is saved before validation runs, so a failed field check
                            // does not bring the dialog back on the next tap.
                            SharedPrefs.putValue(activity, "isAgreePrivacy", true);
                            checkRegister();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling leaves the flag false, so the next submit shows the
                            // dialog again.
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    checkRegister();
                }
                
            }
        });

        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Only an exactly empty field is rejected; whitespace or a malformed number still
				// goes to getYzm.
				if (et_phone.getText().toString().equals("")) {
					Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
					
					return;
				}
				getYzm(et_phone.getText().toString());
			}
        });

        ivClear = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_clear"));
        // The clear icon only empties the phone field; the verification code is kept.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone.setText("");
                ivClear.setVisibility(View.GONE);
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon follows the field's content: shown when there is text, hidden
                // when it is empty, including after the clear icon sets the text to "".
                if (TextUtils.isEmpty(editable.toString())) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_login_ordinary = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_ordinary"));
        tv_login_quick_register = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_quick_register"));

        tv_login_ordinary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching views is left entirely to the WindowLogin singleton; this panel keeps
                // no state about it.
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_ORDINARY);
            }
        });

        tv_login_quick_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_QUICK_REGISTER);
            }
        });

        // The phone field receives focus once all widgets are wired.
        setFocus();
    }

    private void checkRegister() {
        // The code is checked before the phone, so with both fields empty the user is asked for
        // the code first.
        if (et_yzm.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
        } else if (et_phone.getText().toString().equals("")) {
			Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
		} else {
			register(et_phone.getText().toString(), et_yzm.getText().toString());
		}
    }
    
    public static ViewLoginPhone getInstance(Activity activity, LoginPhoneListener loginPhoneListener) {
        // A new panel is built on every call rather than reused, so each caller gets fresh views
        // bound to its own activity and listener.
        instance = new ViewLoginPhone(activity, loginPhoneListener);
        return instance;
    }

    //获取验证码
 	private void getYzm(final String phone) {
 		// The countdown is tied to the request button and starts before the request is sent:
 		// 60*1000 ms with 1000 ms ticks gives a 60-second run, whatever the server answers.
 		CountDownTimerUtils countDownTimer=new CountDownTimerUtils(activity, btn_get_identifycode, 60*1000, 1000);
		countDownTimer.start();
 		new AsyncTask<Void, Void, ResultCode>() {
 			@Override
 			protected ResultCode doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				// A JSONException is only printed; the request still goes out with whatever keys
				// were put before it.
				try {
					json.put("b", phone);
					json.put("z", WancmsSDKAppService.appid);
					// 4 是注册
					json.put("c", "4");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(activity).getIdentifyCode(
						json.toString());
 			}

 			@Override
 			protected void onPostExecute(ResultCode result) {
 				super.onPostExecute(result);
 				Toast toast;
 				// Code 1 means the code was sent; any other code shows the server's msg, or a
 				// fixed fallback when msg is null.
 				if (result.code == 1) {
 					toast = Toast.makeText(activity, "获取验证码成功,请查看手机!",
 							Toast.LENGTH_SHORT);

 				} else {
 					toast = Toast.makeText(activity,
							result.msg == null ? "参数错误": result.msg , Toast.LENGTH_SHORT);
 				}
 				toast.show();
 			}
         }.execute();
 	}
 	
 	//注册
 	/**
 	 * 
 	 * @param phone 手机号
 	 * @param identifycode 验证码
 	 */
 	private void register(final String phone, final String identifycode) {
 		//显示加载框
        WindowLogin.getInstance(activity).showLoadSelf();
 		// The loading overlay shown just above is hidden in onPostExecute on both the null and the
 		// non-null path.
 		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... myparams) {
				JSONObject json = new JSONObject();
				try {
					json.put("z", phone);
					json.put("c", WancmsSDKAppService.dm.device);
					json.put("d", WancmsSDKAppService.gameid);
					json.put("e", AppUtil.getUniqueId(activity));
					json.put("f", WancmsSDKAppService.agentid);
					json.put("x", WancmsSDKAppService.appid);
					json.put("h", WancmsSDKAppService.dm.deviceinfo);
					json.put("i", identifycode);
					json.put("isSimulator",
							WancmsSDKAppService.dm.isSimulator);
					// Whether an Android ID is added to the payload is decided inside
					// DeviceIdentifierPolicy, not here.
					DeviceIdentifierPolicy.putAndroidIdIfEnabled(json,
							activity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(activity).mobileRegister(
						json.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
                // Hiding the overlay before branching means no outcome below leaves it on screen.
                WindowLogin.getInstance(activity).hideLoadSelf();
				if (result != null) {
					Log.i("ll", "LoginPhone ==== onPostExecute result.code="
							+ result.code);
					switch (result.code) {
						case 1:
							// Both branches store the same userinfo fields and save the account
							// the same way. The only difference is that a conversion event through
							// ConvertReportHelper is reported only when result.password is
							// non-empty and the channel type is DouYin.
							if (!TextUtils.isEmpty(result.password)) {
								WancmsSDKAppService.userinfo.token = result.token;
								// 保存用户名
								WancmsSDKAppService.userinfo.username = result.username;
								WancmsSDKAppService.userinfo.phone = phone;
								// 保存密码
								WancmsSDKAppService.userinfo.password = result.password;
								WancmsSDKAppService.userinfo.avatar = result.avatar;
								//保存账号
								AppUtil.saveUserInfo(activity, phone, new AppUtil.SaveCallBack() {
									@Override
									public void success(String username, String password) {

									}
								});

								if (AppUtil.mChannelType == AppUtil.ChannelType.DouYin) {
									ConvertReportHelper.onEventRegister("phone_register",true);
								}
							} else {
								WancmsSDKAppService.userinfo.token = result.token;
								// 保存用户名
								WancmsSDKAppService.userinfo.username = result.username;
								WancmsSDKAppService.userinfo.phone = phone;
								// 保存密码
								WancmsSDKAppService.userinfo.password = result.password;
								WancmsSDKAppService.userinfo.avatar = result.avatar;
								//保存账号
								AppUtil.saveUserInfo(activity, phone, new AppUtil.SaveCallBack() {
									@Override
									public void success(String username, String password) {

									}
								});
							}

							// The phone number is passed as both the username and the phone
							// argument, together with the server's password and isRz.
							loginPhoneListener.loginSuccess(phone, result.password, phone, result.isRz);
							break;
						// -7 is handled separately from other failure codes; every other code
						// falls to the default branch.
						case -7:
							Toast.makeText(activity,
									"此手机号已经注册过!", Toast.LENGTH_SHORT).show();
							break;
						// Unlike getYzm, there is no fallback text here when result.msg is null.
						default:
							Toast.makeText(activity, result.msg ,
									Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result clears the session fields, so no earlier user's token or
					// password remains in userinfo.
					WancmsSDKAppService.userinfo.token = "";
					WancmsSDKAppService.userinfo.username = "";
					WancmsSDKAppService.userinfo.phone = "";
					WancmsSDKAppService.userinfo.password = "";
					Toast.makeText(activity,
							"服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
					WindowLogin.getInstance(activity).hideLoadSelf();
				}
			}
        }.execute();
 	}

    /**
     * Implemented by the host to receive the credentials once phone registration succeeds.
     */
    public  interface LoginPhoneListener {
	    void loginSuccess(String username, String password, String phone, boolean isRz);
    }
    
  //获取焦点
  	public void setFocus(){
        et_phone.requestFocus();
        // Moving the selection to the text length puts the cursor after any existing digits.
        et_phone.setSelection(et_phone.getText().length());
    }
}
