/*
 * Builds a form view for binding a new phone number, then hands that view, not the object, back to
 * the caller to embed. A code request posts the entered number through GetIdentifyCodeTask and, on
 * success, starts a countdown on the request button. Submitting calls BindPhone in the background.
 * On success it writes the number into the shared user bean, reports true through hamePageMessage
 * and removes WindowHomePage. containerView and the instance are static, so each getInstance call
 * replaces them.
 */
package com.selroza.sdk.floatwindow;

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
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowUnBindTwo implements View.OnClickListener{

    private MainfragmentResult.CBean.UinfoBean data;
    private HamePageMessage hamePageMessage;
    private EditText phone_et, yzm_et;
    private Button btn_get_identifycode;
    private TextView sumbit;
    private String yzm;
    private Context mContext;
    private static WindowUnBindTwo windowUnBindTwo;
    private static LinearLayout containerView;
    private LayoutInflater inflater;

    WindowUnBindTwo(Context mContext, MainfragmentResult.CBean.UinfoBean data, String yzm, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        this.data = data;
        this.yzm = yzm;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext, "layout", "window_unbindtwo"), null);
        init();
    }

    /**
     * Both branches build a new instance; the else branch only clears the old references first.
     * Returns the inflated root for the caller to attach.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, String yzm, HamePageMessage hamePageMessage){
        if (containerView == null) {
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);
        } else {
            windowUnBindTwo = null;
            containerView = null;
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);
        }
        return containerView;
    }

    private void init() {
        // Passes this as the title bar's click handler, so back and close clicks reach onClick
        // below.
        AppUtil.initTitle(mContext,containerView,"重新绑定",this);
        phone_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks only that the field is not empty; the number's format is left to the
                // server.
                if (!phone_et.getText().toString().equals("")) {
                    new GetIdentifyCodeTask().execute();
                } else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                }

            }
        });

        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    sumbit();
                }


            }
        });
    }


    @Override
    public void onClick(View v) {
        // Resource ids are looked up on each click; back reports false through hamePageMessage and
        // removes the home window.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            hamePageMessage.sendMessage(false);
            WindowHomePage.remove();
        }
        if (v.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    private void sumbit() {
        // Captured before the task starts, so the number bound and stored on success is the one
        // present at submission.
        final String phone = phone_et.getText().toString();
        final String code = yzm_et.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).BindPhone(phone, code);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                if (result != null) {
                    // A result code of "1" counts as success, and only then is the user bean
                    // updated. The server message in getB is shown either way, and a null result
                    // shows nothing.
                    if (result.getA().equals("1")) {
                        data.setPhone(phone);
                        // Sets the bean's mobile field to "1" next to the new phone number.
                        data.setMobile("1");
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    }
                    Toast.makeText(mContext, result.getB(), Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }


    // 获取验证码
    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject j = new JSONObject();
            try {
                // The phone is read from the field when the task runs, unlike sumbit, which
                // captures it before starting.
                j.put("b", phone_et.getText().toString());
                j.put("z", WancmsSDKAppService.appid);
                j.put("c", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(j.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result.code == 1) {
                // Starts a 60000 ms countdown with 1000 ms ticks on the code button, about 60
                // one-second steps.
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                String msg = result.msg;
                // A failure with no server message falls back to a fixed text, so the toast is
                // never empty.
                if (msg == null) msg = "参数错误";
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
