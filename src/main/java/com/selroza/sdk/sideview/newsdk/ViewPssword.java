/*
 * Provides a change-password screen hosted in ViewHome. The submit button checks the three fields
 * in order, then disables itself and calls sumbit. sumbit sends the old and new passwords on a
 * background thread while WindowHomePageNew shows its loading state. When the result code is "1"
 * the screen removes itself; otherwise it shows the server message or a default text. A forget
 * link stacks a ViewForget screen whose callback removes that screen again.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

public class ViewPssword implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    public LinearLayout containerView;

    private EditText old_password, new_password, new_password2;
    private TextView sumbit, forget;

    /**
     * containerView must be inflated before the title bar is set up and before init looks up the
     * fields inside it.
     */
    ViewPssword(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "view_password"), null);
        AppUtil.initTitleDark(mContext, containerView, "修改密码", this);
        init();
    }

    public static ViewPssword getInstance(Context context) {
        return new ViewPssword(context);
    }


    private void init() {
        old_password = containerView.findViewById(MResource.getIdByName(mContext, "id", "old_password"));
        new_password = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password"));
        new_password2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password2"));

        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        forget = containerView.findViewById(MResource.getIdByName(mContext, "id", "forget"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure with its own toast: empty
                // old password, empty new password, empty confirmation, then mismatch. Example:
                // old "a", new "b" and confirm "c" pass the first three checks and fail only the
                // mismatch.
                if (old_password.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new_password.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new_password2.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!new_password.getText().toString().equals(new_password2.getText().toString())) {
                    Toast.makeText(mContext, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until onPostExecute re-enables it, so repeated taps
                // cannot start a second request while one is pending.
                sumbit.setClickable(false);
                sumbit();
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHome.instance.addView(ViewForget.getInstance(mContext).setCallBack(new ViewForget.CallBack() {
                    @Override
                    public void back(View containerView) {
                        ViewHome.instance.removeView(containerView);
                    }
                }).containerView);
            }
        });
    }

    private void sumbit() {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // The field text is read when the background task runs, and the confirmation field
                // is not sent, since it was only checked locally.
                return GetDataImpl.getInstance(mContext).changepassword(old_password.getText().toString(), new_password.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // The loading state is hidden and the button re-enabled for every outcome,
                // including a null result, which otherwise shows no toast.
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                sumbit.setClickable(true);
                if (result != null) {
                    // Only code "1" counts as success; any other code shows getB, or the default
                    // failure text when getB is null.
                    if (result.getA().equals("1")) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        ViewHome.instance.removeView(containerView);
                    } else {
                        Toast.makeText(mContext, result.getB() != null ? result.getB() : "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        // Back removes this screen from ViewHome directly and does not use a callback.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
    }
}
