/*
 * Unbinds the phone from the user's account in two steps: send a verification code to the bound
 * phone, then submit the typed code. A successful unbind clears the phone fields on the shared
 * UinfoBean and opens WindowUnBindTwo with the same code. WindowUnBindTwo's callback is passed on
 * to the caller's HamePageMessage before this panel is removed. The caller's bean must hold a
 * phone of at least four characters, because init masks it for display.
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
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.floatwindow.WindowUnBindTwo;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowUnBind implements View.OnClickListener{
    private static WindowUnBind windowUnBind;
    /**
     * Static, so the root of the latest panel replaces the previous one on each getInstance call.
     */
    private static LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private UinfoBean data;
    private EditText yzm_et;
    private Button btn_get_identifycode;
    private TextView sumbit;
    private HamePageMessage hamePageMessage;
    WindowUnBind(Context mContext, UinfoBean data,HamePageMessage hamePageMessage){
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        this.data = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext,"layout", "window_unbind"), null);
        AppUtil.initTitle(this.mContext,containerView,"手机解绑",this);
        init();
    }
    /**
     * Builds a new instance in both branches and returns the root its constructor just inflated.
     */
    public static LinearLayout getInstance(Context c, UinfoBean data, HamePageMessage message) {
        if (containerView == null) {
            windowUnBind = new WindowUnBind(c,data,message);
        } else {
            windowUnBind = null;
            containerView = null;
            windowUnBind = new WindowUnBind(c,data,message);
        }
        return containerView;
    }
    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Posts the bound phone under b, the app id under z and the fixed value 7 under c.
            JSONObject post = new JSONObject();
            try {
                post.put("b", data.getPhone());
                post.put("z", WancmsSDKAppService.appid);
                post.put("c", "7");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(post.toString());
        }
        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // On code 1, a CountDownTimerUtils is started on the button with 60000 ms in total and
            // 1000 ms steps, which is 60 steps. Any other code shows the server's message, or 参数错误
            // when the message is null.
            if (result.code == 1){
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(mContext,"获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            }else{
                String message =result.msg;
                String tipText = "参数错误";
                if(message != null){
                    tipText = message;
                }
                Toast.makeText(mContext,tipText, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void Sumbit() {
        new AsyncTask<Void, Void, CodeDataMsgResult>(){
            @Override
            protected CodeDataMsgResult doInBackground(Void... voids) {
                // Reads the typed code on the worker thread and sends it with the uid from the
                // SDK's user info.
                return GetDataImpl.getInstance(mContext).phoneUnBind(WancmsSDKAppService.userinfo.uid, yzm_et.getText().toString());
            }
            @Override
            protected void onPostExecute(CodeDataMsgResult result) {
                super.onPostExecute(result);
                // A null result shows nothing. Otherwise the server's message is shown as a toast
                // on success and failure alike.
                if(result != null){
                    if(result.getCode() == 1){
                        // Updated before WindowUnBindTwo opens, so it and the settings panel that
                        // shares this bean see the account as unbound: mobile "0" and an empty
                        // phone.
                        data.setMobile("0");
                        data.setPhone("");
                        WindowHomePage.addView(WindowUnBindTwo.getInstance(mContext, data, yzm_et.getText().toString(), new HamePageMessage() {
                            @Override
                            public void sendMessage(boolean isbind) {
                              // Passes the second step's outcome to whoever opened this panel,
                              // then removes one window from WindowHomePage.
                              hamePageMessage.sendMessage(isbind);
                              WindowHomePage.remove();
                            }
                        }));
                    }
                    Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void init() {
        yzm_et =  containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));

        btn_get_identifycode =  containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));

        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetIdentifyCodeTask().execute();
            }
        });

        sumbit =  containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code never reaches the server; whitespace-only input is not trimmed and
                // still passes.
                if(yzm_et.getText().toString().equals("")){
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Sumbit();
            }
        });

        TextView phone =  containerView.findViewById(MResource.getIdByName(mContext, "id", "phone"));
        // Shows the first three and last four characters of the bound phone with four asterisks
        // between them.
        phone.setText("您的手机号:"+data.getPhone().substring(0,3)+"****"+data.getPhone().substring(data.getPhone().length()-4,data.getPhone().length()));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == MResource.getIdByName(mContext,"id","back")){
            WindowHomePage.remove();
        }
        if(view.getId() == MResource.getIdByName(mContext,"id","close")){
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
