/*
 * Builds a two-part dialog entirely in code: a body with an optional title, an optional spinner, a
 * message and an optional tips line, then a button row with one or two text buttons. The
 * constructor builds the view tree, creates and shows an AlertDialog at once, and installs the
 * tree as its window content. The show overloads then fill in the text, choose one or two buttons,
 * and show the dialog again if it was dismissed. Button clicks and the back key call the listener
 * first and then dismiss the dialog. The back key only does this when isCancelable allows it.
 */
package com.iflytek.recinbox.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.recinbox.sdk.log.DebugLog;

/**
 * 该类封装了简单Dialog，给予默认的样式：包含一个标题，内容，两个按钮
 * 只显示其中的部分内容。可以显示一个按钮或两个按钮
 */

public class BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener{
	/**
	 * Created and shown inside the constructor, so every other method can assume it is non-null.
	 */
	protected AlertDialog mDialog;
	/**
	 * Never null after construction: a null argument is replaced by the no-op listener.
	 */
	protected IDialogListener mListener;

	protected TextView mTitle, mContent, mBtnLeft, mBtnRight, mContentTips;
	protected View mTitleSpace;
	protected ProgressBar mRoundProgress;
	
	protected LinearLayout outLayout;
	
	protected ImageView mLeftLine, mLeftLineClick;
	
	/**
	 * Read by onKey on each back press, so setCancelable changes both the platform flag and this
	 * dialog's own back-key handling.
	 */
	protected boolean isCancelable = false;

	public BaseDialog(Activity home, IDialogListener l){	
		this.mListener = l;
		if(null == mListener){
			// mEmptyListener is declared below, but field initializers run before the constructor
			// body, so it is already set here.
			mListener = this.mEmptyListener;
		}
		this.outLayout =  new LinearLayout(home);
		outLayout.setOrientation(LinearLayout.VERTICAL);
		outLayout.setBackgroundDrawable(getBackground(home));
		LinearLayout.LayoutParams outlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		outlp.gravity=Gravity.CENTER;
		// Applied on both sides of the card. The window itself is narrowed by twice this amount
		// further down.
		int omargin = dp2px(home, 30);
		outlp.leftMargin = omargin;
		outlp.rightMargin = omargin;
		outLayout.setLayoutParams(outlp);
		//第一部分布局
		LinearLayout bodyLayout = new LinearLayout(outLayout.getContext());
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the body whatever height the button row leaves over.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		bodyLayout.setLayoutParams(lp);
		bodyLayout.setGravity(Gravity.CENTER);
		{
			//标题区
			mTitle = new TextView(bodyLayout.getContext());
			mTitle.setVisibility(View.GONE);
			mTitle.setTextColor(Color.parseColor("#626262"));
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margin = dp2px(home, 10);
			titleLp.setMargins(margin, margin, margin, margin);
			mTitle.setLayoutParams(titleLp);
			bodyLayout.addView(mTitle);
			
			//分割区
			mTitleSpace = new View(bodyLayout.getContext());
			// Keeps a 15dp top gap while there is no title; setTitle switches between this spacer
			// and the title.
			LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(home, 15));
			bodyLayout.addView(mTitleSpace, spaceLp);
			
			//内容区域(包含加载框和内容)
			ScrollView scroll = new ScrollView(bodyLayout.getContext());
			LinearLayout.LayoutParams  scrollLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bodyLayout.addView(scroll, scrollLp);
			{
				LinearLayout scrollLayout = new LinearLayout(scroll.getContext());
				scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				sLp.topMargin = dp2px(home, 10); sLp.bottomMargin = dp2px(home, 20);
				scrollLayout.setLayoutParams(sLp);
				int padding = dp2px(home, 30);
				scrollLayout.setPadding(padding, 0, padding, 0);
				scrollLayout.setGravity(Gravity.CENTER);
				scroll.addView(scrollLayout);
				
				//进度条区域
				mRoundProgress = new ProgressBar(scrollLayout.getContext());
				mRoundProgress.setVisibility(View.GONE);
				mRoundProgress.setIndeterminate(true);
				// The spinner is a fixed 18dp square beside the text, hidden until
				// showRoundProgress.
				int wh = dp2px(home , 18);
				LinearLayout.LayoutParams sRLp = new LinearLayout.LayoutParams(wh, wh);
				sRLp.rightMargin = dp2px(home, 5);
				scrollLayout.addView(mRoundProgress, sRLp);
				
				//内容区域
				LinearLayout textLayout = new LinearLayout(scrollLayout.getContext());
				textLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams siLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLayout.setLayoutParams(siLp);
				scrollLayout.addView(textLayout);
				{
					mContent = new TextView(textLayout.getContext());
					mContent.setTextColor(Color.parseColor("#626262"));
					mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
					mContent.setPadding(0, 0, 0, dp2px(home, 15));
					// Turns web addresses in the message into clickable links.
					mContent.setAutoLinkMask(Linkify.WEB_URLS);
					LinearLayout.LayoutParams mCLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textLayout.addView(mContent,mCLp);
					
					mContentTips = new TextView(textLayout.getContext());
					mContentTips.setTextColor(Color.parseColor("#717171"));
					mContentTips.setTextSize(TypedValue.COMPLEX_UNIT_SP , 12);
					mContentTips.setAutoLinkMask(Linkify.WEB_URLS);
					mContentTips.setVisibility(View.GONE);
					LinearLayout.LayoutParams mCsLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mCsLp.topMargin = dp2px(home, 16);
					textLayout.addView(mContentTips,mCsLp);
				}
			}
		}
		outLayout.addView(bodyLayout);
		
