/*
 * Builds a screen-recording tool panel from a layout with three quality buttons, an open-recording
 * button and a pull-to-refresh list of saved recordings, each action backed by an
 * AiquToolboxBridge call. The constructor inflates the layout and runs init, which wires the
 * quality buttons through chooseVideoType and builds the list in initRefreshLayout. The list reads
 * the shared datas list: getAllData refills it from the bridge, and refresh notifies the adapter
 * and swaps between the list and an empty view. Each row offers play, delete on long press, rename
 * and save-to-gallery. Each row also loads a thumbnail from the video's first frame on a
 * background thread, with a weak-reference cache keyed by file path.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.toolbox.AiquToolboxBridge;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selroza.toolbox.AiquScreenRecordSaveListener;
import com.selroza.toolbox.AiquScreenRecordVideo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The instance is its own click listener for the title bar, handled in onClick. The open button,
 * playback, delete, rename and thumbnail code all cast mContext to Activity, so the context given
 * to the constructor must be an Activity for them to work.
 */
public class ViewLuPing implements View.OnClickListener {
    private TextView tv_open, tv_1, tv_2, tv_3;
    /**
     * Starts at 1, so the first chooseVideoType call in init asks the bridge for quality 1 and
     * highlights tv_2. It changes only when the bridge accepts a new quality.
     */
    private int videoType = 1;
    public RelativeLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Position 0 highlights tv_1 (the else branch), 1 highlights tv_2 and 2 highlights tv_3. The
     * chosen button gets the filled green background with white text and the other two get the
     * outlined style with green text.
     */
    private void chooseVideoType(int position) {
        // The bridge is asked first, so the stored type and the button styles follow only a
        // quality the bridge accepted.
        boolean succeed = AiquToolboxBridge.setScreenRecordQuality(position);
        if (succeed) {
            this.videoType = position;
            if (position == 1) {
                tv_1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_1.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
                tv_2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_all_green"));
                tv_2.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "white")));
                tv_3.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_3.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
            } else if (position == 2) {
                tv_1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_1.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
                tv_2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_2.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
                tv_3.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_all_green"));
                tv_3.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "white")));
            } else {
                tv_1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_all_green"));
                tv_1.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "white")));
                tv_2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_2.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
                tv_3.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_line_green"));
                tv_3.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "green3")));
            }
        } else {
            // On failure videoType and all three button styles stay as they were, so the highlight
            // still shows the last accepted quality.
            Toast.makeText(mContext, "设置清晰度失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a fresh panel with its own list, adapter and executor; no instance is kept
     * or reused here.
     */
    public static ViewLuPing getInstance(Context context) {
        return new ViewLuPing(context);
    }

    ViewLuPing(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // until the view is added to a parent.
        containerView = (RelativeLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_luping"), null);
        // Passes this instance along with the title text; its onClick is where the back id is
        // handled.
        AppUtil.initTitleDark(mContext, containerView, "录屏工具", this);
        init();
    }

    private void init() {
        AppUtil.initNoData(mContext, containerView, "aiqu_no_recharge", "");
        tv_open = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_open"));
        tv_1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_1"));
        tv_2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_2"));
        tv_3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_3"));
        initRefreshLayout();
        // Must come after tv_1 to tv_3 are looked up above, because chooseVideoType restyles all
        // three buttons.
        chooseVideoType(videoType);
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVideoType(0);
            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVideoType(1);
            }
        });
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseVideoType(2);
            }
        });
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result is taken to mean recording is already open, so a toast is shown
                // and the home window stays. On success the home window is hidden through
                // WindowHomePageNew.
                boolean succeed = AiquToolboxBridge.openScreenRecordFloating((Activity) mContext);
                if (succeed) {
                    WindowHomePageNew.getInstance(mContext).hideWindow();
                } else {
                    Toast.makeText(mContext, "已打开录屏，请勿重复打开", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The adapter reads this list directly, so it is only cleared and refilled in place and never
     * replaced by a new list object.
     */
    private List<AiquScreenRecordVideo> datas = new ArrayList<>();
    private ListView list;
    private ListAdapter adapter;
    private View v_empty;
    private SmartRefreshLayout smart_refresh_layout;
    /**
     * A single shared background thread for all rows, so first-frame extractions run one at a time
     * in the order rows request them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private void initRefreshLayout() {
        list = containerView.findViewById(MResource.getIdByName(mContext, "id", "list"));
        adapter = new ListAdapter();
        list.setAdapter(adapter);
        v_empty = containerView.findViewById(MResource.getIdByName(mContext, "id", "v_empty"));
        // Runs only after list, adapter and v_empty are assigned above, since refresh touches all
        // three.
        getAllData();
        smart_refresh_layout = containerView.findViewById(MResource.getIdByName(mContext, "id", "smart_refresh_layout"));
        smart_refresh_layout.setEnableRefresh(true);
        // Only pull-down refresh is enabled: getAllData reloads the whole list at once, so there
        // is nothing to page in.
        smart_refresh_layout.setEnableLoadMore(false);
        smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The reload runs at once on this thread; the spinner is then closed after a fixed
                // 1000 ms, whatever time the reload took.
                getAllData();
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        smart_refresh_layout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Replaces the list contents with the bridge's current videos and redraws, so after a rename
     * or external change the rows match the bridge's list again.
     */
    public void getAllData() {
        List<AiquScreenRecordVideo> videos = AiquToolboxBridge.getScreenRecordVideos();
        datas.clear();
        datas.addAll(videos);
        refresh();
    }

    /**
     * Notifies the adapter before toggling visibility. Zero items hides the list and shows
     * v_empty; one or more does the reverse.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        if (datas.size() <= 0) {
            list.setVisibility(View.GONE);
            v_empty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            v_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == MResource.getIdByName(mContext, "id", "back")) {
            // Only the back id is acted on; clicks from any other view are ignored.
            ViewHome.instance.removeView(containerView);
        }
    }

    /**
     * Binds each recording to a row. Listeners are set again on every bind, so a reused row view
     * acts on the item it currently shows.
     */
    class ListAdapter extends BaseAdapter {
        /**
         * Holds thumbnails only weakly, so the garbage collector may clear an entry. A cleared
         * entry makes getView extract the frame again on a later bind.
         */
        private HashMap<String,WeakReference<Bitmap>> cacheImageMap = new HashMap<>();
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
            // The row position doubles as its id, so ids shift when an earlier item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated and its child views looked up only once; the holder stored as
            // the tag lets later binds reuse those lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(MResource.getIdByName(mContext,"layout","view_luping_item"),null);
                ViewHolder holder = new ViewHolder();
                holder.title = convertView.findViewById(MResource.getIdByName(mContext,"id","title"));
                holder.time = convertView.findViewById(MResource.getIdByName(mContext,"id","time"));
                holder.edit = convertView.findViewById(MResource.getIdByName(mContext,"id","edit"));
                holder.download = convertView.findViewById(MResource.getIdByName(mContext,"id","download"));
                holder.image = convertView.findViewById(MResource.getIdByName(mContext,"id","image"));
                holder.fl_image = convertView.findViewById(MResource.getIdByName(mContext,"id","fl_image"));
                holder.ll_view = convertView.findViewById(MResource.getIdByName(mContext,"id","ll_view"));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.title.setText(datas.get(position).getFileName());
            // Formats lastModified milliseconds to minute precision in the device's default time
            // zone, with seconds dropped.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.time.setText(simpleDateFormat.format(new Date(datas.get(position).getLastModified())));
            holder.ll_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback needs an Activity; a false result only shows a failure toast.
                    boolean succeed = AiquToolboxBridge.watchScreenRecordVideo((Activity) mContext, datas.get(position));
                    if (!succeed) {
                        Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.ll_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press asks for confirmation before deleting. Returning true consumes
                    // the long press, so releasing does not also trigger the play click on the
                    // same row.
                    CommonDialog.with((Activity) mContext)
                            .setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip"))
                            .setText(MResource.getIdByName(mContext, "id", "tv_title"), "温馨提示")
                            .setText(MResource.getIdByName(mContext, "id", "tv_content"), "确定删除当前选中视频？")
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    dialog.cancel();
                                }
                            })
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    // On success only the local entry is removed and redrawn, with
                                    // no reload from the bridge. On failure the list is left
                                    // untouched. The dialog closes in both cases.
                                    boolean succeed = AiquToolboxBridge.deleteScreenRecordVideo(datas.get(position));
                                    if (succeed) {
                                        datas.remove(position);
                                        refresh();
                                    } else {
                                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.cancel();
                                }
                            });
                    return true;
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog dialog = CommonDialog.with((Activity) mContext)
                            .setContentView(MResource.getIdByName(mContext, "layout", "window_add_trumpet_dialog"))
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                            .setText(MResource.getIdByName(mContext, "id", "tv_title"), "修改视频名称")
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    dialog.cancel();
                                }
                            })
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    // Reads the name from the dialog's et_nick field. Only zero
                                    // length is rejected; the dialog stays open so the user can
                                    // correct it.
                                    String name = ((TextView) dialog.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"))).getText().toString();
                                    if (name.length() <= 0) {
                                        Toast.makeText(mContext, "视频名称不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // A successful rename reloads the full list from the bridge
                                    // through getAllData rather than editing the entry locally. A
                                    // failed rename keeps the dialog open with the typed name.
                                    boolean succeed = AiquToolboxBridge.renameScreenRecordVideo(datas.get(position), name);
                                    if (succeed) {
                                        getAllData();
                                        dialog.cancel();
                                    } else {
                                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    // Looked up after the dialog is built, because the field lives in the dialog's
                    // window.
                    EditText et_nick = dialog.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"));
                    // Caps input at 24 characters. For example, a pasted 30-character name keeps
                    // its first 24, matching the limit stated in the hint.
                    et_nick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                    et_nick.setHint("支持中文英文,不得大于24个字符");
                }
            });
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other dialogs this one is built from the plain context, with no
                    // Activity cast.
                    CommonDialog.with(mContext)
                            .setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip"))
                            .setText(MResource.getIdByName(mContext, "id", "tv_title"), "温馨提示")
                            .setText(MResource.getIdByName(mContext, "id", "tv_content"), "是否保存当前视频到相册？")
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    dialog.cancel();
                                }
                            })
                            .setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    // Failure can surface in two ways: a false return right away,
                                    // or onSaveError later. Both show the same toast, and success
                                    // is reported only through onSaveFinish.
                                    boolean succeed = AiquToolboxBridge.saveScreenRecordVideoToGallery(datas.get(position), new AiquScreenRecordSaveListener() {
                                        @Override
                                        public void onSaveFinish(String filePath) {
                                            Toast.makeText(mContext, "保存成功，请前往相册查看", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSaveError(String filePath, String errorMsg) {
                                            Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    if (!succeed) {
                                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                    // The dialog closes right after the save starts, without
                                    // waiting for either listener callback.
                                    dialog.cancel();
                                }
                            });
                }
            });
            holder.fl_image.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Rounds the thumbnail frame with a 10 dp corner radius converted to pixels,
                    // computed from the view's current size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimensionUtil.dip2px(mContext, 10));
                    outline.setAlpha(1);
                }
            });
            // Without this the outline would only shape shadows; clipping makes the thumbnail
            // itself draw inside the rounded rectangle.
            holder.fl_image.setClipToOutline(true);
            Bitmap bitmap = null;
            String path = datas.get(position).getFilePath();
            // A path never loaded, or whose bitmap has been collected, yields null here and falls
            // through to extraction below.
            WeakReference<Bitmap> cacheImage = cacheImageMap.get(path);
            if (cacheImage != null) {
                bitmap = cacheImage.get();
            }
            // The image remembers which video it is bound to, so a frame that arrives after the
            // row view was reused for another video is cached but not shown.
            holder.image.setTag(path);
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                // A reused row must not keep the previous video's frame while this one loads.
                holder.image.setImageBitmap(null);
                // Extract the video's first frame off the UI thread, then cache and show it
                executor.execute(() -> {
                    // Runs on the executor thread, then hands the result back to the UI thread,
                    // since the cache map and the ImageView are only touched there.
                    Bitmap frame = AppUtil.getVideoFirstFrame(path);
                    ((Activity) mContext).runOnUiThread(() -> {
                        // A null frame is neither cached nor shown, so the row stays blank and
                        // extraction is tried again the next time it is bound.
                        if (frame != null) {
                            // The frame is cached even when the row has moved on to another video,
                            // so the next bind of this path can skip extraction.
                            cacheImageMap.put(path, new WeakReference<Bitmap>(frame));
                            if (path.equals(holder.image.getTag())) {
                                holder.image.setImageBitmap(frame);
                            }
                        }
                    });
                });
            }
            return convertView;
        }

        /**
         * Caches a row's child views so getView sets text, listeners and images without repeated
         * findViewById calls.
         */
        class ViewHolder {
            TextView title, time;
            ImageView download, edit, image;
            FrameLayout fl_image;
            LinearLayout ll_view;
        }
    }
}
