/*
 * Provides a real-name verification screen with name and ID number fields and a submit button that
 * sends a JSON payload on a background thread. When the result code is 1, it updates the shared
 * user info in WancmsSDKAppService (isRz and age) and notifies the callback. Any other code shows
 * the returned message. Closing is left to a CallBack the caller sets through setCallBack, so
 * without one the back button does nothing.
 */
package com.selroza.sdk.sideview.newsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewReal implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;
    private EditText name_et, number_et;

    ViewReal(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_real"), null);
        AppUtil.initTitleDark(mContext, containerView, "实名认证", this);
        init();
    }

    public static ViewReal getInstance(Context context) {
        return new ViewReal(context);
    }

    private void init() {
        name_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "name_et"));
        number_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "number_et"));

        // There is no local validation: empty fields are sent as they are, and the server reply
        // decides the outcome.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbit();
            }
        });
    }

    private void sumbit() {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            @SuppressLint("WrongThread")
            protected ResultCode doInBackground(Void... voids) {
                // The payload carries the current username under "i", the entered name under "r",
                // the entered number under "id" and the game id under "g".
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
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                Toast toast;
                // On success the flag and age are written into the shared userinfo object, so
                // other code reading WancmsSDKAppService.userinfo sees the verified state.
                if (result.code == 1) {
                    WancmsUserInfo userinfo = WancmsSDKAppService.userinfo;
                    userinfo.isRz = true;
                    userinfo.age = result.age;
                    // The callback is optional, so success still updates userinfo and shows a
                    // toast when no callback is set.
                    if (callBack != null) {
                        callBack.setIsRz(containerView, true);
                    }
                    toast = Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(mContext, "" + result.msg, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            if (callBack != null) {
                callBack.back(containerView);
            }
        }
    }

    /**
     * The callback is null until setCallBack is called, and both the back and success
     * notifications are skipped while it is null.
     */
    private CallBack callBack;

    public interface CallBack {
        void back(View containerView);

        void setIsRz(View containerView, boolean isRz);
    }

    /**
     * Returns this so a caller can chain setCallBack and then read containerView in one
     * expression.
     */
    public ViewReal setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }
}
