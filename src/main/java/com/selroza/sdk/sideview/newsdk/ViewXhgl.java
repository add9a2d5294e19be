/*
 * Builds the sub-account management page shown inside the side panel's home view. The constructor
 * inflates the layout, wires the title bar, the list and the add buttons, and loads the list from
 * the server straight away. request runs on an AsyncTask: with a null nickname it fetches the
 * list, otherwise it adds a sub-account. In both cases a successful reply's list replaces datas
 * and refreshes the ListAdapter. datas is shared between request's onPostExecute and the adapter,
 * and both run on the main thread. Each row marks the sub-account in use and opens a rename
 * dialog, which reloads the list when it reports back.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.dialog.ChangeTrumpetName;
import com.selroza.sdk.dialog.TrumpetAddDialog;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-accounts of the new side panel (WindowTrumpet's page, here over the home): the list
 * with the one in use marked, rename, and add. A new view on every open.
 */
public class ViewXhgl implements View.OnClickListener {
    /**
     * Public so the home view can attach it; the back button removes exactly this view from
     * ViewHome.instance.
     */
    public LinearLayout containerView;
    private Context mContext;
    /**
     * Only ever emptied and refilled in one step inside onPostExecute, so the adapter never reads
     * a half-built list.
     */
    private List<TrumpetResult.DataBean> datas = new ArrayList<>();
    private ListAdapter adapter = new ListAdapter();
    private TextView add_trumpet1, add_trumpet2;

    ViewXhgl(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; where it sits is up to whoever adds containerView.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_trumpet"), null);
        // The title bar's back and close views report to onClick through this listener.
        AppUtil.initTitleDark(mContext, containerView, "小号管理", this);
        ((ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"))).setAdapter(adapter);
        add_trumpet1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet1"));
        add_trumpet2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet2"));
        add_trumpet1.setOnClickListener(this);
        add_trumpet2.setOnClickListener(this);
        // One of the two add buttons, by the orientation.
        boolean landscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The orientation is read once, at construction, so a later rotation does not swap the
        // buttons on this page.
        add_trumpet1.setVisibility(landscape ? View.VISIBLE : View.GONE);
        add_trumpet2.setVisibility(landscape ? View.GONE : View.VISIBLE);
        // The first load; the list stays empty until the reply arrives.
        request(null);
    }

    /**
     * Not a shared instance: every call builds a new page and starts a new load.
     */
    public static ViewXhgl getInstance(Context context) {
        return new ViewXhgl(context);
    }

    /**
     * Loads the sub-accounts, or adds one with this nickname first; on success the reply's list
     * replaces the rows.
     */
    private void request(final String nickname) {
        // doInBackground runs off the main thread; onPostExecute runs on it, which is where datas
        // and the adapter are touched.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject post = new JSONObject();
                try {
                    // The same body serves both calls, filled from the service's static user and
                    // app state; the nickname key is added only for an add.
                    post.put("z", WancmsSDKAppService.userinfo.username);
                    post.put("c", WancmsSDKAppService.gameid);
                    post.put("e", WancmsSDKAppService.agentid);
                    post.put("f", WancmsSDKAppService.appid);
                    if (nickname != null) {
                        post.put("x", nickname);
                    }
                } catch (JSONException e) {
                    // A JSONException only leaves the body incomplete; the request below is still
                    // sent.
                    e.printStackTrace();
                }
                GetDataImpl data = GetDataImpl.getInstance(mContext);
                // For example, request(null) calls gettrumpet, while request("abc") calls
                // addtrumpet with the nickname in the body.
                return nickname == null ? data.gettrumpet(post.toString()) : data.addtrumpet(post.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                // An add also replies with the full list, so this one branch refreshes the rows
                // after either call.
                if ("1".equals(resultCode.datas.getCode())) {
                    if (nickname != null) {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                    datas.clear();
                    datas.addAll(resultCode.mdatas);
                    adapter.notifyDataSetChanged();
                } else if (nickname != null && resultCode.datas.getCode() != null) {
                    Toast.makeText(mContext, resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows a nickname dialog that only its own buttons close.
     */
    private void show(AlertDialog dialog) {
        // The dialog is shown before the flags are changed; clearing FLAG_NOT_FOCUSABLE and
        // FLAG_ALT_FOCUSABLE_IM lets its text field take focus and bring up the soft keyboard.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Rows follow datas position by position, and an item's id is simply its position.
     */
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row skips inflation; every field and the click listener are set again
                // below, so a reused row never keeps the old item.
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }
            TrumpetResult.DataBean item = datas.get(i);
            ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"))).setText(item.getNickname());
            view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now")).setVisibility(
                    item.getUsername().equals(WancmsSDKAppService.userinfo.subUsername) ? View.VISIBLE : View.GONE);
            view.findViewById(MResource.getIdByName(mContext, "id", "change_nickname")).setOnClickListener(
                    v -> show(new ChangeTrumpetName(mContext, name -> request(null), item.getUsername())));
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        // Back removes only this page from the home view, while close hides the whole panel.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePageNew.getInstance(mContext).hideWindow();
        }
        // Both add buttons open the same dialog; the nickname it returns goes to request, which
        // adds and then reloads.
        if (view == add_trumpet1 || view == add_trumpet2) {
            show(new TrumpetAddDialog(mContext, this::request));
        }
    }
}
