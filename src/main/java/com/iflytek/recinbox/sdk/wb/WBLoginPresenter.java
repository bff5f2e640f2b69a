/*
 * Manages a Weibo OAuth login toggle. The constructor reads the app key, redirect URL and scope
 * from the app config asset, builds the SSO handler and loads the saved token, then tells the
 * listener whether a session is already valid. onClick and login start authorization with an
 * AuthListener, whose callbacks save the token and report success, failure or cancellation.
 * Logging out clears the saved token. mAccessToken is the state that every method checks, and the
 * hosting Activity must forward its activity results to authorizeCallBack or the SSO flow never
 * finishes.
 */
package com.iflytek.recinbox.sdk.wb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.recinbox.sdk.ILoginListener;
import com.iflytek.recinbox.sdk.res.AssetsRes;
import com.iflytek.recinbox.sdk.utils.AssetsFileUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class WBLoginPresenter {
	public static final String PLATFORM = "wb";
	private String appKey = "";
	private String redirectUrl = "";
	private String scope = "";
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private ILoginListener mListener;
	private Context mCtx;

	public WBLoginPresenter(Context ctx, ILoginListener listener) {
		mCtx = ctx;
		// ctx must be an Activity, because the SSO handler needs one and the cast fails for any
		// other Context.
		Activity activity = (Activity)mCtx;
		mListener = listener;
		// This call must come before AuthInfo is built, which reads the three fields it fills.
		getWeiBoInfo();
		mAuthInfo = new AuthInfo(mCtx, appKey, redirectUrl, scope);
		mSsoHandler = new SsoHandler(activity, mAuthInfo);
		mAccessToken = AccessTokenKeeper.readAccessToken(mCtx);
		updateView();

	}

	private void updateView() {
		if (mAccessToken.isSessionValid()) {
			mListener.updateView(PLATFORM, true);
		} else {
			mListener.updateView(PLATFORM, false);
		}
	}

	/**
	 * Acts as a toggle: it authorizes when there is no valid session and logs out when there is
	 * one.
	 */
	public void onClick() {
		if (!mAccessToken.isSessionValid()) {
			mSsoHandler.authorize(new AuthListener());
		} else {
			AccessTokenKeeper.clear(mCtx);
			// A fresh empty token replaces the old one, so later isSessionValid checks no longer
			// see the cleared session.
			mAccessToken = new Oauth2AccessToken();
			mListener.logoutSuccess(PLATFORM);
			updateView();

		}

	}

	public void login() {
		mSsoHandler.authorize(new AuthListener());

	}

	public void logout() {

		AccessTokenKeeper.clear(mCtx);
		mAccessToken = new Oauth2AccessToken();
		mListener.logoutSuccess(PLATFORM);
		updateView();


	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid token is saved before the listener hears of success. An invalid one reports
			// the bundle's "code" value with an empty message.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(mCtx, mAccessToken);
				updateView();
				mListener.loginSuccess(PLATFORM, mAccessToken.getUid());
				Toast.makeText(mCtx,"uid"+mAccessToken.getUid(), Toast.LENGTH_SHORT).show();			
			} else {
				String code = values.getString("code");			
				mListener.loginFail(PLATFORM, code, "");
			}			
		}

		@Override
		public void onCancel() {
			mListener.loginCancel(PLATFORM);

		}

		@Override
		public void onWeiboException(WeiboException e) {
			mListener.loginFail(PLATFORM, "", e.getMessage());
		}

	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Fields are read in order and a JSONException stops the reading. For example, if "Scope" is
	 * missing, appKey and redirectUrl are kept while scope stays "".
	 */
	private void getWeiBoInfo() {

		String json = AssetsFileUtil.readToString(mCtx,
				AssetsRes.ASSET_APP_CONIFG);
		try {
			JSONObject jObject = new JSONObject(json)
					.getJSONObject("SinaWeibo");
			appKey = jObject.getString("AppKey");
			redirectUrl = jObject.getString("RedirectUrl");
			scope = jObject.getString("Scope");
		} catch (JSONException e) {
		}
	}

	

}
