/*
 * Lets the user bind a phone number from a floating panel. The code button sends the typed number
 * to getIdentifyCode through GetIdentifyCodeTask and, on success, starts a countdown on that
 * button. The submit button checks that both fields are filled and calls sumbit, which sends the
 * number and code to BindPhone. On success it marks the shared UinfoBean as bound, calls
 * hamePageMessage.sendMessage(true), and removes the panel through WindowHomePage.
 */
package com.selroza.sdk.sideview;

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
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (手机绑定悬浮框)
 */
public class WindowPhoneBind implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    private static WindowPhoneBind windowPhoneBind;
    private static LinearLayout containerView;
    private EditText phone_et, yzm_et;
    private Button btn_get_identifycode;
    private TextView username;
    /**
     * Receives sendMessage(true) after a successful bind. It is fixed for the life of this panel.
     */
    private final HamePageMessage hamePageMessage;

    WindowPhoneBind(Context context, HamePageMessage hamePageMessage, MainfragmentResult.CBean.UinfoBean data) {
        this.mContext = context;
        this.data = data;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_phone_bind"), null);
        AppUtil.initTitle(mContext, containerView, "手机绑定", WindowPhoneBind.this);
        init();
    }

    /**
     * The caller's user record, changed in place on success. Anyone holding the same object sees
     * mobile set to "1" and the new phone.
     */
    private MainfragmentResult.CBean.UinfoBean data;

    /**
     * The argument order differs from the constructor, which takes hamePageMessage before data.
     * Every call builds a new instance and layout.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowPhoneBind = new WindowPhoneBind(context, hamePageMessage, data);
        } else {
            windowPhoneBind = null;
            containerView = null;
            windowPhoneBind = new WindowPhoneBind(context, hamePageMessage, data);
        }
        return containerView;
    }

    private void init() {
        phone_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        username = containerView.findViewById(MResource.getIdByName(mContext, "id", "username"));
        // WancmsSDKAppService.userinfo must be set before this panel is built, because its
        // username is read here.
        username.setText("当前用户名: " + WancmsSDKAppService.userinfo.username);

        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; the number's format is not checked before
                // the request.
                if (!phone_et.getText().toString().equals("")) {
                    new GetIdentifyCodeTask().execute();
                } else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }


        });

        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
                } else {
                    sumbit();
                }
            }
        });


    }

    private void sumbit() {
        // Both values are read on the main thread before the task starts, so later edits do not
        // change what is sent.
        final String phone = phone_et.getText().toString();
        final String code = yzm_et.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).BindPhone(phone, code);
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                if (abcResult != null) {
                    // A getA() of "1" means success. Any other value shows getB(), or "获取结果失败"
                    // when that is null. A null result shows nothing and leaves the form as it
                    // was.
                    if (abcResult.getA().equals("1")) {
                        Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
                        data.setMobile("1");
                        data.setPhone(phone);
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    } else {
                        Toast.makeText(mContext, abcResult.getB() != null ? abcResult.getB() : "获取结果失败", Toast.LENGTH_LONG).show();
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

    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            // The request body holds b as the typed phone number, z as WancmsSDKAppService.appid,
            // and c fixed to "4". A JSONException is only logged, and whatever was put so far is
            // still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", phone_et.getText().toString());
                jsonObject.put("z", WancmsSDKAppService.appid);
                jsonObject.put("c", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            Toast toast;
            // Any code other than 1 counts as failure and shows msg, or "参数错误" when msg is null.
            // Only code 1 starts the countdown on the code button, 60000 ms long in 1000 ms steps,
            // which is 60 ticks.
            if (!(resultCode.code == 1)) {
                toast = Toast.makeText(mContext, resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_LONG);
            } else {
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000L, 1000L).start();
                toast = Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
}
