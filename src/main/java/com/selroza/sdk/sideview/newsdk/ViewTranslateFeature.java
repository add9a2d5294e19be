/*
 * Builds one page of the translation settings panel in one of two modes chosen at construction:
 * full-screen translation (TYPE_SCREEN) or automatic translation (TYPE_AUTO). The constructor
 * inflates the layout, reads the mode's current target language from MitaNorBridge, and wires a
 * language row that opens a ListView of options fetched from the bridge each time it opens. In
 * screen mode, picking an option writes the new code straight back to the bridge; in auto mode it
 * first asks for confirmation and then restarts the game. currentLanguageCode is the shared state:
 * the label, the checked row and the scroll position all derive from it, so refreshLanguageLabel
 * runs after every change.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.translate.MitaNorBridge;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.MResource;
import com.gt.translate.model.LanguageOption;

import java.util.ArrayList;
import java.util.List;

public final class ViewTranslateFeature {
    /**
     * The constructor tests for TYPE_SCREEN but the item click tests for TYPE_AUTO, so callers
     * pass one of these two values.
     */
    public static final int TYPE_SCREEN = 0;
    public static final int TYPE_AUTO = 1;

    private final Context context;
    private final int type;
    /**
     * Root view that the host attaches into its own hierarchy; it starts with no parent because
     * the layout is inflated with a null root.
     */
    public final LinearLayout containerView;
    private final TextView languageView;
    private final TextView toggleView;
    private final ImageView languageArrow;
    private final ListView languageListView;
    private final LanguageAdapter languageAdapter;
    /**
     * Snapshot backing the adapter; it is filled only by toggleLanguageList, so it stays empty
     * until the list is first opened.
     */
    private final ArrayList<LanguageOption> languageOptions = new ArrayList<>();
    /**
     * Holds whatever the bridge returns, including null, which refreshLanguageLabel turns into the
     * placeholder text.
     */
    private String currentLanguageCode;


    /**
     * Only the confirm button applies the choice, so cancelling leaves the stored language and the
     * label unchanged; the cast requires context to be an Activity.
     */
    private void confirmAutoLanguage(final LanguageOption option) {
        CommonDialog.with((Activity) context)
                .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                .setText(MResource.getIdByName(context, "id", "tv_title"), "切换自动翻译语言")
                .setText(MResource.getIdByName(context, "id", "tv_content"), "选择后，游戏将重新启动并切换到目标语言")
                .setOnClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        dialog.cancel();
                    }
                })
                .setOnClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        // The code is stored first, then the label and checked row are refreshed,
                        // and the restart is requested last, so the new language is saved before
                        // the game restarts.
                        dialog.cancel();
                        MitaNorBridge.setAutoTranslateTargetLanguage(option.code);
                        currentLanguageCode = option.code;
                        refreshLanguageLabel();
                        Toast.makeText(context, "正在重新启动游戏", Toast.LENGTH_SHORT).show();
                        MitaNorBridge.restartGame(context);
                    }
                });
    }

    /**
     * Linear search of the snapshot for currentLanguageCode; returns -1 when the code is absent or
     * the snapshot is empty, and callers must check for that.
     */
    private int findCurrentLanguagePosition() {
        for (int i = 0; i < languageOptions.size(); i++) {
            if (languageOptions.get(i).code.equals(currentLanguageCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row highlighting compares each code with currentLanguageCode, so notifyDataSetChanged is
     * needed whenever that code changes.
     */
    private final class LanguageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return languageOptions.size();
        }

        @Override
        public LanguageOption getItem(int position) {
            return languageOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered, and its two TextViews are
            // cached in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "view_translate_language_item"), parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(MResource.getIdByName(context, "id", "tv_language_item"));
                holder.checked = convertView.findViewById(MResource.getIdByName(context, "id", "tv_language_checked"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LanguageOption option = getItem(position);
            // Both color and check visibility are set on every bind, because a recycled row may
            // carry the previous row's selected state.
            boolean checked = option.code.equals(currentLanguageCode);
            holder.label.setText(option.label);
            holder.label.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", checked ? "green3" : "common_primary_text_h")));
            holder.checked.setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private static final class ViewHolder {
        TextView label;
        TextView checked;
    }

    /**
     * Each call returns a new instance; nothing is shared between callers.
     */
    public static ViewTranslateFeature getInstance(Context context, int type) {
        return new ViewTranslateFeature(context,type);
    }

    private ViewTranslateFeature(Context context, final int type) {
        this.context = context;
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_translate_feature"), null);
        languageView = containerView.findViewById(MResource.getIdByName(context, "id", "tv_language"));
        toggleView = containerView.findViewById(MResource.getIdByName(context, "id", "tv_toggle"));
        languageArrow = containerView.findViewById(MResource.getIdByName(context, "id", "iv_language_arrow"));
        languageListView = containerView.findViewById(MResource.getIdByName(context, "id", "lv_languages"));
        languageAdapter = new LanguageAdapter();
        languageListView.setAdapter(languageAdapter);

        TextView descriptionView = containerView.findViewById(MResource.getIdByName(context, "id", "tv_description"));
        RelativeLayout languageLayout = containerView.findViewById(MResource.getIdByName(context, "id", "rl_language"));
        // Screen mode reads the screen target language and shows the floating-tool toggle; the
        // other branch reads the auto target language and hides the toggle.
        if (type == TYPE_SCREEN) {
            currentLanguageCode = MitaNorBridge.getScreenTranslateTargetLanguage();
            descriptionView.setText("全屏翻译会识别当前游戏画面中的文字并翻译到所选语言。开启后，可通过翻译悬浮标随时发起全屏截图翻译。");
            toggleView.setVisibility(View.VISIBLE);
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the inverse of the value read from the bridge on each tap,
                    // not a cached flag; it is then written back and the button is repainted from
                    // the bridge.
                    boolean enabled = !MitaNorBridge.isFloatingToolEnabled(context);

                    MitaNorBridge.setFloatingToolEnabled(context,enabled);
                    refreshToggleState();
                }
            });
            refreshToggleState();
        } else {
            currentLanguageCode = MitaNorBridge.getAutoTranslateTargetLanguage();
            descriptionView.setText("自动翻译受游戏引擎、文本渲染方式及翻译资源覆盖范围影响，部分文字或图片内容可能无法识别或翻译，请以实际显示效果为准。");
            toggleView.setVisibility(View.GONE);
        }
        refreshLanguageLabel();

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLanguageList();
            }
        });

        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageOption option = languageOptions.get(position);
                setLanguageListVisible(false);
                // The list closes before the comparison, so tapping the already selected language
                // only closes it and writes nothing.
                if (option.code.equals(currentLanguageCode)) {
                    return;
                }
                if(type == TYPE_AUTO){
                    confirmAutoLanguage(option);
                }else{
                    MitaNorBridge.setScreenTranslateTargetLanguage(option.code);
                    currentLanguageCode = option.code;
                    refreshLanguageLabel();
                }
            }
        });
    }

    /**
     * Resolves the label from a fresh bridge list rather than the snapshot, falling back to the
     * raw code when no option matches; for example, code "en" with no matching option shows "en".
     */
    private void refreshLanguageLabel() {
        List<LanguageOption> options = MitaNorBridge.getLanguageOptions();
        String languageLabel = currentLanguageCode;

        for (LanguageOption option : options) {
            if (option.code.equals(currentLanguageCode)) {
                languageLabel = option.label;
                break;
            }
        }
        // A null or empty code, or an option with an empty label, ends up showing the placeholder
        // prompt.
        if (languageLabel == null || languageLabel.length() == 0) {
            languageLabel = "请选择语言";
        }
        languageView.setText(languageLabel);
        // Rebinds the visible rows so the check mark follows the new code.
        languageAdapter.notifyDataSetChanged();
    }

    private void refreshToggleState() {
        boolean enabled = MitaNorBridge.isFloatingToolEnabled(context);
        // When the tool is enabled the button shows the turn-off text on a red tint; when disabled
        // it shows the turn-on text on a teal tint.
        toggleView.setText(enabled ? "关闭" : "开启");
        toggleView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(enabled ? "#F05252" : "#2ACBAF")));
    }

    private void setLanguageListVisible(boolean visible) {
        if (!visible) {
            languageListView.setVisibility(View.GONE);
            // The arrow rotation mirrors the list state: 90 degrees when closed, -90 when open.
            languageArrow.setRotation(90F);
        } else {
            languageListView.setVisibility(View.VISIBLE);
            languageArrow.setRotation(-90F);
            // Scrolls to the current language only when it is present in the snapshot.
            int currentPosition = findCurrentLanguagePosition();
            if (currentPosition >= 0) {
                languageListView.setSelection(currentPosition);
            }
        }
    }

    /**
     * An open list is simply closed. Otherwise options are refetched and the snapshot is replaced
     * before showing, so each opening reflects the latest list. An empty result shows a toast and
     * keeps the list closed, leaving the old snapshot in place.
     */
    private void toggleLanguageList() {
        if (languageListView.getVisibility() == View.VISIBLE) {
            setLanguageListVisible(false);
            return;
        }

        List<LanguageOption> options = MitaNorBridge.getLanguageOptions();

        if (options.isEmpty()) {
            Toast.makeText(context, "暂无可用语言，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        languageOptions.clear();
        languageOptions.addAll(options);
        languageAdapter.notifyDataSetChanged();
        setLanguageListVisible(true);
    }

}
