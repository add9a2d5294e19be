/*
 * Builds the account-and-password login view, prefilled with the last saved account, and hands the
 * typed credentials to the LoginLinener passed in. The first submit is gated on a stored
 * privacy-agreement flag, and only after agreement is checkLogin run. A dropdown lists saved
 * accounts from UserLoginInfoDao, and picking one refills both fields while a row's delete button
 * removes it from storage and the list. Other links move between screens through the WindowLogin
 * singleton. The userLoginInfos field is shared by the dropdown's item clicks and PwAdapter, so
 * both always read the list last loaded by userselect.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.domain.WancmsUserItem;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;

import java.util.List;

public class ViewLoginOrdinary {
    private WindowLogin.LoginLinener loginLinener;
    /**
     * Overwritten on every getInstance call, so it holds only the most recently built view.
     */
    private static ViewLoginOrdinary instance;
    private Activity activity;
    public View containerView;
    private boolean isPortrait;

    private EditText et_username;
    private EditText et_password;
    private ImageView iv_clear, iv_userselect, iv_eyes;
    private TextView sumbit;
    private TextView tv_login_phone;
    private TextView tv_login_quick_register;
    private PopupWindow pw_select_user;
    private PwAdapter pw_adapter;
    private TextView iv_pwdishow;
    private RelativeLayout rl_username;
    private List<WancmsUserItem> userLoginInfos;
    private WancmsUserItem userinfo_select;
    /**
     * isShowEyes starts false to match the password field's hidden input type and flips on each
     * eye click.
     */
    private boolean is_pwdshow = false, isShowEyes = false;

    public ViewLoginOrdinary(Activity activity, WindowLogin.LoginLinener loginLinener) {
        this.activity = activity;
        this.loginLinener = loginLinener;
        containerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout",
                "view_login_ordinary"), null);
        rl_username = containerView.findViewById(MResource.getIdByName(activity, "id", "rl_username"));
        iv_pwdishow = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forget-password link opens a second-level screen instead of replacing the
                // main login type.
                WindowLogin.getInstance(activity).setSecondNavigation(WindowLogin.SecondType
                        .VIEW_LOGIN_FORGET_PASSWORD);

            }
        });
        et_password = containerView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        et_username = containerView.findViewById(MResource.getIdByName(activity, "id", "et_username"));

        isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        iv_userselect = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_userselect"));

        iv_userselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userselect(view);
            }
        });

        iv_clear = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_clear"));
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_username.setText("");
                iv_clear.setVisibility(View.GONE);
            }
        });
        sumbit = containerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag defaults to false, so the first submit shows the agreement dialog; OK
                // stores true and logs in, later submits skip the dialog, and Cancel only shows a
                // toast.
                if (!SharedPrefs.getValue(activity, "isAgreePrivacy", false)) {
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ICallBack() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOkClick() {
                            SharedPrefs.putValue(activity, "isAgreePrivacy", true);
                            checkLogin();
                        }
                    });
                } else {
                    checkLogin();
                }
            }
        });

        //读取上次记录的帐号
        WancmsUserInfo userinfo_last = UserLoginInfoDao.getInstance(activity).getUserInfoLast();
        // Null when no account was saved; otherwise both username and password are restored into
        // the fields.
        if (userinfo_last != null) {
            Logger.msg("username " + userinfo_last.username);
            setUsername(userinfo_last.username, userinfo_last.password);
        }

        //虚拟键盘回车键的响应      虚拟键盘相应事件TextView.OnEditorActionListener
        et_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so focus moves only through the explicit
                // requestFocus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {//点击“下一项”后跳到密码输入框
                    et_password.requestFocus();
                    return true;
                }
                return false;
            }
        });

        //输入时显示清空当前内容按钮
        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for programmatic setText, so a prefilled or selected name shows
                // the clear button too.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//收回虚拟键盘
                    hideKeyboard(et_password);
                    return true;
                }
                return false;
            }
        });
        tv_login_phone = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_phone"));
        tv_login_quick_register = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_quick_register"));
        tv_login_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_PHONE);
            }
        });
        tv_login_quick_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_QUICK_REGISTER);
            }
        });

        iv_eyes = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_eyes"));
        iv_eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowEyes) {
                    isShowEyes = false;
                    // Both branches keep TYPE_CLASS_TEXT and only swap the password variation,
                    // hidden versus visible.
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_eyes.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_close"));
                } else {
                    isShowEyes = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_eyes.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_open"));
                }
                // Moves the cursor to the end after the type change, e.g. a 6-character password
                // ends with the cursor at 6.
                Editable etable = et_password.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
        setFocus();
    }

    private void checkLogin() {
        // The password is checked before the username, so with both empty only the password toast
        // appears.
        if (et_password.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_username.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }

        loginLinener.SumbitLogin(et_username.getText().toString(), et_password.getText().toString());
    }

    public static ViewLoginOrdinary getInstance(Activity activity, WindowLogin.LoginLinener loginLinener) {
        instance = new ViewLoginOrdinary(activity, loginLinener);
        return instance;
    }


    /**
     * A second tap on the arrow while the list is open just closes it.
     */
    private void userselect(View view) {
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
            return;
        }

        // The old list is cleared before the field is replaced by a fresh load, so each opening
        // shows current storage.
        if (userLoginInfos != null)
            userLoginInfos.clear();

        userLoginInfos = UserLoginInfoDao.getInstance(activity).getUserLoginInfo2();
        // A null or empty result shows no popup at all.
        if (userLoginInfos == null) {
            return;
        }
        if (userLoginInfos.size() == 0) {
            return;
        }

        if (pw_adapter == null) {
            pw_adapter = new PwAdapter();
        }
        // Row width sets the popup width and the x offset; e.g. a 600 px row with 38dp at 2x
        // density (76 px) gives an x offset of -524 px from the arrow, 8 px below it.
        int pw_width = rl_username.getWidth();
        // The popup and its ListView are built once and reused; the width is taken only at this
        // first creation.
        if (pw_select_user == null) {
            View pw_select_view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,
                    "layout", "wancms_pw_list"), null);
            ListView lv = pw_select_view.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
            lv.setAdapter(pw_adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    pw_select_user.dismiss();
                    userinfo_select = userLoginInfos.get(position);
                    // Fills the username box with the entry's phone value, not its username, plus
                    // the stored password.
                    setUsername(userinfo_select.phone, userinfo_select.password);
                    et_username.setEnabled(true);
                }
            });

            pw_select_user = new PopupWindow(pw_select_view, pw_width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw_select_user.setContentView(pw_select_view);
        }
        // Needed because the list was just reloaded, even when the popup already existed.
        pw_adapter.notifyDataSetChanged();
        pw_select_user.showAsDropDown(view, -pw_width + DimensionUtil.dip2px(activity, 38), 8);
    }

    /**
     * Reads the outer userLoginInfos directly, so it reflects whatever list the field currently
     * holds.
     */
    private class PwAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return userLoginInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reassigned on each getView, so it refers only to the last bound row; each click listener
         * still captures its own position.
         */
        private ImageView iv_delete;

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused, but the child views are looked up again on every bind.
            if (convertView == null) {
                convertView = ViewGroup.inflate(activity, MResource.getIdByName(activity,
                        "layout", "wancms_pw_list_item"), null);
            }
            TextView tv_name = convertView.findViewById(MResource.getIdByName(activity,
                    "id", "tv_username"));
            iv_delete = convertView.findViewById(MResource.getIdByName(activity, "id",
                    "ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted account is the one in the box (compared after trimming), both
                    // fields are cleared first.
                    if (et_username.getText().toString().trim().equals(userLoginInfos.get(position).phone)) {
                        setUsername("", "");
                    }
                    // The stored record is deleted by phone and then the row is removed from the
                    // list at the same position, keeping the two in step.
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userLoginInfos.get(position).phone);
                    userLoginInfos.remove(position);
                    // An empty list closes the popup so no blank dropdown stays open.
                    if (userLoginInfos.size() == 0) {
                        pw_select_user.dismiss();
                    }
                    if (pw_adapter != null)
                        pw_adapter.notifyDataSetChanged();
                }
            });
            tv_name.setText(userLoginInfos.get(position).phone);
            return convertView;
        }
    }

    public void hideKeyboard(EditText v) {//收回虚拟键盘
        // Uses the field's own window token; a null service leaves the keyboard as is.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void setFocus() {
        // Called last in the constructor, after prefill, so the cursor lands after any restored
        // name.
        et_username.requestFocus();
        et_username.setSelection(et_username.getText().length());
    }

    public void setUsername(String username, String password) {
        Log.e("ggmmhh", username);
        // setText triggers the username TextWatcher, so the clear button tracks the new value.
        et_username.setText(username);
        et_password.setText(password);
    }
}
