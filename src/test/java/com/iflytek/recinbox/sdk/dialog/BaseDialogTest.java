/*
 * Drives one BaseDialog through three showings on a Robolectric activity: the four-text show with
 * a tips line, the three-text show, and the single-button show. It checks the field texts and that
 * each button, or the back key, dismisses the dialog. The listener records "confirm" or "cancel"
 * into one shared list, so the last assertion checks both the number and the order of callbacks
 * across all three showings.
 */
package com.iflytek.recinbox.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buttons and the back key reach the host's listener, and the dialog closes after each. */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void confirmCancelAndBackKey() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        BaseDialog dialog = new BaseDialog(home, new BaseDialog.IDialogListener() {
            public void onDialogConfirm() {
                calls.add("confirm");
            }

            public void onDialogCancel() {
                calls.add("cancel");
            }
        });
        dialog.setTitle("标题");
        dialog.show("内容", "提示", "取消", "确定");
        assertTrue(dialog.isShowing());
        assertEquals("标题", dialog.mTitle.getText().toString());
        assertEquals("内容", dialog.mContent.getText().toString());
        assertEquals("提示", dialog.mContentTips.getText().toString());
        assertEquals("取消", dialog.mBtnLeft.getText().toString());
        // In this layout the right button confirms: it adds "confirm" and closes the dialog.
        dialog.mBtnRight.performClick();
        assertFalse(dialog.isShowing());

        dialog.show("再问", "取消", "确定");
        // The left button gives the first "cancel" and also closes the dialog.
        dialog.mBtnLeft.performClick();
        assertFalse(dialog.isShowing());

        dialog.show("只确认", "好");
        // With a single button text the left button is hidden, and the text goes on the right
        // button.
        assertEquals(View.GONE, dialog.mBtnLeft.getVisibility());
        assertEquals("好", dialog.mBtnRight.getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.mDialog.dispatchKeyEvent(back);
        // The back key leaves the dialog open until setCancelable(true); after that it closes it
        // and reports the second "cancel".
        assertTrue(dialog.isShowing());
        dialog.setCancelable(true);
        dialog.mDialog.dispatchKeyEvent(back);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("confirm", "cancel", "cancel"), calls);
    }
}
