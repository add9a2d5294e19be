/*
 * Builds a draggable EasyWindow, pinned top-right of an Activity, whose ListView shows the gifts
 * from the datas list. initWindow must run before initview, because the views are looked up inside
 * the window's content view. getInstance keeps the live window in a static field. setDatas refills
 * the one list that both the adapter and the row-click listener read, so rows and clicks stay
 * aligned. showWindow and hideWindow act only when the window is not already in the requested
 * state.
 */
package com.selroza.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.util.CopyUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.WindowTag;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.MovingCustomDraggable;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating window listing the player's gifts; tapping a row copies that gift's card info to the
 * clipboard. One instance per Activity at a time, created by getInstance.
 */
public class WindowGiftQuickcopy implements View.OnClickListener{

    private Context mContext;
    private static WindowGiftQuickcopy instance;
    private LinearLayout containerView;
    private Configuration mConfiguration;
    private int ori;
    private LayoutInflater inflater;
    private EasyWindow myEasyWindow;
    private List<MyGiftBean> datas = new ArrayList<MyGiftBean>();
    private ListView gift_list;
    private ListAdapter adapter;
    private ImageView iv_close;

    WindowGiftQuickcopy(Context mContext) {
        this.mContext = mContext;
        initWindow();
        initview();
    }

    /**
     * The window of the Activity given. Another Activity gets a new window, and the old one is
     * hidden, unless its Activity is destroyed and took the window along.
     */
    public static WindowGiftQuickcopy getInstance(Context mContext){
        // Compares references, so any different Context object, even one for the same screen, gets
        // a fresh window.
        if (instance == null || instance.mContext != mContext) {
            // The cast means the Context passed to getInstance must be an Activity, or it throws
            // ClassCastException.
            if (instance != null && !((Activity) instance.mContext).isDestroyed()) {
                instance.hideWindow();
            }
            instance = new WindowGiftQuickcopy(mContext);
        }
        return instance;
    }

    private void initWindow() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向

        MovingCustomDraggable draggable = new MovingCustomDraggable();
        Rect rect = new Rect();
        // The draggable area is a 184 by 40 dp rectangle anchored at the content view's top-left
        // corner, with both sides converted to pixels by DimensionUtil.dip2px.
        rect.set(0,0, DimensionUtil.dip2px(mContext,184), DimensionUtil.dip2px(mContext,40));
        draggable.setDraggableArea(rect);

        // The listener is registered without a view id, and its lambda calls hideWindow, so a
        // click it receives dismisses the window.
        myEasyWindow = EasyWindow.with((Activity) mContext)
                .setContentView(MResource.getIdByName(mContext, "layout", "window_gift_quickcopy"))
                .setTag(WindowTag.WINDOW_GIFT_QUICKCOPY.getTag())
                .setAnimStyle(MResource.getIdByName(mContext,"style","RightAnimStyle"))
                .setGravity(Gravity.TOP | Gravity.END)
                .setYOffset(DimensionUtil.dip2px(mContext,100))
                .setXOffset(DimensionUtil.dip2px(mContext,20))
                .setDraggable(draggable)

                .setOnClickListener((easyWindow, view) -> hideWindow());

        // The root of window_gift_quickcopy must be a LinearLayout, or this cast throws.
        containerView = (LinearLayout) myEasyWindow.getContentView();

    }

    private void initview(){
        iv_close = containerView.findViewById(MResource.getIdByName(mContext,"id","iv_close"));
        gift_list = containerView.findViewById(MResource.getIdByName(mContext,"id","gift_list"));
        adapter = new ListAdapter();
        gift_list.setAdapter(adapter);

        // The position indexes datas directly; this holds because getCount returns datas.size()
        // and the list adds no header rows.
        gift_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String card_code = datas.get(position).getCard_info();
                // A null or empty card code copies nothing and gives no feedback.
                if (!TextUtils.isEmpty(card_code)){
                    CopyUtil.copy(mContext,card_code);
                }
            }
        });

    }

    public void showWindow(){
        if (myEasyWindow != null && !myEasyWindow.isShowing()){
            myEasyWindow.show();
        }
    }

    public void hideWindow() {
        if (myEasyWindow != null && myEasyWindow.isShowing()){
            myEasyWindow.cancel();
        }
    }

    /**
     * Copies the elements into the window's own list, so later changes to the caller's list are
     * not shown until setDatas is called again. Returns this for chaining, as in
     * getInstance(activity).setDatas(list).showWindow().
     */
    public WindowGiftQuickcopy setDatas(List<MyGiftBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        // Here datas is the parameter, not the field, because the parameter shadows it.
        Log.e("gmh11",datas.toString());
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void onClick(View view) {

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
            // The row id is just the position, so ids are not stable when the list is refilled.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // convertView is ignored, so a new row layout is inflated every time a row is drawn.
            View v = View.inflate(mContext,MResource.getIdByName(mContext, "layout", "window_gift_quickcopy_item"),null);
            TextView item_name = v.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
            TextView item_code = v.findViewById(MResource.getIdByName(mContext, "id", "code"));
            item_name.setText(datas.get(i).getName());
            item_code.setText(datas.get(i).getCard_info());
            return v;
        }
    }

}
