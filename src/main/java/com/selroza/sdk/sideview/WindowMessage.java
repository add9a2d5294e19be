/*
 * Shows a paged list of messages in a LinearLayout panel returned by getInstance. init wires the
 * list to ListAdapter, which reads the shared datas list, and loads page 1. After that, the scroll
 * listener requests the next page when the user stops at the bottom. getData fetches each page in
 * the background, appends its items to datas and refreshes the adapter, while pagecode and isOver
 * track how far paging has gone. Tapping a row opens a TextDialog with that message's body.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.MessageListResult;
import com.selroza.sdk.domain.TextDialog;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心悬浮框
 */
public class WindowMessage implements View.OnClickListener {
    private static LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private static WindowMessage windowMessage;
    private ListView message_list;
    /**
     * Set once the server reports the current page as the last one. After that, reaching the
     * bottom shows a toast instead of loading.
     */
    private boolean isOver = false;
    /**
     * Number of the most recently requested page. It is raised before each request and lowered
     * again when that request fails.
     */
    private int pagecode = 1;
    private List<MessageListResult.CBean.ListsBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    private RelativeLayout rl_empty;

    WindowMessage(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_message"), null);
        AppUtil.initTitle(mContext, containerView, "消息中心", WindowMessage.this);
        init();
    }

    /**
     * Always builds a new WindowMessage, so each call starts from page 1 with an empty list.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowMessage = new WindowMessage(context);
        } else {
            windowMessage = null;
            containerView = null;
            windowMessage = new WindowMessage(context);
        }
        return containerView;
    }

    private void init() {
        message_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "message_list"));
        rl_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_empty"));
        adapter = new ListAdapter();
        message_list.setAdapter(adapter);
        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes datas directly, which holds because no header rows are added to
                // this list.
                TextDialog textDialog = new TextDialog(mContext, datas.get(position).getMessage(), false);
                textDialog.show();
            }
        });

        message_list.setOnScrollListener(new ListView.OnScrollListener() {
            boolean isLastRow = false;
            long timeStart;
            long timeEnd;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Marks the bottom as reached when the last visible row is the last item, e.g.
                // first 10 plus 5 visible equals a total of 15. An empty list never sets the flag.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeEnd = System.currentTimeMillis();
                long times = timeEnd - timeStart;

                // A load fires only when the bottom was reached, scrolling has stopped, and more
                // than 2000 ms have passed since the last trigger. timeStart starts at 0, so the
                // first check always passes the time test.
                if (isLastRow && (scrollState == SCROLL_STATE_IDLE) && times > 2000) {
                    if (!isOver) {
                        pagecode++;
                        getData();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    // Clearing the flag and moving timeStart mean the next load needs another
                    // scroll to the bottom and at least 2 more seconds.
                    isLastRow = false;
                    timeStart = timeEnd;
                }
            }
        });

        getData();
    }

    private void getData() {
        new AsyncTask<Void, Void, MessageListResult>(){
            @Override
            protected MessageListResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getMessageList(pagecode+"");
            }

            @Override
            protected void onPostExecute(MessageListResult messageListResult) {
                super.onPostExecute(messageListResult);
                // A failed page is asked for again on the next scroll.
                if (messageListResult == null || !"1".equals(messageListResult.getA())) {
                    // For example, a failed request for page 3 leaves pagecode at 2, and the next
                    // trigger raises it to 3 again.
                    pagecode--;
                }
                if(messageListResult!=null){
                    if("1".equals(messageListResult.getA())){
                        // An empty first page shows rl_empty as the list's empty view and returns
                        // without setting isOver. Otherwise items are appended in page order.
                        if(pagecode==1&&messageListResult.getC().getLists().size()==0){
                            message_list.setEmptyView(rl_empty);
                            return ;
                        }
                        datas.addAll(messageListResult.getC().getLists());
                        adapter.notifyDataSetChanged();
                        // Paging ends when now_page equals total_page, e.g. page 4 of 4.
                        if (messageListResult.getC().getNow_page() == messageListResult.getC().getTotal_page()) {
                            isOver = true;
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }
        if (v.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    class ListAdapter extends BaseAdapter{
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and filled with the title and time from
            // datas.
            convertView = ViewGroup.inflate(mContext,MResource.getIdByName(mContext, "layout", "window_message_item"),null);
            TextView title=convertView.findViewById(MResource.getIdByName(mContext,"id","title"));
            TextView time=convertView.findViewById(MResource.getIdByName(mContext,"id","time"));
            time.setText(datas.get(position).getTime());
            title.setText(datas.get(position).getTitle());
            return convertView;
        }
    }
}
