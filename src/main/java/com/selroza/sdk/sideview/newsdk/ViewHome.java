/*
 * Builds the home page of the side view: it inflates the "view_home" layout, finds its widgets,
 * fills a row of tool cards from the game's tool switches and starts two background loads, one for
 * user info and one for coin balances, whose results fill the profile, masked phone, unread dot
 * and coin labels. Every button click goes to the single onClick, which compares view ids and
 * pushes a sub-view into fl_container through addView. The fields datas and amountData are filled
 * asynchronously and read later by click handlers. The auto-click and screen-record views are
 * cached and reused across clicks. refreshGMList rebuilds the tool row and reloads those cached
 * views while they are shown.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.sdk.domain.GetAmountResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.floatwindow.WindowShareGame;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.CopyUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.UConstants;

import java.util.ArrayList;

/**
 * Acts as the shared click listener for all fixed buttons on the page; tool cards get their own
 * anonymous listeners in initGMUI.
 */
public class ViewHome implements View.OnClickListener {

    public LinearLayout containerView;
    private FrameLayout fl_container;
    private LinearLayout ll_gocharge;
    private LinearLayout ll_home_xiaohaogl;
    private LinearLayout ll_home_yuekahy;
    private LinearLayout ll_home_lianxikf;
    private LinearLayout ll_home_openapp;
    private LinearLayout gl_container;
    private TextView tv_gjx;
    private LayoutInflater inflater;

    private ImageView user_icon;
    private FrameLayout fl_notice;
    private FrameLayout fl_switch;
    private ImageView iv_home_setting;


    private TextView main_user;
    private TextView main_id;
    private TextView main_phone;
    private TextView main_phone_djbd;
    private LinearLayout ll_id;
    private TextView tv_yue;
    private TextView tv_flb;

    private View v_red;
    private LinearLayout view_coupon;

    private LinearLayout ll_flb;
    /**
     * Overwritten by every getInstance call, so it always points to the most recently built page;
     * the bind-phone callback reloads data through it.
     */
    public static ViewHome instance;

    private Handler handler = new Handler();
    private ViewLuPing view_luping;
    private ViewLianDianQi view_liandianqi;
    private LinearLayout ll_home_sharegame;
    private Context mContext;

    /**
     * Default referer, replaced by the server value in initViewData, which also copies it into
     * WancmsSDKAppService.referer.
     */
    String referer = "http://www.sdkportal.example";

    /**
     * Stays null until a user-info response arrives with flag "1"; the settings click checks it
     * before use.
     */
    private MainfragmentResult datas;
    /**
     * Starts as an empty DataBean and is replaced only when the amount request returns non-null
     * data.
     */
    private GetAmountResult.DataBean amountData=new GetAmountResult.DataBean();

    XHHSDialog xhhsDialog;

    /**
     * Inflates with a null root, then init finds widgets and starts both network loads, so each
     * construction sends two requests.
     */
    ViewHome(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_home"), null);
        init();
    }

    /**
     * Caches nothing: it builds a new page on every call and stores it in the static instance.
     */
    public static ViewHome getInstance(Context context) {
        instance = new ViewHome(context);
        return instance;
    }

    /**
     * 根据工具 key 获取背景资源。
     *
     * @param key 工具开关字段对应的固定标识。
     * @return 对应工具的背景资源 id，未命中时按 key 本身查找 drawable。
     */
    private int getToolboxBackgroundRes(String key) {
        // Comparing against the constant keeps a null key from throwing; any key other than the
        // four known ones is used directly as a drawable name.
        if ("aiqu_toolbox_translate".equals(key)) {
            return MResource.getIdByName(mContext, "drawable", "aiqu_toolbox_translate_bg");
        }
        if ("aiqu_toolbox_speed".equals(key)) {
            return MResource.getIdByName(mContext, "drawable", "aiqu_toolbox_speed_bg");
        }
        if ("aiqu_toolbox_auto_click".equals(key)) {
            return MResource.getIdByName(mContext, "drawable", "aiqu_toolbox_click_bg");
        }
        if ("aiqu_toolbox_screen_record".equals(key)) {
            return MResource.getIdByName(mContext, "drawable", "aiqu_toolbox_record_bg");
        }
        return MResource.getIdByName(mContext, "drawable", key);
    }

