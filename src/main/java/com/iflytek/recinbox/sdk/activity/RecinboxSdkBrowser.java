/*
 * Shows the SDK's H5 pages in a WebView under a title bar built in code. Each launching or
 * re-delivered intent goes through processIntent, which reads the view key and rebuilds the whole
 * layout. It then resets the stored page URLs if the app version changed, creates a fresh
 * H5WebviewHelper, and starts the flow chosen by the key: list, order, order id, or login
 * otherwise. The helper drives the title bar back through the IWebViewListener callbacks (title,
 * colour, right button, mask, toast), and account results are forwarded to it. Both the back key
 * and the back button defer to the helper's onBackPress.
 */
package com.iflytek.recinbox.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.IWebViewListener;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.h5helper.H5WebviewHelper;
import com.iflytek.recinbox.sdk.h5helper.NetErrorView;
import com.iflytek.recinbox.sdk.h5helper.RecordInfo;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.res.ResUtils;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.toast.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that one instance can be passed to H5WebviewHelper as the
 * context and as both listeners.
 */
public class RecinboxSdkBrowser extends Activity implements IAccountListener ,IWebViewListener{

	private static final String TAG = "RecinboxSdkBrowser";
	/**
	 * Intent extra holding one of the TYPE_ constants, compared ignoring case; a missing or
	 * unknown value falls through to the login page.
	 */
	public final static String VIEW_KEY = "RecinboxSdkBrowser_view_key";
	public static final String TYPE_ORDER_ID = "order_id";//上传页
	public static final String TYPE_LOGIN = "login";//登录页
	public static final String TYPE_ORDER_LIST = "order_list";//列表页
	public static final String TYPE_ORDER = "order";//录音成功页
	/**
	 * Extra holding record-info JSON for TYPE_ORDER, or an order id or a JSON object for
	 * TYPE_ORDER_ID.
	 */
	public static final String VIEW_DATA = "data";
	/**
	 * Button codes stored as rightBtn's tag by onSetButtonState and read back by its click
	 * listener; DONE_BTN shows the button, but a click on it triggers nothing.
	 */
	public static final String LOGIN_BTN="1";
	public static final String DONE_BTN="2";
	public static final String SEND_BTN="3";
	public static final String NO_BTN="0";
	private LinearLayout outLLayout;
	private RelativeLayout titleRLayout;
	private ImageButton backBtn;
	private Button rightBtn;
	private TextView titleTxt;
	private WebView mWebView;
	private NetErrorView errorView;
	private H5WebviewHelper mH5WebviewHelper;
	private String mH5Type="";
	private ImageView mbackImageView;
	private ImageView mImRightBtn;
	private TextView mLogoutTxt;
	private ProgressBar progressbar;
	private View mMaskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		processIntent(intent);
	}

	/**
	 * Every call rebuilds the views and the helper from scratch, so a new intent fully replaces
	 * the previous page and WebView.
	 */
	private void processIntent(Intent intent){
		mH5Type = intent.getStringExtra(RecinboxSdkBrowser.VIEW_KEY);
		initContentView("");
		isNewVersion();
		if(TYPE_ORDER_LIST.equalsIgnoreCase(mH5Type)){
			mH5WebviewHelper=new H5WebviewHelper(this, mWebView,this,this);
			mH5WebviewHelper.setErrorView(errorView);
			// A non-empty saved upload state takes priority: the saved record info is restored
			// instead of starting clean.
			if(!"".equalsIgnoreCase(mH5WebviewHelper.getBackUploadState())){
				String backURecordinfo=mH5WebviewHelper.getBackUploadRecordInfo();
				mH5WebviewHelper.setUploadRecordInfo(backURecordinfo);
			}
			mH5WebviewHelper.onListStart();
		}else if(TYPE_ORDER.equalsIgnoreCase(mH5Type)){
			String recordinfo=intent.getStringExtra(RecinboxSdkBrowser.VIEW_DATA);
			mH5WebviewHelper=new H5WebviewHelper(this, mWebView,this,this);
			mH5WebviewHelper.setErrorView(errorView);
			// Here the saved record info wins over the intent's data for the upload info, but
			// onActivityStart still receives the intent's recordinfo.
			if(!"".equalsIgnoreCase(mH5WebviewHelper.getBackUploadState())){
				String backURecordinfo=mH5WebviewHelper.getBackUploadRecordInfo();
				mH5WebviewHelper.setUploadRecordInfo(backURecordinfo);
			}else{
				mH5WebviewHelper.setUploadRecordInfo(recordinfo);
			}
			mH5WebviewHelper.onActivityStart(recordinfo);
		}else if(TYPE_ORDER_ID.equalsIgnoreCase(mH5Type)){
			String orderid=intent.getStringExtra(RecinboxSdkBrowser.VIEW_DATA);
			mH5WebviewHelper=new H5WebviewHelper(this, mWebView,this,this);
			mH5WebviewHelper.setErrorView(errorView);
			String recordinfo="";
			String loginparams="";
			// Example: data {"orderid":"123",...} parses, so recordinfo keeps the whole JSON,
			// orderid becomes "123" and loginparams is "to=submit". Plain "123" fails to parse, so
			// a record JSON with empty fields and that orderid is built, and loginparams stays
			// empty. JSON without an orderid key leaves orderid as the whole string.
			try {
				JSONObject jObject=new JSONObject(orderid);
				recordinfo=orderid;
				if(jObject.has("orderid")){
					orderid=jObject.getString("orderid");
				}
				loginparams="to=submit";
			} catch (JSONException e) {
				DebugLog.d(TAG, "",e);
				recordinfo="{\"filePath\":\"\",\"duration\":\"\",\"title\":\"\",\"orderid\":\""+orderid+"\"" +","+"\"desc\":"+"\"\""+"}";
				loginparams="";
			}
			DebugLog.d("orderid11", orderid);
			if(!"".equalsIgnoreCase(mH5WebviewHelper.getBackUploadState())){
				String backURecordinfo=mH5WebviewHelper.getBackUploadRecordInfo();
				mH5WebviewHelper.setUploadRecordInfo(backURecordinfo);
			}else{
				mH5WebviewHelper.setUploadRecordInfo(recordinfo);
			}
			DebugLog.d("notification orderid 000", orderid);
			mH5WebviewHelper.onNotificationActivityStart(recordinfo, orderid,loginparams);
			
		}else{
			// The login fallback never restores saved upload info and passes empty parameters.
			mH5WebviewHelper=new H5WebviewHelper(this, mWebView,this,this);
			mH5WebviewHelper.setErrorView(errorView);
			mH5WebviewHelper.onLoginStart("","");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}


	/**
	 * Builds a vertical LinearLayout of a 50dp title bar, the WebView and the error view, then
	 * sets it as the content. The only call here passes an empty title; onSetTitle fills it in
	 * later.
	 */
	@SuppressLint("NewApi")
	private void initContentView(String title) {
		//  导航上的按钮
		titleRLayout = new RelativeLayout(this);
		titleRLayout.setBackgroundColor(Color.parseColor("#282c34"));
		ViewGroup.LayoutParams titleLP = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				dp2px(50));
		// When IS_SHOW_HEAD is "1", the bar is GONE and takes no space.
		if("1".equals(BliUrlConstant.IS_SHOW_HEAD)){
			titleRLayout.setVisibility(View.GONE);
		}
		//返回按钮左侧的小箭头
		mbackImageView=new ImageView(titleRLayout.getContext());
		mbackImageView.setPadding(dp2px(18), 0, 0, 0);
		mbackImageView.setImageResource(ResUtils.getResId(this, "drawable", "ic_recinbox_sdk_back"));
		RelativeLayout.LayoutParams backIlp=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backIlp.addRule(RelativeLayout.CENTER_VERTICAL);
		mbackImageView.setLayoutParams(backIlp);
		titleRLayout.addView(mbackImageView);
		//返回按钮
		backBtn = new ImageButton(titleRLayout.getContext());
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			backBtn.setBackground(getSelector());
		} else {
			backBtn.setBackgroundDrawable(getSelector());
		}
		RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(dp2px(50),
				ViewGroup.LayoutParams.MATCH_PARENT);
		backlp.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtn.setLayoutParams(backlp);
		titleRLayout.addView(backBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(null!=mH5WebviewHelper){
					mH5WebviewHelper.onBackPress();
				}
			}
		});
		//导航
		titleTxt = new TextView(titleRLayout.getContext());
		titleTxt.setText(title);
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTxt.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlelp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTxt.setLayoutParams(titlelp);
		titleRLayout.addView(titleTxt, titlelp);
		//添加右侧按钮
		mImRightBtn=new ImageView(titleRLayout.getContext());
		mImRightBtn.setBackgroundResource(ResUtils.getResId(this, "drawable", "ic_recinbox_sdk_acount"));
		mImRightBtn.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rightlp = new RelativeLayout.LayoutParams(
				dp2px(27),
				dp2px(27));
		rightlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rightlp.rightMargin=dp2px(12);
		titleRLayout.addView(mImRightBtn, rightlp);
		
		mLogoutTxt=new TextView(titleRLayout.getContext());
		mLogoutTxt.setText("登出");
		mLogoutTxt.setTextColor(Color.WHITE);
		mLogoutTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mLogoutTxt.setVisibility(View.GONE);
		RelativeLayout.LayoutParams logoutlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		logoutlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoutlp.addRule(RelativeLayout.CENTER_VERTICAL);
		logoutlp.rightMargin=dp2px(13);
		titleRLayout.addView(mLogoutTxt, logoutlp);

		rightBtn = new Button(titleRLayout.getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rightBtn.setBackground(getSelector());
		} else {
			rightBtn.setBackgroundDrawable(getSelector());
		}
		rightBtn.setVisibility(View.GONE);
		RelativeLayout.LayoutParams loginlp = new RelativeLayout.LayoutParams(dp2px(50),
				ViewGroup.LayoutParams.MATCH_PARENT);
		loginlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		loginlp.addRule(RelativeLayout.CENTER_VERTICAL);
		titleRLayout.addView(rightBtn, loginlp);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is null until onSetButtonState runs, so an early click matches neither
				// branch.
				String type=(String)v.getTag();
				if(LOGIN_BTN.equals(type)){//显示的图标为登陆
					mH5WebviewHelper.onLoginBtnClick();
				}else if(SEND_BTN.equals(type)){//显示的图标为发送
					mH5WebviewHelper.sendText();
				}
			}
		});
		// 遮罩，显示时盖住导航并接收点击
		mMaskView = new View(titleRLayout.getContext());
		mMaskView.setBackgroundColor(Color.parseColor("#99000000"));
		mMaskView.setClickable(true);
		mMaskView.setVisibility(View.GONE);
		titleRLayout.addView(mMaskView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 添加WebView，先释放上一个intent建的WebView
		if (null != mWebView) {
			mWebView.destroy();
		}
		mWebView = new WebView(this);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 取消垂直滚动条
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setWebViewClient(new OrderWebViewClient());
		mWebView.setWebChromeClient(new OrderWebChromeClient());
		//长按事件监听
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings settings = mWebView.getSettings();
		// Pages need JavaScript and DOM storage; LOAD_NO_CACHE makes every load go to the network.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		// The 2dp bar is a child of the WebView, so it draws over the top of the page instead of
		// taking layout space.
		progressbar= new ProgressBar(mWebView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams pgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(2));
		progressbar.setLayoutParams(pgLp);
		progressbar.setProgressDrawable(getResources().getDrawable(ResUtils.getResId(this, "drawable", "recinbox_sdk_webview_progress")));
		mWebView.addView(progressbar);
		// 添加根布局
		outLLayout = new LinearLayout(this);
		outLLayout.setOrientation(LinearLayout.VERTICAL);
		outLLayout.addView(titleRLayout, titleLP);
		outLLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//添加网络异常提示页面
		errorView=new NetErrorView(this);
		errorView.setVisibility(View.GONE);
		// Retry asks the helper to reload the URL saved by setRefreshUrl in onReceivedError.
		errorView.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mH5WebviewHelper.refreshUrl();
			}
		});
		outLLayout.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup.LayoutParams outLP = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(outLLayout, outLP);
	}

	/**
	 * Rounds to the nearest pixel: at density 3.0, 50dp gives 150.5, which truncates to 150; at
	 * 2.625, 27dp gives 71.375, which becomes 71.
	 */
	private int dp2px(int dpValue) {
		float scale = getWindow().getDecorView().getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A StateListDrawable uses the first matching state set, so the empty set, which matches
	 * anything, must come last; pressed or focused gets the translucent overlay, and everything
	 * else is transparent.
	 */
	private StateListDrawable getSelector() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor("#33000000")));
		drawable.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(Color.parseColor("#33000000")));
		drawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		return drawable;
	}

	protected class OrderWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			RecinboxSdkBrowser.this.mWebView.loadUrl(url);
			DebugLog.i(TAG, "loadUrl :" + url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view,int errorCode, String description,String failingUrl) {
			DebugLog.d(TAG, "loadUrl error :" + errorCode+description);
			// Blanks the page body so the WebView's own error content is hidden, then shows the
			// native error view and remembers the failing URL for retry.
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
			mH5WebviewHelper.setLocalback("0");
			mH5WebviewHelper.showErrorPage();
			mH5WebviewHelper.setRefreshUrl(failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.d(TAG, "loadUrl finish :" + url);
			progressbar.setVisibility(ProgressBar.GONE);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressbar.setVisibility(ProgressBar.VISIBLE);
			mH5WebviewHelper.setLocalback("0");
			if (!"".equals(url)) {
				if (url.contains("list.html")) {
					mH5WebviewHelper.setRequestType("list");
				} else {
					mH5WebviewHelper.setRequestType("main");
				}
			}
		}

	}

	protected  class OrderWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			DebugLog.i(TAG, "onJsAlert :" + url + " msg:" + message);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RecinboxSdkBrowser.this);
			builder.setTitle("js alert");
			builder.setMessage(message);
			builder.setPositiveButton("ok", null);
			builder.show();
			result.confirm();
			return true;
		}
		
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(ProgressBar.GONE);
				DebugLog.d("progress", "100");
			} else {
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		
	}
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(null!=mH5WebviewHelper){
				mH5WebviewHelper.onBackPress();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRegisterResult(String retCode, String retMsg) {
		mH5WebviewHelper.registerCallback(retCode,retMsg);
	}

	@Override
	public void activityFinish() {
	}
	
	@Override
	public void onVerifyFinish(String retCode, String msg) {
		mH5WebviewHelper.verifyCallback(retCode,msg);
	}
	@Override
	public void onLoginFinish(String retCode, String msg) {
		mH5WebviewHelper.loginCallback(retCode,msg);
	}
	@Override
	public void onLogoutFinish(String retCode, String msg) {
		
	}

	@Override
	public void showOrderMask() {
		mMaskView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideOrderMask() {
		mMaskView.setVisibility(View.GONE);
	}

	@Override
	public void onSetTitle(String title) {
		titleTxt.setText(title);
	}
	@Override
	public void onShowAccountDialog(RecordInfo info, boolean isOneBtn) {
		
	}
	@Override
	public void onShowToast(String msg) {
		ToastUtil.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onSetBackgrund(String color) {
		// The colour string from the page must be one Color.parseColor accepts, such as #RRGGBB;
		// otherwise parseColor throws.
		titleRLayout.setBackgroundColor(Color.parseColor(color));
	}
	@Override
	public void onSetButtonState(String type) {//按钮类型( 1登陆，2完成，3发送，0不显示icon)
		if(NO_BTN.equals(type)){//不显示icon
			mImRightBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			mLogoutTxt.setVisibility(View.GONE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setTag(type);
			if(LOGIN_BTN.equals(type)){//显示的图标为登陆
				mLogoutTxt.setVisibility(View.GONE);
				mImRightBtn.setVisibility(View.VISIBLE);
				mImRightBtn.setBackgroundResource(ResUtils.getResId(this, "drawable", "ic_recinbox_sdk_acount"));
				ViewGroup.LayoutParams lp=rightBtn.getLayoutParams();
				lp.width=dp2px(50);
				rightBtn.setLayoutParams(lp);
			}else if(DONE_BTN.equals(type)){//完成按钮不更换图标
			}else if(SEND_BTN.equals(type)){//显示的图标为发送
				mLogoutTxt.setVisibility(View.GONE);
				mImRightBtn.setVisibility(View.VISIBLE);
				mImRightBtn.setBackgroundResource(ResUtils.getResId(this, "drawable", "ic_recinbox_sdk_send"));
				ViewGroup.LayoutParams lp=rightBtn.getLayoutParams();
				lp.width=dp2px(50);
				rightBtn.setLayoutParams(lp);
			}
		}
		
	}
	//版本变化时重置保存的页面地址
	public void isNewVersion(){
		int vercode=getVersionCode(this);
		IflySetting mSettings=IflySetting.createInstance(getApplicationContext());
		int code=mSettings.getInt("KEY_VERSION_CODE", 0);
		if(code!=vercode){
			mSettings.setSetting("KEY_ORDER_INFO_URL", BliUrlConstant.getMainUrl());
			mSettings.setSetting("KEY_ORDER_LIST_URL", BliUrlConstant.getListUrl());
			mSettings.setSetting("KEY_ORDER_LOGIN_URL", BliUrlConstant.getLoginUrl());
			mSettings.setSetting("KEY_VERSION_CODE", vercode);
		}
	}
	
	/**
	 * Returns 0 if the lookup throws; that matches the stored default, so the URLs are then left
	 * unchanged.
	 */
	private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            DebugLog.i(TAG, "getMyVersionCode()");
        }
        return versionCode;
    }
	
}
