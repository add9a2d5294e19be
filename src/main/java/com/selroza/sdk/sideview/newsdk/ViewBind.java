/*
 * Provides a phone-binding form: the user enters a number, requests a verification code, then
 * submits the number and the code. getYzm starts a button countdown and sends the code request.
 * sumbit shows the loading overlay, calls BindPhone off the UI thread and, on success, passes the
 * number to the optional CallBack and removes this view. That removal, like the one from the title
 * bar's back button, goes through ViewHome.instance, which must already exist.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBind implements View.OnClickListener{
    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    /**
     * Kept from construction; not read again in this class.
     */
    private MainfragmentResult.CBean.UinfoBean data;
    private Button btn_get_identifycode;
    private CallBack callback;

    private EditText phone_et, yzm_et;
    private TextView username;



    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static ViewBind getInstance(Context mContext, MainfragmentResult.CBean.UinfoBean data) {
            return new ViewBind(mContext,data);
        }

    ViewBind(Context mContext, MainfragmentResult.CBean.UinfoBean data) {
        this.mContext = mContext;
        this.data = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.containerView =  (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_bind"), null);
        // Passes this as the title bar's click listener, which is how the back button reaches
        // onClick.
        AppUtil.initTitleDark(mContext,containerView,"手机绑定",this);
        init();
    }


    private void getYzm(String phone) {

        // Started for 60000 ms with 1000 ms steps before the request is sent, so it runs whatever
        // the outcome.
        new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Builds the JSON body from the field's current text, the app id and a fixed "4".
                // A JSONException is only logged, and the body then holds whatever was put so far.
                JSONObject json = new JSONObject();
                try {
                    json.put("b", phone_et.getText().toString());
                    json.put("z", WancmsSDKAppService.appid);
                    json.put("c", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).getIdentifyCode(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // A code of 1 counts as success; otherwise the server's msg is shown, with a fixed
                // fallback when it is null.
                if (resultCode.code == 1) {
                    Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
    private void init(){
        phone_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));


        username = containerView.findViewById(MResource.getIdByName(mContext, "id", "username"));
        username.setText("当前用户名: " + WancmsSDKAppService.userinfo.username);
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; the number's format is not checked here.
                if (!phone_et.getText().toString().equals("")) {
                    getYzm(phone_et.getText().toString());
                } else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                }

            }
        });
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before sumbit runs; the phone is checked first, so
                // a missing phone is reported before a missing code.
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                sumbit();
            }
        });
    }
    private void sumbit() {
        // The loading overlay shown here is hidden in onPostExecute on every outcome, including a
        // null result.
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        // Both texts are read on the UI thread before the task starts, so the background step
        // never touches the views.
        final String phone = phone_et.getText().toString();
        final String code = yzm_et.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).BindPhone(phone, code);
            }

            @Override
            protected void onPostExecute(ABCResult bindPhone) {
                super.onPostExecute(bindPhone);
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                if (bindPhone != null) {
                    // The success branch runs when getA() equals "1"; otherwise getB() supplies
                    // the message when it is present. A null result skips both branches and shows
                    // nothing.
                    if (bindPhone.getA().equals("1")) {
                        Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.setPhone(phone);
                        }
                        // Removal goes through the static ViewHome.instance, so the form closes
                        // only if it was added there.
                        ViewHome.instance.removeView(containerView);
                    } else {
                        String errorMsg = "获取结果失败";
                        if (bindPhone.getB() != null) {
                            errorMsg = bindPhone.getB();
                        }
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {

        // Resolves the back id through MResource at click time and compares it with the clicked
        // view's id.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
           ViewHome.instance.removeView(containerView);
        }
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public ViewBind setCallBack(CallBack callback) {
        this.callback = callback;
        return this;
    }
    /**
     * Lets the opener receive the bound number after a successful bind.
     */
    public interface CallBack {
        void setPhone(String phone);
    }


}
