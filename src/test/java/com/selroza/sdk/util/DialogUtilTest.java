/*
 * Calls DialogUtil.popLoginAgreementView twice on a bare activity, answering a different button
 * each time. It checks that the prompt is showing without any show call, that each button has its
 * expected label, and that a click closes the dialog. The answers list records callbacks in order,
 * so "cancel" then "ok" proves each click fired exactly one callback, to the right method.
 */
package com.selroza.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent prompt before login, on CommonDialog, which shows itself (no caller calls show).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void consentPromptShowsItselfAndReportsEachAnswerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        DialogUtil.ICallBack callBack = new DialogUtil.ICallBack() {
            @Override
            public void onOkClick() {
                answers.add("ok");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // Cancel first, then confirm, with a fresh prompt popped each round.
        for (String button : new String[]{"tv_cancel", "tv_confirm"}) {
            DialogUtil.popLoginAgreementView(activity, callBack);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView view = dialog.findViewById(MResource.getIdByName(activity, "id", button));
            assertEquals(button.equals("tv_confirm") ? "同意" : "不同意", view.getText().toString());
            view.performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("cancel", "ok"), answers);
    }
}