		//分割线如下分割线
		ImageView lineImage = new ImageView(outLayout.getContext());
		lineImage.setBackgroundColor(Color.parseColor("#e1e0e0"));
		// A 1 pixel divider, not scaled by density, between the body and the buttons.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineImage.setLayoutParams(lineLp);
		outLayout.addView(lineImage);
		
		//第二部分布局
		LinearLayout buttonLayout = new LinearLayout(outLayout.getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams seclp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(home, 50));
		seclp.gravity = Gravity.BOTTOM;
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(seclp);
		outLayout.addView(buttonLayout);
		{
			mBtnLeft = new TextView(buttonLayout.getContext());
			mBtnLeft.setTextColor(Color.parseColor("#717171"));
			mBtnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
			mBtnLeft.setVisibility(View.GONE);
			mBtnLeft.setGravity(Gravity.CENTER);
			mBtnLeft.setBackgroundDrawable(getLeftSelector(home));
			LinearLayout.LayoutParams lblp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(home, 50));
			lblp.weight = 1;
			buttonLayout.addView(mBtnLeft, lblp);
			
			// Short 16dp divider shown between the two buttons when they are at rest.
			mLeftLine = new ImageView(buttonLayout.getContext());
			mLeftLine.setVisibility(View.GONE);
			mLeftLine.setBackgroundColor(Color.parseColor("#e1e0e0"));
			LinearLayout.LayoutParams llineLp = new LinearLayout.LayoutParams(1, dp2px(home,16));
			buttonLayout.addView(mLeftLine, llineLp);
			
			// Full-height divider that the touch listener swaps in for the short one while a
			// button is pressed.
			mLeftLineClick = new ImageView(buttonLayout.getContext());
			mLeftLineClick.setVisibility(View.GONE);
			mLeftLineClick.setBackgroundColor(Color.parseColor("#e1e0e0"));
			LinearLayout.LayoutParams lclineLp = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			buttonLayout.addView(mLeftLineClick, lclineLp);
			
