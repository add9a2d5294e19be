/*
 * Builds a floating-window panel that lists deduction coupons under two radio tabs: the first tab
 * loads the coupons offered for the game, the second loads the user's own coupons. Both tabs fill
 * one shared list behind one adapter. getInstance inflates a new panel on every call, and the
 * constructor sets the title and calls init, which wires the tabs, the claim handler and the
 * month-card header, then starts the first tab's load. A tab switch clears the list before
 * loading, and a load whose tab is no longer checked discards its result.
 */
package com.selroza.sdk.sideview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.adapter.GameDeductionAdapter;
import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.UConstants;

import java.util.ArrayList;
import java.util.List;

public class WindowCoupon implements View.OnClickListener {
  // 定义浮动窗口布局
  private static LinearLayout containerView;
  private RadioGroup radG;
  private RadioButton rad1;
  private RadioButton rad2;
  private RelativeLayout rl_empty;
  /**
   * Shared by both tabs and handed to the adapter; it is changed in place and followed by
   * notifyDataSetChanged so the ListView redraws.
   */
  private List<DealResult.DataBean> datas = new ArrayList<>();
  private GameDeductionAdapter gameDeductionAdapter;
  private ListView listView;

  /**
   * mContext must be set before MResource looks up the layout, and containerView must exist before
   * init, which finds every child view inside it.
   */
  WindowCoupon(Context context) {
    mContext = context;
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    containerView = (LinearLayout) inflater.inflate(
        MResource.getIdByName(mContext, "layout", "window_coupon"), null);
    AppUtil.initTitle(mContext, containerView, "抵扣券", this);
    init();
  }

  private static WindowCoupon windowCoupon;
  private Context mContext;
  private LayoutInflater inflater;

  private void getData() {
    new AsyncTask<Void, Void, DealResult>() {
      @Override protected DealResult doInBackground(Void... voids) {
        return GetDataImpl.getInstance(mContext).getDeductionList();
      }

      @Override protected void onPostExecute(DealResult dealResult) {
        super.onPostExecute(dealResult);
        // A reply that comes after the user has left this tab is dropped.
        if (rad2.isChecked()) {
          return;
        }
        // Code 1 is success; an empty success shows rl_empty, otherwise items are appended, which
        // relies on the tab listener having cleared the list first.
        if (dealResult.getCode() == 1) {
          if (dealResult.getData().size()==0){
            listView.setEmptyView(rl_empty);
          }else {
            datas.addAll(dealResult.getData());
            gameDeductionAdapter.setType(GameDeductionAdapter.TYPE_GAME);
            gameDeductionAdapter.notifyDataSetChanged();
          }

        } else {
          listView.setEmptyView(rl_empty);
          Toast.makeText(mContext, dealResult.getMsg(), Toast.LENGTH_SHORT).show();
        }
      }
    }.execute();
  }

  /**
   * Both branches build a new instance; the else branch only drops the old references first, so
   * callers always get a freshly inflated panel.
   */
  public static LinearLayout getInstance(Context context) {
    if (containerView == null) {
      windowCoupon = new WindowCoupon(context);
    } else {
      windowCoupon = null;
      containerView = null;
      windowCoupon = new WindowCoupon(context);
    }
    return WindowCoupon.containerView;
  }

  private void getMyCoupon() {
    new AsyncTask<Void, Void, MyDeductionResult>() {
      @Override protected MyDeductionResult doInBackground(Void... voids) {
        return GetDataImpl.getInstance(mContext).MyDeduction("1");
      }

      @Override protected void onPostExecute(MyDeductionResult result) {
        super.onPostExecute(result);
        if (!rad2.isChecked()) {
          return;
        }
        // Same success rule as getData, but the items come from getData().getLists() and the
        // adapter switches to TYPE_MY_RECORD rows.
        if (result.getCode() == 1) {
          if (result.getData().getLists().size()>0) {
            datas.addAll(result.getData().getLists());
            gameDeductionAdapter.setType(GameDeductionAdapter.TYPE_MY_RECORD);

            gameDeductionAdapter.notifyDataSetChanged();
          }else {
            listView.setEmptyView(rl_empty);
          }

        } else {
          listView.setEmptyView(rl_empty);
          Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
        }
      }
    }.execute();
  }