    /**
     * 根据工具 key 获取宫格底部说明文案。
     *
     * @param key 工具开关字段对应的固定标识。
     * @return 工具说明文案，未命中时返回空字符串。
     */
    private String getToolboxDesc(String key) {
        if ("aiqu_toolbox_translate".equals(key)) {
            return "游戏翻译功能";
        }
        if ("aiqu_toolbox_speed".equals(key)) {
            return "全局加速节省时间";
        }
        if ("aiqu_toolbox_auto_click".equals(key)) {
            return "自动点击解放双手";
        }
        if ("aiqu_toolbox_screen_record".equals(key)) {
            return "高能时刻随时记录";
        }
        return "";
    }

    /**
     * 根据工具 key 获取宫格说明文案颜色。
     *
     * @param key 工具开关字段对应的固定标识。
     * @return 对应工具的说明文案颜色。
     */
    private int getToolboxDescColor(String key) {
        if ("aiqu_toolbox_translate".equals(key)) {
            return 0xFF5E75C9;
        }
        if ("aiqu_toolbox_speed".equals(key)) {
            return 0xFF20C7C2;
        }
        if ("aiqu_toolbox_auto_click".equals(key)) {
            return 0xFFDD912D;
        }
        if ("aiqu_toolbox_screen_record".equals(key)) {
            return 0xFF4099F5;
        }
        return 0xFF666666;
    }

    private void init() {
        //界面
        fl_container = containerView.findViewById(MResource.getIdByName(mContext, "id", "fl_container"));
        ll_gocharge = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_gocharge"));
        ll_home_xiaohaogl = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_home_xiaohaogl"));
        ll_home_yuekahy = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_home_yuekahy"));
        ll_home_lianxikf = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_home_lianxikf"));
        ll_home_openapp = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_home_openapp"));
        ll_home_sharegame = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_home_sharegame"));
        ll_flb = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_flb"));
        user_icon = containerView.findViewById(MResource.getIdByName(mContext, "id", "user_icon"));
        fl_notice = containerView.findViewById(MResource.getIdByName(mContext, "id", "fl_notice"));
        fl_switch = containerView.findViewById(MResource.getIdByName(mContext, "id", "fl_switch"));
        iv_home_setting = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_home_setting"));
        gl_container = containerView.findViewById(MResource.getIdByName(mContext, "id", "gl_container"));
        tv_gjx = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_gjx"));
        // Must stay after the gl_container and tv_gjx lookups, because initGM and initGMUI use
        // both.
        initGM();
        main_user = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_user"));
        main_id = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_id"));
        main_phone = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_phone"));
        main_phone_djbd = containerView.findViewById(MResource.getIdByName(mContext, "id", "main_phone_djbd"));
        ll_id = containerView.findViewById(MResource.getIdByName(mContext, "id", "ll_id"));
        tv_yue = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_yue"));
        tv_flb = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_flb"));
        v_red = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_red"));

        // All these widgets share this listener; onClick tells them apart by view id.
        ll_gocharge.setOnClickListener(this);
        ll_home_xiaohaogl.setOnClickListener(this);
        ll_home_yuekahy.setOnClickListener(this);
        ll_home_lianxikf.setOnClickListener(this);
        ll_home_openapp.setOnClickListener(this);
        ll_home_sharegame.setOnClickListener(this);
        fl_notice.setOnClickListener(this);
        fl_switch.setOnClickListener(this);
        iv_home_setting.setOnClickListener(this);
        main_phone_djbd.setOnClickListener(this);

        //分享游戏
        if (!TextUtils.isEmpty(WancmsSDKAppService.gameInfo.shareGameUrl)) {
            ll_home_sharegame.setVisibility(View.VISIBLE);
        } else {
            ll_home_sharegame.setVisibility(View.GONE);
        }

        // Both loads run on background threads, and their results may reach the main thread in
        // either order.
        getMainData();
        getamount();
    }

    /**
     * 根据游戏配置中的工具开关初始化首页工具栏。
     */
    private void initGM() {
        // Keys are added in a fixed order (translate, speed, auto click, record), so the cards
        // always appear in that order.
        ArrayList<String> toolboxList = new ArrayList<>();
        if (WancmsSDKAppService.gameInfo.toolboxTranslateEnabled) {
            toolboxList.add("aiqu_toolbox_translate");
        }
        if (WancmsSDKAppService.gameInfo.toolboxSpeedEnabled) {
            toolboxList.add("aiqu_toolbox_speed");
        }
        if (WancmsSDKAppService.gameInfo.toolboxClickEnabled) {
            toolboxList.add("aiqu_toolbox_auto_click");
        }
        if (WancmsSDKAppService.gameInfo.toolboxRecordEnabled) {
            toolboxList.add("aiqu_toolbox_screen_record");
        }
        // The tool heading is hidden when no tool switch is on; initGMUI still clears gl_container
        // in that case.
        tv_gjx.setVisibility(toolboxList.isEmpty() ? View.GONE : View.VISIBLE);
        initGMUI(toolboxList);
    }

