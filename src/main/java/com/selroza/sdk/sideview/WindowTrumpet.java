/*
 * Shows the user's sub-accounts in a list, lets a new one be added, and lets a row's name be
 * changed, both through dialogs. The constructor inflates the layout. init then wires the list to
 * an adapter that reads the shared datas list and starts getdata. getdata and addTrumpet each post
 * the user, game, agent and app ids as JSON on a background thread. On a "1" code they swap datas
 * for the server's list and notify the adapter on the main thread. The change-name dialog clears
 * datas and calls getdata again.
 */
package com.selroza.sdk.sideview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.dialog.ChangeTrumpetName;
import com.selroza.sdk.dialog.TrumpetAddDialog;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowTrumpet implements View.OnClickListener{
    private static WindowTrumpet   windowTrumpet;
    /**
     * Static, so a new getInstance call replaces the previous panel's root. The constructor writes
     * it before init, which looks up views inside it.
     */
    private static LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private ListView trumpet_list;
    private List<TrumpetResult.DataBean> datas;
    private ListAdapter adapter;
    private LinearLayout sum_lin;
    private Handler handler = new Handler();
    private HamePageMessage hamePageMessage;
    private TextView add_trumpet1,add_trumpet2;

    WindowTrumpet(Context mContext, HamePageMessage hamePageMessage){
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext,"layout", "window_trumpet"), null);
        AppUtil.initTitle(this.mContext,containerView,"添加小号",this);
        init();
    }
    /**
     * Every call builds a new instance in either branch, so the returned root always belongs to
     * the instance just made with the given callback.
     */
    public static LinearLayout getInstance(Context c,  HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowTrumpet = new WindowTrumpet(c, hamePageMessage);
        } else {
            windowTrumpet = null;
            containerView = null;
            windowTrumpet = new WindowTrumpet(c, hamePageMessage);
        }
        return containerView;
    }

    /**
     * Replaces datas with the server's full list, so that two refreshes under way never show the
     * entries twice.
     */
    private void getdata() {
        new AsyncTask<Void, Void, ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The keys are the server's field names: z carries the username, c the game id, e
                // the agent id and f the app id. A JSONException is only printed, so the request
                // still goes out with whatever keys were put.
                JSONObject post = new JSONObject();
                try {
                    post.put("z", WancmsSDKAppService.userinfo.username);
                    post.put("c", WancmsSDKAppService.gameid);
                    post.put("e", WancmsSDKAppService.agentid);
                    post.put("f", WancmsSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).gettrumpet(post.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                Logger.msg("mDatas---------" +resultCode.datas.getCode());
                // Runs on the main thread, where the adapter also reads datas, so the clear and
                // refill cannot interleave with a layout pass. Any code other than "1", including
                // a null one, leaves the list as it was.
                if(resultCode.datas.getCode() != null){
                    if(resultCode.datas.getCode().equals("1")){
                        datas.clear();
                        datas.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }.execute();
    }

    private void init() {
        // Created before the adapter so that getCount has a list from the first layout. The same
        // list object is kept for the panel's life and is only cleared and refilled.
        datas = new ArrayList<>();
        trumpet_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"));
        adapter = new ListAdapter();
        trumpet_list.setAdapter(adapter);

        add_trumpet1 = containerView.findViewById(MResource.getIdByName(mContext,"id","add_trumpet1"));
        add_trumpet2 = containerView.findViewById(MResource.getIdByName(mContext,"id","add_trumpet2"));
        add_trumpet1.setOnClickListener(this);
        add_trumpet2.setOnClickListener(this);

        Configuration configuration =  mContext.getResources().getConfiguration();
        // Only one of the two add buttons is shown, chosen by orientation when the panel is built:
        // landscape shows add_trumpet1 and portrait shows add_trumpet2. Both open the same dialog
        // in onClick.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            add_trumpet1.setVisibility(View.VISIBLE);
            add_trumpet2.setVisibility(View.GONE);
        }else{
            add_trumpet2.setVisibility(View.VISIBLE);
            add_trumpet1.setVisibility(View.GONE);
        }

        // Called last, after the adapter is attached, so the result's notifyDataSetChanged reaches
        // a list that is already bound.
        getdata();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift whenever datas is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows are reused. The child views are looked up again on each call, and
            // every field, including the click listener, is set anew so no data from an earlier
            // row survives.
            if (view == null) {
                view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }
            TextView nickname =  view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));
            TextView trumpet_now =  view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now"));
            ImageView post_nickname =  view.findViewById(MResource.getIdByName(mContext, "id", "change_nickname"));
            nickname.setText(datas.get(i).getNickname());
            // The badge shows only on the row whose username equals the current sub-account name
            // in the SDK's user info.
            trumpet_now.setVisibility(datas.get(i).getUsername().equals(WancmsSDKAppService.userinfo.subUsername)?View.VISIBLE:View.GONE);
            post_nickname.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // i is effectively final, so the listener keeps the position from the bind
                    // that created it. The dialog gets that row's username as its starting text.
                    AlertDialog dialog = new ChangeTrumpetName(mContext, new sendMessage() {
                        @Override
                        public void send(String newNickname) {
                            datas.get(i).setUsername(newNickname);
                            // Cleared before refetching; the list is told at once, before it lays
                            // out again.
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            getdata();
                        }
                    },datas.get(i).getUsername());
                    dialog.show();
                    // These settings are applied after show(). The dialog cannot be dismissed by
                    // back or by touches outside it. Clearing FLAG_NOT_FOCUSABLE and
                    // FLAG_ALT_FOCUSABLE_IM lets its window take focus and the input method, so
                    // the soft keyboard can appear for typing.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            return view;
        }
    }
    /**
     * The callback the dialogs use to hand back the text the user entered.
     */
    public interface sendMessage {
        void send(String result);
    }
    /**
     * Public so the add dialog's callback can call it. Sends the same ids as getdata plus x, the
     * chosen nickname. On code "1" it shows a success toast and replaces datas with the list in
     * the reply. On any other non-null code it shows the server's message. On a null code it does
     * nothing.
     */
    public void addTrumpet(String nickname) {
        new AsyncTask<Void, Void, ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject post = new JSONObject();
                try {
                    post.put("z", WancmsSDKAppService.userinfo.username);
                    post.put("c", WancmsSDKAppService.gameid);
                    post.put("e", WancmsSDKAppService.agentid);
                    post.put("f", WancmsSDKAppService.appid);
                    post.put("x", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).addtrumpet(post.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if(resultCode.datas.getCode() != null){
                    if(resultCode.datas.getCode().equals("1")){
                        Toast.makeText(mContext,"添加成功" , Toast.LENGTH_SHORT).show();
                        datas.clear();
                        datas.addAll(resultCode.mdatas);
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(mContext, resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == MResource.getIdByName(mContext,"id","back")){
            WindowHomePage.remove();
        }
        if(view.getId() == MResource.getIdByName(mContext,"id","close")){
            WindowHomePage.GoneViewshowFloat();
        }
        // The two add buttons behave the same; which one the user sees depends on the orientation
        // chosen in init.
        if(add_trumpet1.getId() == view.getId()){
            AlertDialog add = new TrumpetAddDialog(mContext, new sendMessage() {
                @Override
                public void send(String nickname) {
                    addTrumpet(nickname);
                }
            });
            add.show();
            add.setCanceledOnTouchOutside(false);
            add.setCancelable(false);
            add.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if(add_trumpet2.getId() == view.getId()){
            AlertDialog add = new TrumpetAddDialog(mContext, new sendMessage() {
                @Override
                public void send(String nickname) {
                    addTrumpet(nickname);
                }
            });
            add.show();
            add.setCanceledOnTouchOutside(false);
            add.setCancelable(false);
            add.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

}