  private void init() {
    radG = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "radG"));
    // Clips the group's drawing to its background outline, so the tab colours stay inside its
    // shape.
    radG.setClipToOutline(true);
    rad1 = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "rad1"));
    rad2 = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "rad2"));
    radG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked tab gets a solid #2ACBAF fill with white text; the other gets #002ACBAF,
        // whose 00 alpha makes it fully transparent, with text in the accent colour.
        if (checkedId == rad1.getId()) {
          rad1.setBackgroundColor(Color.parseColor("#2ACBAF"));
          rad1.setTextColor(Color.parseColor("#ffffff"));
          rad2.setBackgroundColor(Color.parseColor("#002ACBAF"));
          rad2.setTextColor(Color.parseColor("#2ACBAF"));

          // Clearing before the load keeps the other tab's rows from showing, and keeps the
          // callback's addAll from appending onto them.
          datas.clear();
          gameDeductionAdapter.notifyDataSetChanged();
          getData();
        }
        if (checkedId == rad2.getId()) {
          rad1.setBackgroundColor(Color.parseColor("#002ACBAF"));
          rad1.setTextColor(Color.parseColor("#2ACBAF"));
          rad2.setTextColor(Color.parseColor("#ffffff"));
          rad2.setBackgroundColor(Color.parseColor("#2ACBAF"));
          datas.clear();
          gameDeductionAdapter.notifyDataSetChanged();
          getMyCoupon();
        }
      }

    });
    rl_empty = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "rl_empty"));

    // Starts in TYPE_GAME to match the first-tab load that init triggers at its end.
    gameDeductionAdapter = new GameDeductionAdapter(mContext,GameDeductionAdapter.TYPE_GAME, datas);
    gameDeductionAdapter.setOnGetClickListener(new GameDeductionAdapter.OnGetClickListener() {
      @Override public void onItemClick(final int position) {
        // The coupon itself, not its position: a tab switch or another claim may change the list
        // before the reply.
        final DealResult.DataBean coupon = datas.get(position);
        // Coupons whose is_get equals "1" send no request; getIs_get must not return null, or
        // equals throws.
        if (!coupon.getIs_get().equals("1")) {
          new AsyncTask<Void, Void, ResultCode>() {
            @Override protected ResultCode doInBackground(Void... voids) {
              // The claim sends the logged-in username, the coupon id and the device id from
              // AppUtil.getUniqueId.
              return GetDataImpl.getInstance(mContext).getVoucher(WancmsSDKAppService.userinfo.username,coupon.getId(),AppUtil.getUniqueId(mContext));
            }

            @Override protected void onPostExecute(ResultCode result) {
              super.onPostExecute(result);
              // A null result shows nothing, neither success nor error.
              if (result != null) {
                if (result.code == 1) {
                  // Unlimited coupons stay listed so they can be claimed again; others leave the
                  // list once the claim succeeds.
                  if (!coupon.isUnlimited()) {
                    datas.remove(coupon);
                    gameDeductionAdapter.notifyDataSetChanged();
                  }
                  Toast.makeText(mContext, "领取成功，请在我的抵扣券中查看", Toast.LENGTH_SHORT)
                      .show();
                } else {
                  Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                }
              }
            }
          }.execute();
        }
      }
    });
    listView = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "coupon_list"));
    listView.setAdapter(gameDeductionAdapter);
    View headerView = containerView.findViewById(
        MResource.getIdByName(mContext, "id", "rl_header"));
    TextView tv_no_data= headerView.findViewById(
        MResource.getIdByName(mContext, "id", "tv_no_data"));
    // The header label is built from the channel name held on the static user info.
    tv_no_data.setText("开通"+ WancmsSDKAppService.userinfo.channel_name+"月卡");
    headerView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // With the box app installed, its month-card screen is opened by explicit component;
        // startActivityForResult with request code 800 needs mContext to be an Activity, or the
        // cast throws ClassCastException.
        if (AppUtil.isAppInstalledBox(mContext)){
          Intent intent= new Intent();
          ComponentName cn;
          cn=new ComponentName(UConstants.URL_APP_BOX,"com.selroza.my.ui.mouthcard.MouthCardActivity");
          // 旧版盒子中月卡页面路径不同
          if(AppUtil.getVersionCode(mContext,UConstants.URL_APP_BOX)<205){
            cn =new ComponentName(UConstants.URL_APP_BOX,UConstants.URL_APP_BOX+".activity.function.mouthcard.MouthCardActivity");

          }
          intent.setComponent(cn);
          intent.putExtra("uid", WancmsSDKAppService.userinfo.uid);
          intent.setAction("android.intent.action.VIEW");
          ((Activity)mContext).startActivityForResult(intent,800);
        }else{
          // Without the box app, a VIEW intent opens a web page with the agent id as its tgid
          // parameter.
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          Uri content_url = Uri.parse("https://m.box.example/box?tgid="+ WancmsSDKAppService.agentid);
          intent.setData(content_url);
          mContext.startActivity(intent);
        }

      }
    });

    // Loads the first tab directly, without going through the tab listener; the callback still
    // drops the result if rad2 is checked by then.
    getData();
  }

  @Override public void onClick(View view) {
    // The title bar's back and close ids are looked up at click time; back calls
    // WindowHomePage.remove and close calls GoneViewshowFloat.
    if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
      WindowHomePage.remove();
    }
    if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
      WindowHomePage.GoneViewshowFloat();
    }
  }
}
