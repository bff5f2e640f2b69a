/*
 * Shows a network-error tip with a retry button by inflating a layout into this LinearLayout, and
 * passes retry clicks on to a listener the caller sets. The layout and the retry button id are
 * looked up by name through ResUtils at runtime, not through generated resource constants. Each of
 * the three constructors stores the context before calling initView, because initView needs it for
 * the inflater and the lookups.
 */
package com.iflytek.recinbox.sdk.h5helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.recinbox.sdk.res.ResUtils;

/**
 * 网络异常时的提示控件，带重试按钮
 */
public class NetErrorView extends LinearLayout{

    private final String TAG = "NetErrorView";

    /**
     * Assigned before initView runs in every constructor; initView reads it, so that order must
     * stay.
     */
    private Context mContext;

    private View.OnClickListener mListener;

    @SuppressLint("NewApi")
    public NetErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public NetErrorView(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    /**
     * Can be called any time after construction, because the click handler reads mListener only
     * when a click happens; passing null makes retry clicks do nothing.
     */
    public void setListener(OnClickListener l){
        mListener = l;
    }

    private void initView(){
        // 填充
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layout = ResUtils.getResId(mContext, "layout", "recinbox_sdk_net_error_tips");
        // With attachToRoot true the inflated views become children of this view and the call
        // returns this root, so findViewById below searches the inflated tree.
        View view = inflate.inflate(layout, this, true);

        int idRetry = ResUtils.getResId(mContext, "id", "recinbox_sdk_net_error_retry");
        final TextView retryBtn = (TextView) view.findViewById(idRetry);
        retryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != mListener){
                    // Passes retryBtn, which is the same view the click arrived on.
                    mListener.onClick(retryBtn);
                }
            }
        });
    }

}
