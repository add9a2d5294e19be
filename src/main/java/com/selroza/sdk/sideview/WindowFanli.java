/*
 * Builds a rebate-details panel whose text and button label come from one background fetch. The
 * constructor inflates the layout, sets the title, binds the views in init and then starts
 * getdata; that order matters because the callback writes to the views init binds. getInstance
 * inflates a new panel on every call. Only mode 0 gives the button a click listener, which opens
 * the rebate window on top of this one.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.FanLiResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

public class WindowFanli implements View.OnClickListener {
  // 定义浮动窗口布局
  private static LinearLayout containerView;
  private TextView tv_rebate;
  private ImageView iv_question;
  private Button btn_rebate;

  public WindowFanli(Context context) {
    mContext = context;
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    containerView = (LinearLayout) inflater.inflate(
        MResource.getIdByName(mContext, "layout", "window_fanli"), null);
    AppUtil.initTitle(mContext,containerView,"返利详情",this);
    init();
    getdata();
  }


  private static WindowFanli windowFanli;
  private Context mContext;
  private LayoutInflater inflater;
  /**
   * Like WindowCoupon.getInstance, both branches build a new instance, so each call returns a
   * freshly inflated layout.
   */
  public static LinearLayout getInstance(Context context) {
    if (containerView == null) {
      windowFanli = new WindowFanli(context);
    }
    else {
      windowFanli = null;
      containerView = null;
      windowFanli = new WindowFanli(context);
    }
    return WindowFanli.containerView;
  }

  private void getdata() {
    new AsyncTask<Void,Void,FanLiResult>(){

      @Override protected FanLiResult doInBackground(Void... voids) {
        return GetDataImpl.getInstance(mContext).getFanliText();
      }

      @Override protected void onPostExecute(FanLiResult result) {
        super.onPostExecute(result);
        // Mode 0 labels the button manual and attaches this class as its listener; mode 1 or any
        // other value, and any failed code, only set a label, so the button stays inert.
        if (result.getCode()==1){
          tv_rebate.setText(result.getData().getFanliText());
          if (result.getData().getFanliMode()==0){
          btn_rebate.setOnClickListener(WindowFanli.this);
          btn_rebate.setText("手动返利");
          }else if (result.getData().getFanliMode()==1){
            btn_rebate.setText("自动返利");
          }else {
            btn_rebate.setText("无返利");
          }
        }else {
          btn_rebate.setText("无返利");
          tv_rebate.setText("暂无返利");
        }
      }
    }.execute();
  }

  private void init() {
    tv_rebate= containerView.findViewById(
        MResource.getIdByName(mContext, "id", "tv_rebate"));
    iv_question= containerView.findViewById(
        MResource.getIdByName(mContext, "id", "iv_question"));
    // Only the question icon gets a listener here; btn_rebate gets one later, from getdata, in
    // mode 0.
    iv_question.setOnClickListener(this);
    btn_rebate= containerView.findViewById(
        MResource.getIdByName(mContext, "id", "btn_rebate"));
  }

  @Override public void onClick(View view) {
    if (view.getId() == MResource.getIdByName(
        mContext, "id", "back")) {
      WindowHomePage.remove();

    }
    if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
      WindowHomePage.GoneViewshowFloat();
    }
    // The checks are independent, so each click is matched against every id in turn; the question
    // icon opens the tip dialog and the button pushes the WindowRabate panel through
    // WindowHomePage.addView.
    if (iv_question.getId()==view.getId()){
      DialogUtil.rebateWarmTipDialog(mContext);
    }
    if (btn_rebate.getId()==view.getId()){
      WindowHomePage.addView(WindowRabate.getInstance(mContext));
    }
  }
}
