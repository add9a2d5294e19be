/*
 * Builds the phone-unbinding screen, which shows the bound number masked and lets the user request
 * a verification code and then submit it. Requesting a code starts a 60-second countdown on the
 * code button and sends the phone number to GetDataImpl on a background AsyncTask. Submitting
 * sends the entered code with the current user's uid in the same way. A successful unbind removes
 * this view from ViewHome and notifies the caller through HamePageMessage. Network calls run in
 * doInBackground and view updates in onPostExecute.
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
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewUnBind implements View.OnClickListener {
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private EditText yzm_et;
    private TextView sumbit;
    private Button btn_get_identifycode;
    private MainfragmentResult.CBean.UinfoBean data;
    private Context mContext;
    private HamePageMessage hamePageMessage;
    /**
     * Replaced by a new timer on every code request; the task's result handler acts on whichever
     * timer is current when it finishes.
     */
    private CountDownTimerUtils mDownTimerUtils;

    public static ViewUnBind getInstance(Context context, MainfragmentResult.CBean.UinfoBean uinfo, HamePageMessage hamePageMessage) {
        return new ViewUnBind(context, uinfo, hamePageMessage);
    }

    ViewUnBind(Context context, MainfragmentResult.CBean.UinfoBean uinfo, HamePageMessage hamePageMessage) {
        this.mContext = context;
        this.hamePageMessage = hamePageMessage;
        this.data = uinfo;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_unbind"), null);
        AppUtil.initTitleDark(mContext, containerView, "手机解绑", this);
        init();
    }

    private void init() {
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIdentifyCodeApi();
            }
        });
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty input is rejected here; any other text, including spaces,
                // is sent to the server.
                if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Sumbit();
            }
        });

        TextView phone = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone"));
        // Masks the middle of the number, keeping the first three and the last four characters;
        // for example, 13812345678 becomes 138****5678.
        phone.setText("您的手机号:" + data.getPhone().substring(0, 3) + "****" + data.getPhone().substring(data.getPhone().length() - 4, data.getPhone().length()));
    }

    private void Sumbit() {
        // The loading overlay is shown before the request and hidden in onPostExecute for every
        // outcome, including a null result.
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        final String code = yzm_et.getText().toString();
        new AsyncTask<Void, Void, CodeDataMsgResult>() {
            @Override
            protected CodeDataMsgResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).phoneUnBind(WancmsSDKAppService.userinfo.uid, code);
            }

            @Override
            protected void onPostExecute(CodeDataMsgResult codeDataMsgResult) {
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                // A null result only hides the loader. Code 1 closes the screen and sends true to
                // the caller. The server message is shown for every non-null result.
                if (codeDataMsgResult != null) {
                    if (codeDataMsgResult.getCode() == 1) {
                        ViewHome.instance.removeView(containerView);
                        hamePageMessage.sendMessage(true);
                    }
                    Toast.makeText(mContext, codeDataMsgResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
    }

    private void getIdentifyCodeApi() {
        // 60000 ms in total with 1000 ms ticks, driven on the code button; the countdown starts at
        // the tap, before the request returns.
        mDownTimerUtils = new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000);
        mDownTimerUtils.start();
        new GetIdentifyCodeTask().execute();
    }

    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // The body holds the bound phone number, the app id and a fixed value under short
            // keys; a JSONException is only logged, and the partly built object is still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("b", data.getPhone());
                object.put("z", WancmsSDKAppService.appid);
                object.put("c", "7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(object.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            Toast toast;
            if (resultCode.code == 1) {
                // Restarts the tap's countdown, so one timer drives the button.
                mDownTimerUtils.cancel();
                mDownTimerUtils.start();
                toast = Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT);
            } else {
                // On failure the countdown started at the tap keeps running, and the server
                // message is shown, or fallback text when that message is null.
                toast = Toast.makeText(mContext, resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }


}
