/*
 * Shows the logged-in user's sub-account list and lets the user add a sub-account or pick one to
 * log in with. The constructor inflates the layout and builds the views from the shared
 * WancmsSDKAppService.userinfo. It then starts two background requests: getTrumpet fills mDatas,
 * which TrumpetAdapter reads directly, and getGroupSetting stores share data on gameInfo. Tapping
 * a row copies that sub-account into userinfo, may insert the phone-binding view first, and
 * finally reports it through LoginTrumpetListener.backToLogin. addTrumpet replaces the list with
 * the one returned after an add.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.GroupInfoResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SaveUserInfoManager;
import com.selroza.sdk.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewLoginTrumpet {
    public View containerView;
    /**
     * Holds only the most recently built screen; getInstance overwrites it on every call.
     */
    private static ViewLoginTrumpet instance;
    private Activity activity;
    private ListView lvTrumpet;
    private TrumpetAdapter adapter;
    /**
     * The adapter holds this same list object, so every update mutates it in place and then calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    private List<TrumpetResult.DataBean> mDatas;
    private TextView trumpet_finish;
    private TextView btnAdd;
    private TextView trumpet_introduce;
    private TextView tvUsername;
    private TextView tvUserPhone;
    private RelativeLayout rl_container;
    private ImageView iv_avatar;
    public static ViewLoginTrumpet getInstance(Activity activity, LoginTrumpetListener loginTrumpetListener) {
        instance = new ViewLoginTrumpet(activity, loginTrumpetListener);
        return instance;
    }
    private LoginTrumpetListener loginTrumpetListener;

    public interface LoginTrumpetListener {
        void back(View containerView);
        /**
         * Receives the chosen sub-account's username, its login time parsed to a long, and its
         * sign.
         */
        void backToLogin(View containerView, String subUsername, long logintime, String sign);
    }

    public ViewLoginTrumpet(Activity activity, LoginTrumpetListener loginTrumpetListener) {
        this.activity = activity;
        this.loginTrumpetListener = loginTrumpetListener;
        containerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "view_login_trumpet"), null);

        // The list must exist before initView, because the adapter is built over this reference.
        mDatas = new ArrayList<>();
        initView();
        // Both requests run asynchronously and may finish in either order; the list shows no rows
        // until getTrumpet's result arrives.
        getTrumpet();
        getGroupSetting();
    }

    private void initView() {
        rl_container = containerView.findViewById(MResource.getIdByName(activity, "id", "rl_container"));
        tvUsername = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_username"));
        // userinfo must already be filled in before this screen is built, since its username,
        // phone and avatar are read here.
        tvUsername.setText("账号：" + WancmsSDKAppService.userinfo.username);
        tvUserPhone = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_phone"));
        String phone = WancmsSDKAppService.userinfo.phone;
        if (TextUtils.isEmpty(phone)) {
            tvUserPhone.setText("手机：" + "未绑定");
        } else {
            // The shown phone keeps the first three and last four characters, e.g. 13812345678
            // becomes 138****5678.
            String phoneStr1 = phone.substring(0, 3);
            String phoneStr2 = phone.substring(phone.length() - 4, phone.length());
            tvUserPhone.setText("手机：" + phoneStr1 + "****" + phoneStr2);
        }

        iv_avatar = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_avatar"));
        if (!TextUtils.isEmpty(WancmsSDKAppService.userinfo.avatar)) {
            AppUtil.loadImage(WancmsSDKAppService.userinfo.avatar, iv_avatar, 1);
        } else {
            iv_avatar.setImageResource(MResource.getIdByName(activity, "drawable", "aiqu_user_icon"));
        }

        btnAdd = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_add"));
        trumpet_finish = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_finish"));
        trumpet_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginTrumpetListener.back(containerView);
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog.with(activity)
                    .setContentView(MResource.getIdByName(activity, "layout", "window_add_trumpet_dialog"))
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .setGravity(Gravity.CENTER)
                    .setOnClickListener(MResource.getIdByName(activity, "id", "tv_cancel"),
                        (dialog, v) -> dialog.cancel())
                    .setOnClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            TextView etNick = dialog.window.findViewById(MResource.getIdByName(activity, "id", "et_nick"));
                            Log.i("gmh", "etNick = " + etNick.getText());
                            // An empty nickname returns before dialog.cancel, so the dialog stays
                            // open for another try.
                            if (etNick.getText().length() <= 0) {
                                Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The request starts before the dialog closes; its result is handled
                            // in addTrumpet's onPostExecute.
                            addTrumpet(etNick.getText().toString());
                            dialog.cancel();
                        }
                    });
            }
        });

        lvTrumpet = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_listview"));
        adapter = new TrumpetAdapter(activity, mDatas);
        lvTrumpet.setAdapter(adapter);
        lvTrumpet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDatas directly, because getCount reports that list's size.
                xiaohaoItemClick(position);
            }
        });
        trumpet_introduce = containerView.findViewById(MResource.getIdByName(activity, "id", "trumpet_introduce"));
        trumpet_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An information dialog with only a confirm button; the cancel button is hidden.
                CommonDialog.with(activity)
                        .setContentView(MResource.getIdByName(activity, "layout", "window_common_tip"))
                        .setText(MResource.getIdByName(activity, "id", "tv_title"), "小号说明")
                        .setText(MResource.getIdByName(activity, "id", "tv_content"), "每个游戏最多可创建10个小号，不可删除；\n每个小号相互独立，小号出售，小号回收不影响其他小号；\n换区时建议创建新的小号。")
                        .setText(MResource.getIdByName(activity, "id", "tv_confirm"), "好的")
                        .setVisibility(MResource.getIdByName(activity, "id", "tv_cancel"), View.GONE)
                        .setOnClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                dialog.cancel();
                            }
                        });
            }
        });
    }

    private void showBindDialog(final int position) {
        // The last prompt time is stored as a string in milliseconds; the default "0" makes the
        // first check always pass.
        String s = SharedPrefs.getValue(activity, "login_bind_phone_time", "0");
        long current = System.currentTimeMillis();
        long last = Long.parseLong(s);
        Log.e("ll", "currentTime = " + current + ": lastTime = " + last);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; with last = 0 the difference is the full
        // current time, so the binding view is shown.
        if (current - last >= 1000 * 60 * 60 * 24) {
            ViewLoginBindPhone viewLoginBindPhone = ViewLoginBindPhone.getInstance(activity, new ViewLoginBindPhone.LoginBindPhoneListener() {
                @Override
                public void back(View containerView) {
                    // Closing the binding view only removes it, leaving the user on the list
                    // without continuing the login.
                    rl_container.removeView(containerView);
                }

                @Override
                public void goGame(View containerView) {// 绑定成功，登录成功，跳进游戏
                    if (!TextUtils.isEmpty(WancmsSDKAppService.userinfo.phone)) {
                        // Shows the full phone number here, unlike the masked form set in
                        // initView.
                        tvUserPhone.setText("手机：" + WancmsSDKAppService.userinfo.phone);
                    }
                    rl_container.removeView(containerView);
                    backToLoginActivity(position);
                }
            });
            rl_container.addView(viewLoginBindPhone.containerView);
        } else {
            backToLoginActivity(position);
        }
    }

    private void backToLoginActivity(int position) {
        String subUsername = mDatas.get(position).getUsername();
        // login_time arrives as a string; a non-numeric value throws NumberFormatException here.
        long logintime = Long.parseLong(mDatas.get(position).getLogin_time());
        String sign = mDatas.get(position).getSign();
        loginTrumpetListener.backToLogin(containerView, subUsername, logintime, sign);
    }

    private void xiaohaoItemClick(int position) {
        // Saves the nickname so the adapter can mark this row as last used. The shared userinfo
        // fields and isLogin are all set before any check below, so they stay set even when the
        // binding view is shown or the click is dropped.
        SaveUserInfoManager.getInstance(activity).save("last_login_small_account", mDatas.get(position).getNickname());
        WancmsSDKAppService.userinfo.subUsername = mDatas.get(position).getUsername();
        WancmsSDKAppService.userinfo.logintime = Long.parseLong(mDatas.get(position).getLogin_time());
        WancmsSDKAppService.userinfo.sign = mDatas.get(position).getSign();
        WancmsSDKAppService.userinfo.uid = mDatas.get(position).getUid();
        Log.i("ll", "uid==" + mDatas.get(position).getUid());
        WancmsSDKAppService.isLogin = true;
        String skip_bind_phone = SaveUserInfoManager.getInstance(activity).get("bind_no_tip");
        // With no saved "bind_no_tip" value, a missing phone and is_hw false, the binding flow
        // runs without the repeat-click guard. Every other case goes through
        // AppUtil.isFrequentlyClick first and then logs in.
        if (TextUtils.isEmpty(skip_bind_phone)) {
            if (TextUtils.isEmpty(WancmsSDKAppService.userinfo.phone) && !WancmsSDKAppService.gameInfo.is_hw) {
                showBindDialog(position);
                return;
            } else {
                if (AppUtil.isFrequentlyClick()) {
                    return;
                }
            }
        } else {
            if (AppUtil.isFrequentlyClick()) {
                return;
            }
        }

        backToLoginActivity(position);
    }

    /**
     * 添加小号
     */
    public void addTrumpet(final String nickname) {
        // The loading indicator is shown on the calling thread before the task starts and is
        // hidden in onPostExecute.
        WindowLogin.getInstance(activity).showLoadSelf();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The keys are sent as they stand; a failed put is only printed, and the request
                // still goes out with whatever keys were added.
                JSONObject json = new JSONObject();
                try {
                    json.put("z", WancmsSDKAppService.userinfo.username);
                    json.put("c", WancmsSDKAppService.gameid);
                    json.put("e", WancmsSDKAppService.agentid);
                    json.put("f", WancmsSDKAppService.appid);
                    json.put("x", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).addtrumpet(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                WindowLogin.getInstance(activity).hideLoadSelf();
                // Code "1" means success and shows a toast. Any other non-null code shows the
                // server's msg. A null code shows nothing, though the indicator has already been
                // hidden.
                if (resultCode.datas.getCode() != null) {
                    if (resultCode.datas.getCode().equals("1")) {
                        Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                        // The list is cleared and then filled from the response's mdatas, so rows
                        // already shown are not duplicated.
                        mDatas.clear();
                        mDatas.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity, resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取分享图片地址
     */
    public void getGroupSetting(){
        new AsyncTask<Void, Void, GroupInfoResult>() {

            @Override
            protected GroupInfoResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).getGroupInfo();
            }

            @Override
            protected void onPostExecute(GroupInfoResult groupInfoResult) {
                // Any missing response, missing or non-"1" code, or missing payload resets both
                // share fields to empty strings, so later readers never see values left from an
                // earlier call.
                if (groupInfoResult == null || groupInfoResult.getA() == null || !groupInfoResult.getA().equals("1")
                        || groupInfoResult.getC() == null) {
                    WancmsSDKAppService.gameInfo.shareGameUrl = "";
                    WancmsSDKAppService.gameInfo.shareGameImage = "";
                    return;
                }
                WancmsSDKAppService.gameInfo.shareGameUrl = groupInfoResult.getC().getGameurl();
                WancmsSDKAppService.gameInfo.shareGameImage = groupInfoResult.getC().getQrcode();
            }
        }.execute();
    }
    /**
     * 获取小号列表
     */
    public void getTrumpet() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("z", WancmsSDKAppService.userinfo.username);
                    json.put("c", WancmsSDKAppService.gameid);
                    json.put("e", WancmsSDKAppService.agentid);
                    json.put("f", WancmsSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).gettrumpet(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Unlike addTrumpet, this appends without clearing the list; on a non-"1" or null
                // code the list is left unchanged and no message is shown.
                if (resultCode.datas.getCode() != null) {
                    if (resultCode.datas.getCode().equals("1")) {
                        mDatas.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the same list object the outer class mutates, and holds the Activity only weakly so
     * the adapter does not keep it alive.
     */
    class TrumpetAdapter extends BaseAdapter {
        public List<TrumpetResult.DataBean> mdatas;
        private WeakReference<Activity> activityWeakReference;

        public TrumpetAdapter(Activity activity, List<TrumpetResult.DataBean> mDatas) {
            this.mdatas = mDatas;
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public int getCount() {
            return mdatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bean; rows are looked up in mDatas by index
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // On first use a row is inflated and its two TextViews are cached in a ViewHolder
            // stored as the view's tag; recycled rows reuse that tag.
            if (view == null && activityWeakReference.get() != null) {
                view = LayoutInflater.from(activityWeakReference.get()).inflate(MResource.getIdByName(activityWeakReference.get(), "layout", "ttw_trumpet_list"), null);
                viewHolder = new ViewHolder();
                viewHolder.nickName = view.findViewById(MResource.getIdByName(activityWeakReference.get(), "id", "lv_trumpet_username"));
                viewHolder.tv_flag = view.findViewById(MResource.getIdByName(activityWeakReference.get(), "id", "tv_flag"));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // A row is flagged when its nickname equals the "last_login_small_account" value
            // written by xiaohaoItemClick. Both branches set the flag text, so a recycled row
            // never keeps an old flag.
            if (mdatas.get(i).getNickname().equals(SaveUserInfoManager.getInstance(activityWeakReference.get()).get("last_login_small_account"))) {
                viewHolder.nickName.setText(mdatas.get(i).getNickname());
                viewHolder.tv_flag.setText("[上次使用]");
            } else {
                viewHolder.nickName.setText(mdatas.get(i).getNickname());
                viewHolder.tv_flag.setText("");
            }
            return view;
        }

        class ViewHolder {
            TextView nickName;
            TextView tv_flag;
        }
    }
}
