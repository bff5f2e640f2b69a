/*
 * Builds a Toast whose default view is replaced by a rounded, colored box that holds centered text
 * of at most two lines, shown horizontally centered at a vertical offset. Sizes are given in dp
 * and converted to pixels with the screen density, so the toast keeps its proportions across
 * screens.
 */
package com.iflytek.recinbox.sdk.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 自定义Toast，水平居中，纵向偏移160dp
     * @param ctx
     * @param text
     * @param duration
     * @return
     */
    public static Toast makeText(Context ctx, String text, int duration) {
        // The default offset is 160 dp converted to pixels, for example 320 px on a screen of
        // density 2.0.
        return makeText(ctx,text,duration,dp2px(ctx, 160));
    }

    @SuppressLint({"ShowToast", "InflateParams"})
    public static Toast makeText(Context ctx, String text, int duration, int offsetY) {
        // The platform toast supplies the duration and the display; its own view is replaced by
        // setView below.
        Toast toast = Toast.makeText(ctx, text, duration);
        LinearLayout view = new LinearLayout(ctx);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        GradientDrawable gd=new GradientDrawable();
        gd.setColor(Color.parseColor("#991f2134"));
        gd.setCornerRadius(dp2px(ctx, 4));
        view.setBackgroundDrawable(gd);

        TextView title = new TextView(view.getContext());
        title.setText(text);
        title.setMaxLines(2);
        title.setGravity(Gravity.CENTER);
        title.setMinHeight(dp2px(ctx, 43));
        title.setTextColor(Color.parseColor("#ffffffff"));
        title.setPadding(dp2px(ctx, 15), 0, dp2px(ctx, 15), 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(title, tlp);

        toast.setView(view);
        // offsetY is applied as given, in pixels, so callers of this overload convert dp
        // themselves.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0 , offsetY);
        return toast;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    private static int dp2px(Context ctx, int dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // plus 0.5 is 23.0, which casts to 23.
        return (int) (dpValue * scale + 0.5f);
    }
}
