/*
 * Builds a list view of activity entries and hands its root layout to the WindowHomePage
 * navigation. getInstance constructs a new WindowActivity, whose constructor inflates the static
 * containerView, sets up the title bar and list, then starts an AsyncTask that fetches page
 * pagecode through GetDataImpl. Fetched entries are appended to the shared datas list, which
 * ListAdapter reads to draw rows with a tag-coloured badge. Tapping a row pushes a WindowWeb view
 * for that entry's tag and url, and onClick handles the back and close ids.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowActivity implements View.OnClickListener {
    /**
     * Order matters here: containerView must be inflated before init looks up the list inside it,
     * and init must create the adapter before the fetch callback calls notifyDataSetChanged.
     */
    WindowActivity(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_activity"), null);
        // Hands this object over as the listener argument; onClick below matches the back and
        // close ids.
        AppUtil.initTitle(mContext, containerView, "活动公告", this);
        init();
        getdata();
    }

    /**
     * Static, so it refers to the layout of the most recently constructed instance; each
     * constructor call overwrites it.
     */
    private static LinearLayout containerView;
    private static WindowActivity windowActivity;

    /**
     * Both branches construct a new instance, so each call returns a freshly inflated layout with
     * an empty list and a new fetch; the else branch only clears the old references first.
     */
    public static LinearLayout getInstance(Context context) {

        if (containerView == null) {
            windowActivity = new WindowActivity(context);
        } else {
            windowActivity = null;
            containerView = null;
            windowActivity = new WindowActivity(context);
        }
        return containerView;
    }


    private Context mContext;
    private LayoutInflater inflater;
    private ListView activity_list;
    private ListAdapter adapter;
    private boolean isOver = false;
    /**
     * Page number sent to getActivityList as a string, so the first request asks for "1".
     */
    private int pagecode = 1;
    private List<ActivityResult.ListsBean> datas = new ArrayList<ActivityResult.ListsBean>();

    private void getdata() {
        new AsyncTask<Void, Void, ActivityResult>() {
            @Override
            protected ActivityResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getActivityList("" + pagecode);
            }

            // onPostExecute runs on the main thread, so changing datas and notifying the adapter
            // here is allowed.
            @Override
            protected void onPostExecute(ActivityResult result) {
                super.onPostExecute(result);
                // A null result, a null list or an empty list all skip the update and show the
                // toast instead.
                if (result!=null&&result.getLists()!=null&&result.getLists().size()>0) {
                    //刷新数据
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // Marks the last page as reached, e.g. now_page 3 with total_page 3 sets
                    // isOver to true.
                    if (result.getNow_page() == result.getTotal_page()) {
                        isOver = true;
                    }
                }else{
                    //数据为空
                    Toast.makeText(mContext,"暂无活动",Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    private void init() {
        activity_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "activity_list"));
        adapter = new ListAdapter();
        activity_list.setAdapter(adapter);
        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes datas directly, matching the adapter's getItem, so the
                // WindowWeb view gets the tapped row's tag and url.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, datas.get(position).getTag(), datas.get(position).getUrl()));

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The two checks are independent; an id matching neither does nothing.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }
        if (v.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();

        }

    }

    /**
     * Reads the outer datas list live, so calling notifyDataSetChanged after addAll is enough to
     * show new rows.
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
            // Inflates a new row on each call instead of reusing the passed view.
            View row = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "activity_item"), null);
            TextView title = row.findViewById(MResource.getIdByName(mContext, "id", "title"));
            title.setText(datas.get(i).getPost_title());
            TextView tag = row.findViewById(MResource.getIdByName(mContext, "id", "tag"));
            tag.setText(datas.get(i).getTag());
            // unknown tags keep the layout's own background tint
            Integer color = null;
            // Chooses the badge tint from the tag text, e.g. the tag 游戏攻略 gives rgb(255, 177, 99);
            // only these seven tags get a tint.
            switch (datas.get(i).getTag()) {
                case "游戏下架":
                    color = Color.rgb(100, 100, 100);
                    break;
                case "游戏攻略":
                    color = Color.rgb(255, 177, 99);
                    break;
                case "更新维护":
                    color = Color.rgb(105, 145, 199);
                    break;
                case "新游上线":
                    color = Color.rgb(255, 139, 139);
                    break;
                case "转游规则":
                    color = Color.rgb(152, 101, 255);
                    break;
                case "VIP表":
                    color = Color.rgb(42, 203, 175);
                    break;
                case "活动公告":
                    color = Color.rgb(29, 213, 230);
                    break;
            }
            if (color != null) {
                tag.setBackgroundTintList(ColorStateList.valueOf(color));
            }
            TextView time = row.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(i).getTime());
            return row;
        }
    }
}
