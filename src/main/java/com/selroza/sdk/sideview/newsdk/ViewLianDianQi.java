/*
 * Builds a fresh auto-clicker page on every getInstance and keeps its list in step with the
 * toolbox's saved plans through getAllData. That method runs at build time and after each
 * successful rename or delete. Creating or running a plan hands the Activity to the toolbox and,
 * on success, closes the side panel; a failure leaves the panel open and shows a toast. Rows are
 * bound from datas, so any change to that list must be followed by notifyDataSetChanged.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.MResource;
import com.selroza.toolbox.AiquAutoClickPlan;
import com.selroza.toolbox.AndroidToolbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The auto-clicker page: makes a click plan by recording taps or by placing points, and lists the
 * saved plans; a tap on one runs it over the game, and it can be renamed or (long press) deleted.
 * Running or making a plan closes the panel so that the game shows.
 */
public class ViewLianDianQi implements View.OnClickListener {
    public LinearLayout containerView;
    private final Context mContext;
    /**
     * This is the adapter's backing list; it is final, so it is refilled in place and never
     * replaced.
     */
    private final List<AiquAutoClickPlan> datas = new ArrayList<>();
    private final ListAdapter adapter = new ListAdapter();
    private final ListView list;
    /**
     * getAllData shows either v_empty or list, never both.
     */
    private final View v_empty, tv_record, tv_manual;

    ViewLianDianQi(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_liandianqi"), null);
        AppUtil.initTitleDark(context, containerView, "连点器", this);
        AppUtil.initNoData(context, containerView, "aiqu_no_record", "暂无连点方案");
        v_empty = containerView.findViewById(MResource.getIdByName(context, "id", "v_empty"));
        list = containerView.findViewById(MResource.getIdByName(context, "id", "list"));
        list.setAdapter(adapter);
        tv_record = containerView.findViewById(MResource.getIdByName(context, "id", "tv_record"));
        tv_manual = containerView.findViewById(MResource.getIdByName(context, "id", "tv_manual"));
        tv_record.setOnClickListener(this);
        tv_manual.setOnClickListener(this);
        // The list is loaded once at build time; since getInstance always builds a new page, every
        // opening reads the current plans.
        getAllData();
    }

    /**
     * A new page on every call.
     */
    public static ViewLianDianQi getInstance(Context context) {
        return new ViewLianDianQi(context);
    }

    /**
     * Reloads the saved plans.
     */
    public void getAllData() {
        // The order is clear, add, then notify, because the adapter reads datas directly and must
        // be told after it changes. With no saved plans the list hides and the empty view shows.
        datas.clear();
        datas.addAll(AndroidToolbox.getAutoClickPlans());
        adapter.notifyDataSetChanged();
        list.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
        v_empty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs: back comes from the title set up by initTitleDark, and the other
        // two buttons come from the page.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
        if (view == tv_record || view == tv_manual) {
            // tv_record starts a recorded plan, and tv_manual starts one with placed points.
            int type = view == tv_record ? AiquAutoClickPlan.TYPE_RECORD : AiquAutoClickPlan.TYPE_MANUAL;
            // The cast needs the page's Context to be an Activity; any other Context throws
            // ClassCastException here.
            if (AndroidToolbox.createAutoClickPlan((Activity) mContext, type)) {
                // getInstance with this Context returns the panel that is showing when it was made
                // for the same activity, and hideWindow closes it so the game is visible for the
                // new plan.
                WindowHomePageNew.getInstance(mContext).hideWindow();
            } else {
                Toast.makeText(mContext, "打开连点器失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void rename(AiquAutoClickPlan plan) {
        // The et_nick field is filled with the current name after the builder returns, so the user
        // edits the old name.
        CommonDialog dialog = CommonDialog.with(mContext)
                .setContentView(MResource.getIdByName(mContext, "layout", "window_add_trumpet_dialog"))
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setText(MResource.getIdByName(mContext, "id", "tv_title"), "修改方案名称")
                .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), (d, v) -> d.cancel())
                .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), (d, v) -> {
                    String name = ((TextView) d.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"))).getText().toString();
                    // Only an empty name is refused, so a name of spaces passes. On a refusal or a
                    // failed rename the dialog stays open for another try.
                    if (name.length() <= 0) {
                        Toast.makeText(mContext, "方案名称不能为空", Toast.LENGTH_SHORT).show();
                    } else if (AndroidToolbox.renameAutoClickPlan(plan.getId(), name)) {
                        // The list is reloaded before the dialog closes, so the row already shows
                        // the new name.
                        getAllData();
                        d.cancel();
                    } else {
                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
        ((TextView) dialog.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"))).setText(plan.getName());
    }

    private void delete(AiquAutoClickPlan plan) {
        CommonDialog.with(mContext)
                .setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip"))
                .setText(MResource.getIdByName(mContext, "id", "tv_title"), "温馨提示")
                .setText(MResource.getIdByName(mContext, "id", "tv_content"), "确定删除当前选中方案？")
                .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), (d, v) -> d.cancel())
                .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), (d, v) -> {
                    // Unlike rename, this dialog closes whether the delete worked or not; on
                    // failure a toast shows and the list is not reloaded.
                    if (AndroidToolbox.deleteAutoClickPlan(plan.getId())) {
                        getAllData();
                    } else {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    d.cancel();
                });
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position and has no tie to the plan's own id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row keeps its old views, so the text and all three listeners are set
            // again below for the plan now at this position.
            if (view == null) {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "view_liandianqi_item"), null);
            }
            // The listeners below capture this plan, so each row acts on the plan it was last
            // bound to. The subtitle reads type, step count and time: a manual plan of 5 steps
            // shows 手动 · 5步 · followed by getCreatedAt, read as epoch milliseconds and formatted
            // yyyy-MM-dd HH:mm in the device's time zone.
            AiquAutoClickPlan plan = datas.get(position);
            ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "title"))).setText(plan.getName());
            ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "time"))).setText(
                    (plan.getType() == AiquAutoClickPlan.TYPE_RECORD ? "录制" : "手动") + " · " + plan.getStepCount() + "步 · "
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(plan.getCreatedAt())));
            view.setOnClickListener(v -> {
                // Runs the plan over the Activity. On success the panel closes so the game shows;
                // on failure it stays open with a toast.
                if (AndroidToolbox.loadAutoClickPlan((Activity) mContext, plan.getId())) {
                    WindowHomePageNew.getInstance(mContext).hideWindow();
                } else {
                    Toast.makeText(mContext, "运行失败", Toast.LENGTH_SHORT).show();
                }
            });
            view.setOnLongClickListener(v -> {
                delete(plan);
                // Returning true consumes the long press, so the row's click does not also run the
                // plan.
                return true;
            });
            // The edit icon has its own listener, so a tap on it renames the plan without running
            // it.
            view.findViewById(MResource.getIdByName(mContext, "id", "edit")).setOnClickListener(v -> rename(plan));
            return view;
        }
    }
}