    private void initGMUI(ArrayList<String> list) {
        // Orientation is read once per rebuild, so a rotation only resizes the cards after the
        // next refreshToolboxEntries call.
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Clearing first lets repeated calls replace the cards instead of appending duplicates.
        gl_container.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String toolboxKey = list.get(i);
            View iv = inflater.inflate(MResource.getIdByName(mContext, "layout", "wancms_home_image_item"), null);
            iv.setBackgroundResource(getToolboxBackgroundRes(toolboxKey));
            TextView tvTitle = iv.findViewById(MResource.getIdByName(mContext, "id", "tv_toolbox_title"));
            tvTitle.setText(getToolboxTitle(toolboxKey));
            TextView tvDesc = iv.findViewById(MResource.getIdByName(mContext, "id", "tv_toolbox_desc"));
            tvDesc.setText(getToolboxDesc(toolboxKey));
            tvDesc.setTextColor(getToolboxDescColor(toolboxKey));
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The row width is the DimensionUtil height-based value in landscape and the
            // width-based value in portrait.
            int displayWidth = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    DimensionUtil.getHeightWithMin375(mContext) : DimensionUtil.getWidthWithMin375(mContext);
            int marginBetween = DimensionUtil.dip2px(mContext, 6);
            int totalMargin = DimensionUtil.dip2px(mContext, 42);
            // 一行四个宫格，宽高比 216:150
            int cardWidth = (displayWidth - totalMargin) / 4;
            layoutParams.width=cardWidth;
            // Multiplying before dividing keeps integer precision: 238 * 150 / 216 = 35700 / 216 =
            // 165 px high.
            layoutParams.height=layoutParams.width*150/216;
            // Every card but the last gets a 6dp right gap, so the row has no trailing gap.
            layoutParams.rightMargin=i==list.size()-1?0:marginBetween;
            layoutParams.bottomMargin=marginBetween;
            iv.setLayoutParams(layoutParams);

            gl_container.addView(iv);
            // A listener is attached only for the four known keys; any other key gives a card that
            // does nothing when clicked.
            if (toolboxKey.equals("aiqu_toolbox_translate")) {

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getInstance is called on every click; addView ignores the container if
                        // it already has a parent.
                        addView(ViewTranslateTool.getInstance(mContext).containerView);
                    }
                });

            } else if (toolboxKey.equals("aiqu_toolbox_speed")) {
                iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("gmh"," iv.setOnClickListener = "+toolboxKey);
                    // initSpeed runs before the speed view's container is added to the page.
                    addView(ViewJiaSuQi.getInstance(mContext).initSpeed().containerView);

                }
            });

            } else if (toolboxKey.equals("aiqu_toolbox_auto_click")) {
                iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("gmh"," iv.setOnClickListener = "+toolboxKey);
                    // The first click creates and caches the auto-click view; later clicks reuse
                    // it and reload its data with getAllData before re-adding it.
                    if (view_liandianqi == null) {
                        view_liandianqi = ViewLianDianQi.getInstance(mContext);
                    } else {
                        view_liandianqi.getAllData();
                    }
                    addView(view_liandianqi.containerView);
                }
            });

            } else if (toolboxKey.equals("aiqu_toolbox_screen_record")) {
                iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("gmh"," iv.setOnClickListener = "+toolboxKey);
                    // Same caching as the auto-click card: create once, then reload with
                    // getAllData on each later click.
                    if(view_luping==null){
                        view_luping = ViewLuPing.getInstance(mContext);
                    }else {
                        view_luping.getAllData();
                    }
                    addView(view_luping.containerView);

                }
            });

            }
        }
    }

    /**
     * 根据工具 key 获取工具标题文案。
     *
     * @param key 工具开关字段对应的固定标识。
     * @return 工具标题文案，未命中时返回空字符串。
     */
    private String getToolboxTitle(String key) {
        if ("aiqu_toolbox_translate".equals(key)) {
            return "翻译";
        }
        if ("aiqu_toolbox_speed".equals(key)) {
            return "加速器";
        }
        if ("aiqu_toolbox_auto_click".equals(key)) {
            return "连点器";
        }
        if ("aiqu_toolbox_screen_record".equals(key)) {
            return "视频录制";
        }
        return "";
    }

    private void initViewData(MainfragmentResult result) {

        // The referer is updated before the context, null and flag checks, so a server referer is
        // kept even when flag "a" is not "1".
        if (result != null && result.getC() != null && !TextUtils.isEmpty(result.getC().getReferer())) {
            referer = result.getC().getReferer();
            WancmsSDKAppService.referer = referer;
        }

        if (mContext == null)
            return;
        if (result == null)
            return;
        // Only flag "1" counts as success; for any other value datas and every label keep their
        // previous state.
        if (!result.getA().equals("1")) {
            return;
        }
        datas = result;

        // Copies the server's dyEscalation flag into the shared upInfo, so other SDK code sees it
        // after this load.
        WancmsSDKAppService.upInfo.dyEscalation = datas.getC().getGinfo().isDyEscalation();


        main_user.setText("昵称: " + datas.getC().getUinfo().getNicename());
        main_id.setText("账号: " + WancmsSDKAppService.userinfo.getUsername());
        // The welfare-coin row is shown only when the game info sets is_flb.
        if (datas.getC().getGinfo().getIs_flb()) {
            ll_flb.setVisibility(View.VISIBLE);
        } else {
            ll_flb.setVisibility(View.GONE);
        }
        // An empty phone shows the bind link and a bare label. Otherwise the first three and last
        // four characters surround "****", e.g. "13812345678" becomes "138****5678".
        if (TextUtils.isEmpty(datas.getC().getUinfo().getPhone())) {
            main_phone_djbd.setVisibility(View.VISIBLE);
            main_phone.setText("手机: ");
        } else {
            main_phone_djbd.setVisibility(View.GONE);
            String phone = datas.getC().getUinfo().getPhone();
            String sub1 = phone.substring(0, 3);
            String subStr = phone.substring((phone.length() - 4), phone.length());
            main_phone.setText("手机: " + sub1 + "****" + subStr);
        }
        // Stores the server uid in the shared userinfo for the rest of the SDK.
        WancmsSDKAppService.userinfo.uid = (datas.getC().getUinfo().getUid());

        if (!TextUtils.isEmpty(datas.getC().getUinfo().getAvatar())) {
            AppUtil.loadImage(datas.getC().getUinfo().getAvatar(), user_icon, 1);
        } else {
            user_icon.setImageResource(MResource.getIdByName(mContext, "drawable", "aiqu_user_icon"));
        }
        //未读消息小红点
        if (datas.getC().getUinfo().getWeidu() > 0) {
            v_red.setVisibility(View.VISIBLE);
        } else {
            v_red.setVisibility(View.GONE);
        }

        Log.e("ll", "sdk getMainData datas.getC().getAnxinwanMessage()= " + datas.getC().getAnxinwanMessage());
        // When the recovery flag is set, a dialog shows the server message. Its confirm button
        // logs out and opens the login window, and the dialog cannot be closed with back or an
        // outside touch.
        if(datas.getC().isAnxinwanRecovery()){
            xhhsDialog = new XHHSDialog(mContext, new WindowHomePage.TipsLinener() {
                @Override
                public void sure() {
                    xhhsDialog.dismiss();
                    //调用注销方法
                    AppUtil.loginOut();

                    //显示登录页面
                    WindowLogin.getInstance(mContext).showLoginContent();


                }
            },datas.getC().getAnxinwanMessage());
            xhhsDialog.show();
            xhhsDialog.setCancelable(false);//按返回键不消失
            xhhsDialog.setCanceledOnTouchOutside(false);//点击灰色区域不消失
        }
    }


    /**
     * Null views and views that already have a parent are ignored, so repeated clicks never add a
     * view twice; Android throws IllegalStateException when a child that already has a parent is
     * added.
     */
    public void addView(View v) {
        if (v != null) {
            if (v.getParent() == null) {

                fl_container.addView(v);
            }
        }
    }

    /**
     * Acts only on views that have a parent, and removes them from fl_container.
     */
    public void removeView(View v) {
        if (v != null && v.getParent() != null) {
            fl_container.removeView(v);
        }
    }


    /**
     * Loads user info off the main thread; an exception is printed and null is passed on, and
     * initViewData then changes nothing. It is also called again after a phone is bound.
     */
    public void getMainData() {
        Log.e("ll", "getMainData api st");
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).getUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                initViewData(result);
            }
        }.execute();
    }

    /**
     * Loads the coin balances off the main thread; if the result or its data is null, amountData
     * and both labels stay as they were.
     */
    public void getamount() {
        new AsyncTask<Void, Void, GetAmountResult>() {
            @Override
            protected GetAmountResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getHomeAmount();

            }

            @Override
            protected void onPostExecute(GetAmountResult result) {

                if (result == null || result.getData() == null)
                    return;

                amountData = result.getData();
                tv_yue.setText("平台币: "+result.getData().getUinfo().getPtb());
                tv_flb.setText("福利币："+result.getData().getUinfo().getFlb());
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        // Each branch is checked on its own against the clicked view's id, and at most one id
        // matches.
        if (v.getId() == fl_notice.getId()) {
            addView(ViewMessage.getInstance(mContext).containerView);
        }

        if (v.getId() == fl_switch.getId()) {
            // Switch-account confirmation: cancel only closes the dialog, while confirm closes it
            // and then logs out.
            CommonDialog.with(mContext).setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip")).setBackgroundDimAmount(0.3f)
                    .setText(MResource.getIdByName(mContext, "id", "tv_title"), "切换账号")
                    .setText(MResource.getIdByName(mContext, "id", "tv_content"), "确定切换账号？").setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), (dialog, view) -> {
                        dialog.cancel();
                    }).setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), (dialog, view) -> {
                        dialog.cancel();
                        AppUtil.loginOut();
                    });
        }
        // Settings opens only after user info has loaded into datas.
        if (v.getId() == iv_home_setting.getId() && datas != null) {
            addView(ViewSetting.getInstance(mContext, datas.getC().getUinfo()).containerView);
        }
        if (v.getId() == main_phone_djbd.getId()) {
            // Goes through the static instance, and the callback reloads user info after binding,
            // so the masked phone and bind link update.
            instance.addView(ViewBind.getInstance(mContext, datas.getC().getUinfo()).setCallBack(new ViewBind.CallBack() {
                @Override
                public void setPhone(String phone) {
                    instance.getMainData();
                }
            }).containerView);
        }
        if (v.getId() == ll_gocharge.getId()) {
            // Passes the current platform-coin balance from the last amount load to the charge
            // view.
            addView(ViewChargePtb.getInstance(mContext).setMoney(amountData.getUinfo().getPtb()).containerView);
        }
        if (v.getId() == ll_home_xiaohaogl.getId()) {
            addView(ViewXhgl.getInstance(mContext).containerView);
        }
        if (v.getId() == ll_home_yuekahy.getId()) {
            // The three box-app entries share one rule: if the box app is missing, the install
            // window is shown and the handler returns early. This needs mContext to be an
            // Activity.
            if (!AppUtil.isAppInstalledBox(mContext)) {
                AppUtil.showInstallWindow((Activity) mContext);
                return;
            }
            // Opens the box app's launch activity with the user info and the type "mouthcard".
            AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "mouthcard");
        }
        if (v.getId() == ll_home_lianxikf.getId()) {
            if (!AppUtil.isAppInstalledBox(mContext)) {
                AppUtil.showInstallWindow((Activity) mContext);
                return;
            }
            // Before customer service opens, the role data is copied to the clipboard when present
            // and not empty, and a toast confirms the copy.
            if (WancmsSDKAppService.roleData != null) {
                if (!TextUtils.isEmpty(WancmsSDKAppService.roleData.toString())) {
                    CopyUtil.copyWithNoToast(mContext, WancmsSDKAppService.roleData.toString());
                    Toast.makeText(mContext, "角色信息已复制", Toast.LENGTH_LONG).show();
                }
            }
            // Opens the same launch activity with the type "kefu".
            AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "kefu");
        }
        if (v.getId() == ll_home_openapp.getId()) {
            if (!AppUtil.isAppInstalledBox(mContext)) {
                AppUtil.showInstallWindow((Activity) mContext);
                return;
            }
            // Opens the box app with the user info but no type.
            AppUtil.openOtherAppWithUserInfo(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity");
        }
        if (v.getId() == ll_home_sharegame.getId()) {
            WindowShareGame.getInstance(mContext).showWindow();
        }
    }

    /**
     * 刷新首页工具入口，并刷新已显示的连点器、录屏页面数据。
     */
    public void refreshGMList() {
        // Rebuilds the tool cards first, then reloads only the cached sub-views that are currently
        // attached.
        refreshToolboxEntries();
        // 如果连点器视图已经创建并添加到界面，刷新其数据
        if (view_liandianqi != null && view_liandianqi.containerView.getParent() != null) {
            view_liandianqi.getAllData();
        }
        // 如果录屏视图已经创建并添加到界面，刷新其数据
        if (view_luping != null && view_luping.containerView.getParent() != null) {
            view_luping.getAllData();
        }
    }

    /**
     * 根据工具开关配置刷新首页工具入口。
     */
    public void refreshToolboxEntries() {
        // 重新初始化工具栏
        initGM();
    }
}
