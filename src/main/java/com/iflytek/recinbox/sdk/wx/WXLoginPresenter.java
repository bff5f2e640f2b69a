/*
 * Handles WeChat login in two stages. login sends an auth request through the WX API. The code
 * that comes back is passed to loginSuccess, which trades it over HTTPS on a worker thread for a
 * token response. The worker posts the body or a network error to mHandler, so parseWXOpenID and
 * the listener calls run on the thread that built the presenter, not the worker. One instance is
 * shared through getInstance.
 */
package com.iflytek.recinbox.sdk.wx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.recinbox.sdk.ILoginListener;
import com.iflytek.recinbox.sdk.res.AssetsRes;
import com.iflytek.recinbox.sdk.utils.AssetsFileUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginPresenter {


	/**
	 * Placeholders are filled in order: app id, app secret, then the authorization code.
	 */
	public static String Url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	public static final String PLATFORM = "wx";
	private String appid = "";
	private String appSecret = "";
	private Context mCtx;
	private ILoginListener mListener;
	private IWXAPI api;
	private static WXLoginPresenter mWXLoginPresenter = null;

	private WXLoginPresenter(Context ctx, ILoginListener listener) {
		mListener = listener;
		mCtx = ctx;
		appid = getWXAppId();
		appSecret = getWXAppSecret();
		api = WXAPIFactory.createWXAPI(mCtx, appid, false);
	}

	synchronized public static WXLoginPresenter getInstance(Context ctx,
			ILoginListener listener) {
		// The comparison is by reference, so passing a different Context or listener object
		// rebuilds the instance, with a new WX API and a new handler.
		if (null == mWXLoginPresenter || mWXLoginPresenter.mCtx != ctx
				|| mWXLoginPresenter.mListener != listener) {
			mWXLoginPresenter = new WXLoginPresenter(ctx, listener);
		}
		return mWXLoginPresenter;
	}
	/**
	 * Returns null until the two-argument getInstance has run.
	 */
	synchronized public static WXLoginPresenter getInstance() {
		return mWXLoginPresenter;
	}

	public void login() {
		// The request is sent only when the client is installed and supports the API. Otherwise a
		// toast is shown and the listener gets no callback.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			api.registerApp(appid);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com.iflytek.recordbox.sdk";
			api.sendReq(req);
		} else {
			Toast.makeText(mCtx, "您未安装微信客户端或微信版本过低,请下载安装最新版本微信客户端", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void logout() {
		api.unregisterApp();
		mListener.logoutSuccess(PLATFORM);
	}

	/**
	 * token is used as the code parameter of the exchange URL. The result reaches the listener
	 * only later, through mHandler.
	 */
	public void loginSuccess(String token) {
		final String reqUrl = String.format(Url, appid, appSecret, token);
		new Thread() {
			public void run() {
				HttpGet httpGet = new HttpGet(reqUrl);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
					// A non-200 status and any I/O failure both end in the same generic
					// network-error message.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity()
										.getContent()));
						String str = "";
						StringBuffer sb = new StringBuffer();
						// readLine drops line breaks, so the JSON body is joined into one line,
						// which is still valid for parsing.
						while ((str = br.readLine()) != null) {
							sb.append(str);
						}
						br.close();
						sendSuccess(sb.toString());
					} else {
						sendError();
					}
				} catch (ClientProtocolException e) {

					sendError();
				} catch (IOException e) {

					sendError();
				}
			};
		}.start();

	}

	public void loginFail(String errCode, String errMsg) {
		mListener.loginFail(PLATFORM, errCode, errMsg);
	}

	public void loginCancel() {
		mListener.loginCancel(PLATFORM);
	}

	/**
	 * Returns "" when the asset lacks the "WeXin" object or the key. The asset is read again
	 * separately by getWXAppSecret.
	 */
	private String getWXAppId() {
		String json = AssetsFileUtil.readToString(mCtx,
				AssetsRes.ASSET_APP_CONIFG);
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("WeXin");
			return jObject.getString("AppId");
		} catch (JSONException e) {
		}
		return "";
	}

	private String getWXAppSecret() {
		String json = AssetsFileUtil.readToString(mCtx,
				AssetsRes.ASSET_APP_CONIFG);
		try {
			JSONObject jObject = new JSONObject(json).getJSONObject("WeXin");
			return jObject.getString("AppSecret");
		} catch (JSONException e) {
		}
		return "";
	}

	/**
	 * what 0 carries the response body to parse, and what 1 carries an error message for
	 * loginFail.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				parseWXOpenID(json);
				break;
			case 1:
				String errMsg = (String) msg.obj;
				mListener.loginFail(PLATFORM, "", errMsg);
				break;
			}
		};
	};

	private void sendError() {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = "网络错误";
		mHandler.sendMessage(msg);
	}

	private void sendSuccess(String info) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	private void parseWXOpenID(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			// The presence of "errcode" marks a failed exchange. A success response that lacks
			// "openid" throws and is reported as a parse error.
			if (jObject.has("errcode")) {
				String errcode = jObject.getString("errcode");
				String errmsg = jObject.getString("errmsg");
				mListener.loginFail(PLATFORM, errcode, errmsg);
			} else {
				String openid = jObject.getString("openid");			
				mListener.loginSuccess(PLATFORM, openid);
			}

		} catch (JSONException e) {
			mListener.loginFail(PLATFORM, "", "解析错误");
		}
	}
}