			mBtnRight = new TextView(buttonLayout.getContext());
			mBtnRight.setTextColor(Color.parseColor("#717171"));
			mBtnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
			mBtnRight.setVisibility(View.GONE);
			mBtnRight.setGravity(Gravity.CENTER);
			mBtnRight.setBackgroundDrawable(getRightSelector(home));
			LinearLayout.LayoutParams rblp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(home, 50));
			rblp.weight = 1;
			buttonLayout.addView(mBtnRight, rblp);
		}

		/* 创建对话框 */
		mDialog = new AlertDialog.Builder(home).create();
		// show() must come before setContentView, because AlertDialog installs its own layout when
		// it is first shown, and that layout would replace content set earlier.
		mDialog.show();
		Window window = mDialog.getWindow();
        	//设置窗体宽度
		DisplayMetrics metrix = home.getResources().getDisplayMetrics();
        	// Leaves 30dp on each side. For example, at density 2 on a 1080px screen: 1080 - 120 =
        	// 960px wide.
        	window.setLayout(metrix.widthPixels-dp2px(home, 60),LayoutParams.WRAP_CONTENT);
		window.setContentView(outLayout);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		// Applies the default of false, so the back key is ignored until setCancelable(true) is
		// called.
		mDialog.setCancelable(isCancelable);
		mDialog.setOnKeyListener(this);
		
		mBtnLeft.setOnTouchListener(this.mBtnTouchListener);
		mBtnRight.setOnTouchListener(this.mBtnTouchListener);
	}
	
	/**
	 * No-op callbacks, so onClick and onKey never need a null check.
	 */
	private IDialogListener mEmptyListener = new IDialogListener(){
		public void onDialogConfirm() {
			//do nothing
		}
		public void onDialogCancel() {
			//do nothing	
		}
	};

	/**
	 * 当点dialog时，离开dialog是 否消失，默认 为 false
	 * @param flag
	 */
	public void setCancelable(boolean flag){
		// Both the field and the AlertDialog must be updated; onKey uses the field, and the
		// platform uses its own copy.
		this.isCancelable = flag;	
		this.mDialog.setCancelable(this.isCancelable);
	}
	
	public void showRoundProgress(){
		this.mRoundProgress.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title){
		// A null title hides the title view and shows the spacer instead, so the top gap stays.
		if(null == title){
			this.mTitle.setVisibility(View.GONE);
			this.mTitleSpace.setVisibility(View.VISIBLE);
			return ;	
		}
		this.mTitle.setVisibility(View.VISIBLE);
		this.mTitle.setText(title);
		this.mTitleSpace.setVisibility(View.GONE);
	}

	/**
	 * 	只显示确认按钮
	 * @param content
	 * @param comfirmBtn
	 */
	public void show(String content, String comfirmBtn){
		// Passes null as the cancel label, which hides the left button and its divider.
		this.show(content, null, comfirmBtn);	
	}
	
	/**
	 * 取消按钮为null，不显示
	 * @param content
	 * @param cancelBtn
	 * @param comfirmBtn
	 */
	public void show(String content, String cancelBtn, String comfirmBtn){
		// The confirm button is always shown, on the right. The cancel button is optional and goes
		// on the left.
		this.mBtnRight.setVisibility(View.VISIBLE);
		this.mBtnRight.setText(comfirmBtn);
		if(null!=cancelBtn){
			this.mBtnLeft.setVisibility(View.VISIBLE);
			this.mBtnLeft.setText(cancelBtn);
		
			//显示出左边切换标线
			this.mLeftLine.setVisibility(View.VISIBLE);
		}else{
			this.mBtnLeft.setVisibility(View.GONE);
			this.mLeftLine.setVisibility(View.GONE);
		}
		// Each call resets the tips view to hidden, so tips from an earlier call do not carry
		// over.
		this.mContent.setText(content);
		this.mContentTips.setVisibility(View.GONE);
		// Exceptions thrown while showing are logged through DebugLog and not passed to the
		// caller.
		try{
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}catch(Exception e){
			DebugLog.d("BaseDialog", "", e);
		}
	}
	
	public void dismiss(){
		// The check makes repeated dismiss calls harmless, for example a callback dismissing
		// before onClick does.
		if(this.mDialog.isShowing()){
			this.mDialog.dismiss();
		}
	}

	public boolean isShowing(){
		return this.mDialog.isShowing();
	}

	public interface IDialogListener{
		/**
		 * 当点击确认按钮时的回调，回调后dialog会自动消失
		 */
		public void onDialogConfirm();

		/**
		 * 点击取消按钮，或者当isCancelable=true时按返回键的回调，回调后dialog会自动消失
		 */
		public void onDialogCancel();
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it still sees the dialog as showing.
		if (v == mBtnRight) {
			this.mListener.onDialogConfirm();
			this.dismiss();
		}
		if (v == mBtnLeft) {
			this.mListener.onDialogCancel();
			this.dismiss();
		}
	}
	
	/**
	 * isCancelable为true时，按返回键则dialog消失
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // Only the first back event counts; held-key repeats fall through. Returning false leaves
	    // the event to the dialog's default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	    	// When not cancelable this returns false, and since the AlertDialog was also made
	    	// non-cancelable, the back press has no effect.
	    	if(!this.isCancelable){
	    		return false;
	    	}
	    	this.mListener.onDialogCancel();
	    	this.dismiss();
	        return true;
	    }else {
	        return false;
	    }
	}
	
	private View.OnTouchListener mBtnTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// Only in two-button mode, because only then is a divider visible to swap.
			if(mBtnLeft.getVisibility() == View.VISIBLE){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		mLeftLine.setVisibility(View.GONE);
            		mLeftLineClick.setVisibility(View.VISIBLE);
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	mLeftLine.setVisibility(View.VISIBLE);
	            	mLeftLineClick.setVisibility(View.GONE);
	            }
			}
            // Returning false does not consume the touch, so the button's pressed state and
            // onClick still happen.
            return false;
        }
	};
	
	public void show(String content, String tips, String cancelBtn,String comfirmBtn){
		// The other show overloads hide the tips view, so it is shown after them.
		this.show(content, cancelBtn, comfirmBtn);
		this.mContentTips.setVisibility(View.VISIBLE);
		this.mContentTips.setText(tips);
	}
	
	
	private int dp2px(Context ctx, int dpValue){
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5dp at density
		// 1.5 gives 7.5 + 0.5 = 8px, and 30dp gives 45px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	private StateListDrawable getLeftSelector(Context ctx){
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable gd = new GradientDrawable();
		// A translucent black overlay that darkens the button while it is pressed or focused.
		gd.setColor(Color.parseColor("#1A000000"));
		// The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. Only the bottom-left is rounded, to match the card's 5dp corner.
		gd.setCornerRadii(new float[]{
				0,0,0,0,
				0,0,dp2px(ctx, 5),dp2px(ctx, 5)});
		gd.setStroke(1, Color.TRANSPARENT);
		
		drawable.addState(new int[]{android.R.attr.state_pressed}, gd);
		drawable.addState(new int[]{android.R.attr.state_focused}, gd);
		// The empty state set matches any state, and StateListDrawable uses the first match, so
		// this default must be added last.
		drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		
		return drawable;
	}
	private StateListDrawable getRightSelector(Context ctx){
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#1A000000"));
		gd.setCornerRadii(new float[]{
				0,0,0,0,
				dp2px(ctx, 5),dp2px(ctx, 5),0,0});
		gd.setStroke(1, Color.TRANSPARENT);
		
		drawable.addState(new int[]{android.R.attr.state_pressed}, gd);
		drawable.addState(new int[]{android.R.attr.state_focused}, gd);
		drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		
		return drawable;
	}
	
	private Drawable getBackground(Context ctx){
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#FCFCFC"));
		// The 5dp card radius matches the button selectors' corners, so a pressed button's overlay
		// stays inside the card.
		gd.setCornerRadius(this.dp2px(ctx, 5));
		// The stroke uses the fill colour, so it adds a 1px edge without a visible border.
		gd.setStroke(1, Color.parseColor("#FCFCFC"));
		return gd ;
	}
}
