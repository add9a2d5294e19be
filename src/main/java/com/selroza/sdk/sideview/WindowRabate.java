/*
 * Shows the user's rebate records in two tabs and opens the rebate submission panel for rows that
 * can be applied for or amended. getInstance inflates the window_rabate layout, init wires the
 * list adapter and the radio group, and the constructor then loads the first tab through getdata.
 * The Select field holds the current tab and is read by getdata, the item click handler and the
 * adapter. Every reload clears datas, notifies the adapter and then calls getdata. A successful
 * submission in WindowRabateSumbit triggers the same reload through its HamePageMessage callback.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.RatabeListResult;
import com.selroza.sdk.domain.TextDialog;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WindowRabate implements View.OnClickListener{
	private static WindowRabate windowRabate;
	private static LinearLayout containerView;
	private Context mContext;
	private LayoutInflater inflater;
	private ListView rabate_list;
	private List<RatabeListResult.CBean> datas = new ArrayList<>();
	private ListAdapter adapter;
	private RadioGroup RadG;
	private RadioButton rad1,rad2;
	/**
	 * Current tab: 0 when rad1 is checked, 1 for any other button. It is sent to fanliList and
	 * decides which row views the adapter shows.
	 */
	private int Select =0;
	/**
	 * Formats amounts with at least one integer digit and exactly two decimals, so 5 shows as 5.00
	 * and 0.5 as 0.50.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	public WindowRabate(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(mContext, "layout", "window_rabate"), null);
		AppUtil.initTitle(mContext, containerView, "申请返利", this);
		init();
		// init must run first because getdata's result handler calls adapter.notifyDataSetChanged,
		// and the adapter is created in init.
		getdata();
	}

	public static LinearLayout getInstance(Context context) {
		if (containerView == null) {
			windowRabate = new WindowRabate(context);
		} else {
			windowRabate = null;
			containerView = null;
			windowRabate = new WindowRabate(context);
		}
		return containerView;
	}

	/**
	 * Results are appended, never replaced. Each caller clears datas first so rows are not
	 * duplicated. The reply of a tab that the user has left in the meantime is dropped.
	 */
	private void getdata(){
		// The tab is copied before the task starts, so the background call and the stale-reply
		// check both use the tab that was active when the request was made.
		final int select = Select;
		new AsyncTask<Void,Void, RatabeListResult>(){
			@Override
			protected RatabeListResult doInBackground(Void... voids) {
				return GetDataImpl.getInstance(mContext).fanliList(select);
			}

			@Override
			protected void onPostExecute(RatabeListResult data) {
				super.onPostExecute(data);
				if (select != Select) {
					return;
				}
				// A null reply, or any getA() other than 1, leaves the list as it is and shows a
				// no-data toast.
				if (data!= null && data.getA() == 1) {
					datas.addAll(data.getC());
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	private void init(){
		rabate_list = containerView.findViewById(MResource.getIdByName(mContext,"id","rabate_list"));
		adapter = new ListAdapter();
		rabate_list.setAdapter(adapter);
		rabate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with an empty time are ignored. On tab 0 every other row opens the
				// submission panel; on tab 1 only rows with state -1 do, which are the rows where
				// the adapter shows the modify button.
				if(TextUtils.isEmpty(datas.get(position).getTime()))return;
				if(Select == 0 || datas.get(position).getState()==-1) {
					WindowHomePage.addView(WindowRabateSumbit.getInstance(mContext, datas.get(position), new HamePageMessage() {
						@Override
						public void sendMessage(boolean isSuccess) {
							if (isSuccess) {
								datas.clear();
								adapter.notifyDataSetChanged();
								getdata();
							}
						}
					}));
				}
			}
		});
		RadG = containerView.findViewById(MResource.getIdByName(mContext,"id","RadG"));
		rad1 = containerView.findViewById(MResource.getIdByName(mContext,"id","rad1"));
		rad2 = containerView.findViewById(MResource.getIdByName(mContext,"id","rad2"));
		RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs empties the list at once, so rows of the old tab are not shown
				// while the new request is pending.
				Select = checkedId == rad1.getId()?0:1;
				datas.clear();
				adapter.notifyDataSetChanged();
				getdata();
			}
		});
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
			// A new row view is inflated on every call and convertView is not reused, so
			// visibility set for one row never carries over to another.
			View view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_rabate_item"), null);
			ImageView game_icon = view.findViewById(MResource.getIdByName(mContext,"id","game_icon"));
			TextView game_name = view.findViewById(MResource.getIdByName(mContext,"id","game_name"));
			TextView time = view.findViewById(MResource.getIdByName(mContext,"id","time"));
			TextView money = view.findViewById(MResource.getIdByName(mContext,"id","money"));
			TextView status = view.findViewById(MResource.getIdByName(mContext,"id","status"));
			TextView modify = view.findViewById(MResource.getIdByName(mContext,"id","modify"));
			// The modify view only takes clicks while visible, which happens only on tab 1 for
			// state -1. A successful submission reloads the current tab.
			modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WindowHomePage.addView(WindowRabateSumbit.getInstance(mContext, datas.get(position), new HamePageMessage() {
						@Override
						public void sendMessage(boolean isSuccess) {
							if (isSuccess) {
								datas.clear();
								adapter.notifyDataSetChanged();
								getdata();
							}
						}
					}));
				}
			});
			TextView exp = view.findViewById(MResource.getIdByName(mContext,"id","exp"));
			TextView tv = view.findViewById(MResource.getIdByName(mContext,"id","tv"));
			AppUtil.loadImage(datas.get(position).getImage(),game_icon,2);
			game_name.setText(datas.get(position).getGamename());
			time.setText(datas.get(position).getTime());
			money.setText(df.format(datas.get(position).getUser_amount()));
			// Tab 0 hides the note, the status and the note button. Modify becomes INVISIBLE
			// rather than GONE, so it still takes up its space in the row.
			if(Select == 0){
				exp.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				modify.setVisibility(View.INVISIBLE);
			}else{
				// When a note is present, exp shows it with a prefix and tv opens the full text in
				// a TextDialog. Without a note, both are hidden.
				if(datas.get(position).getExt_pt()!=null){
					exp.setText("备注：" + datas.get(position).getExt_pt());
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new TextDialog(mContext,datas.get(position).getExt_pt(),true).show();
						}
					});
				}else{
					tv.setVisibility(View.GONE);
					exp.setVisibility(View.GONE);
				}
				String s = "";
				// Maps state to the status label. Only -1 shows the modify button; 0, 1, 2 and any
				// other value keep it invisible, and the default case uses an empty label.
				switch (datas.get(position).getState()){
					case -1:
						s = "驳回";
						modify.setVisibility(View.VISIBLE);
						break;
					case 0:
						s = "待处理";
						modify.setVisibility(View.INVISIBLE);
						break;
					case 1:
						s = "通过";
						modify.setVisibility(View.INVISIBLE);
						break;
					case 2:
						s = "处理中";
						modify.setVisibility(View.INVISIBLE);
						break;
					default:
						s = "";
						modify.setVisibility(View.INVISIBLE);
						break;
				}
				status.setText(s);
			}
			return view;
		}
	}
}
