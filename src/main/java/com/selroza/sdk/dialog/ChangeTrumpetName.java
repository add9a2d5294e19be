/*
 * Reuses the add-sub-account dialog, changing only its title and its confirm step. Instead of
 * passing the nickname straight to the callback, it sends a rename of subUsername to the server on
 * an AsyncTask. The callback runs and the dialog closes only when the reply code is "1".
 */
package com.selroza.sdk.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowTrumpet;
import com.selroza.sdk.util.GetDataImpl;

/**
 * Renames a sub-account on the SDK server; on success the callback gets the new nickname.
 */
public class ChangeTrumpetName extends TrumpetAddDialog {
    private final String subUsername;

    public ChangeTrumpetName(Context context, WindowTrumpet.sendMessage callback, String subUsername) {
        super(context, callback);
        this.subUsername = subUsername;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is set only after super.onCreate has looked the view up, so the order of these two
        // lines matters.
        title.setText("修改小号昵称");
    }

    @Override
    protected void confirm(final String nickname) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // This runs off the main thread; onPostExecute then goes back to the main thread
                // to touch the UI.
                return GetDataImpl.getInstance(getContext()).updateTrumpetName(subUsername, nickname);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // On failure the dialog stays open and shows the server's message, or a fixed text
                // when the server sends none, so the user can try again.
                if ("1".equals(result.datas.getCode())) {
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    callback.send(nickname);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), result.datas.getMsg() == null ? "修改失败" : result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
