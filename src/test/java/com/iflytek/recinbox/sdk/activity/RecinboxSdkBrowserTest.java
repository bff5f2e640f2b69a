/*
 * Exercises the RecinboxSdkBrowser activity and its H5WebviewHelper bridge against a local order
 * server. open builds the activity from an intent made by page, then finds the root layout, the
 * WebView and the bridge registered as AndroidNativeInterface. Tests call bridge methods as the
 * page would. await then runs the main looper one task at a time and records every URL the WebView
 * loads, until a javascript: callback with the wanted prefix appears. Tests run in name order and
 * share login state, so login goes through the code flow only when the account is logged out.
 */
package com.iflytek.recinbox.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.iflytek.recinbox.sdk.IflytekLybClient;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.db.OrderInfoAdapter;
import com.iflytek.recinbox.sdk.h5helper.H5WebviewHelper;
import com.iflytek.recinbox.sdk.operation.OperationPaymentImpl;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.OrderService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser screen and its bridge against the order-service stand-in. No page runs here: each test
 * calls the bridge as the page would and reads the javascript: callbacks the WebView is asked to load.
 * The SDK's parts are process-wide singletons, so the tests share one server (names sort them).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecinboxSdkBrowserTest {

    private static final String PHONE = "13800000001";
    /**
     * Created on the first setUp and reused by every later test; it is static because JUnit makes
     * a new test object for each method.
     */
    private static LocalServer sServer;

    /**
     * Base URL of the server's pages; every expected page URL is built from it.
     */
    private String mPages;
    private RecinboxSdkBrowser mBrowser;
    private ViewGroup mRoot;
    private WebView mWeb;
    private H5WebviewHelper mBridge;
    /**
     * URLs the WebView loaded since the last open. open puts the page URL at index 0 and await
     * appends the callbacks after it, which is why callback positions are counted from 1.
     */
    private final List<String> mUrls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        if (null == sServer) {
            sServer = LocalServer.start();
        }
        // Reassigned before every test because these are static fields of SDK classes that the
        // activity and bridge read.
        BliUrlConstant.LYB_ORDER_URL = sServer.baseUrl() + OrderService.PATH;
        OperationPaymentImpl.publickey = sServer.orders.publicKey();
        IflytekLybClient.setUrl(sServer.baseUrl() + "/OrderService");
        mPages = sServer.baseUrl() + "/OrderService/sdk/1.1/";
    }

    @Test
    public void a_startOrderListAndNotificationOpenTheirPagesOrLogin() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        IflytekLybClient client = new IflytekLybClient(host);
        // This first startOrder happens before any login, so the browser opens the login page with
        // to=main and an empty orderid.
        client.startOrder("{\"filePath\":\"/r.amr\",\"duration\":5000}");
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(mPages + "login.html?to=main&orderid=", mUrls.get(0));

        // Once logged in, the same call opens main.html directly.
        login();
        client.startOrder("{\"filePath\":\"/r.amr\",\"duration\":5000}");
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(mPages + "main.html?to=main", mUrls.get(0));
        client.getOrderList();
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(mPages + "list.html?to=list&tab=", mUrls.get(0));

        // A plain order id and a JSON payload give different URLs: the JSON one adds to=submit and
        // its orderid also becomes "order" in getRecorderInfo.
        open(page("order_id", "123"));
        assertEquals(mPages + "main.html?&orderid=123", mUrls.get(0));
        open(page("order_id", "{\"filePath\":\"/r.amr\",\"orderid\":\"77\"}"));
        assertEquals(mPages + "main.html?to=submit&orderid=77", mUrls.get(0));
        assertEquals("77", new JSONObject(mBridge.getRecorderInfo()).getString("order"));
        // An unknown view key falls back to the login page with an empty orderid.
        open(page("unknown", null));
        assertEquals(mPages + "login.html?orderid=", mUrls.get(0));
    }

    @Test
    public void b_accountFromThePage() throws Exception {
        // Starts logged out whatever earlier tests left behind, so getLoginStatus reports "0".
        open(page("login", null));
        mBridge.logout();
        assertEquals("0", mBridge.getLoginStatus());
        mBridge.getVerifyCode(PHONE, "onCode");
        assertEquals("javascript:onCode('000000','验证码已发送')", await("onCode"));
        // verifyCallback reaches the page through the same onCode name that was given to
        // getVerifyCode, carrying its code and an empty description.
        mBridge.verifyCallback("100001", "");
        assertEquals("javascript:onCode('100001','')", await("onCode"));
        String code = sServer.outbox.get(PHONE);
        // Same wrong-code choice as in the account tests: whichever of 000000 and 111111 the
        // server did not send.
        mBridge.login(PHONE, "000000".equals(code) ? "111111" : "000000", "onLogin");
        assertEquals("javascript:onLogin('210002','验证码错误')", await("onLogin"));
        assertEquals("0", mBridge.getLoginStatus());
        mBridge.login(PHONE, code, "onLogin");
        assertEquals("javascript:onLogin('000000','登录成功')", await("onLogin"));
        assertEquals("1", mBridge.getLoginStatus());
        mBridge.logout();
        assertEquals("0", mBridge.getLoginStatus());

        // This overload takes a leading "1" before the phone, unlike the two-argument one above.
        mBridge.getVerifyCode("1", "13800000002", "onCode");
        await("onCode");
        mBridge.register("2", "13800000002", "pw2", sServer.outbox.get("13800000002"), "", "", "onReg");
        assertEquals("javascript:onReg('000000','注册成功')", await("onReg"));
        mBridge.loginWithPassword("13800000002", "pw2", "onLogin");
        assertEquals("javascript:onLogin('000000','登录成功')", await("onLogin"));
        assertEquals("1", mBridge.getLoginStatus());

        // With code 220001 the browser loads javascript:login(); any other code shows its message
        // as a toast, which appears only after the main looper runs.
        mBridge.onAccoutError("会话失效", "220001");
        assertEquals("javascript:login()", await("login()"));
        mBridge.onAccoutError("余额不足", "1");
        ShadowLooper.idleMainLooper();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c_uploadFromThePageInBlocks() throws Exception {
        login();
        // record writes 40000 bytes and opens the order page for that file; startUpload with an
        // empty first argument then uploads it.
        byte[] data = record("c.amr", 40000);
        mBridge.startUpload("", "onUp");
        // The page hears start, rising progress, then success with the order id.
        String done = await("onUp('3'");
        // The success callback ends with ,'<id>'), so the id lies between the last ,' and the
        // closing two characters; for ...,'42') this gives 42.
        String id = done.substring(done.lastIndexOf(",'") + 2, done.length() - 2);
        // Index 0 is the page URL, so the start callback is at index 1, at least one progress
        // callback is expected by index 3, and the success one comes after it.
        assertTrue(mUrls.get(1), mUrls.get(1).startsWith("javascript:onUp('1',"));
        assertTrue(mUrls.toString(), mUrls.size() > 4 && mUrls.get(3).startsWith("javascript:onUp('2',"));
        // The stored bytes must equal the file, which also shows the blocks were joined in order.
        assertArrayEquals(data, sServer.orders.orderData(id));
        assertEquals("1", sServer.orders.orderStatus(id));
        assertEquals("0", mBridge.getUploadingStatus());
    }

    @Test
    public void d_cancelContinueAndBackgroundUploadSubmitTheOrder() throws Exception {
        login();
        byte[] data = record("d.amr", 40000);
        mBridge.startUpload("", "NULL");
        String id = null;
        // Uses no callback (NULL given as the name) and polls getUploadResult instead, running the
        // main looper each pass, until the result shows statusStr 2; the order id is then read
        // from it.
        for (long end = System.currentTimeMillis() + 5000; null == id && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            String result = mBridge.getUploadResult();
            id = result.contains("\"statusStr\":\"2\"") ? new JSONObject(result).getString("orderId") : null;
        }
        assertEquals("1", mBridge.getUploadingStatus());
        // Cancel and continue act on the same order id; the status reads "0" between them.
        mBridge.cancelUpload(id);
        assertEquals("0", mBridge.getUploadingStatus());

        mBridge.continueUpload(id);
        // setBackUploadState marks the order for background upload, and saveAutoSubmitOrderInfo
        // stores the info that the server must later report as submitted.
        mBridge.setBackUploadState(id, "1");
        mBridge.saveAutoSubmitOrderInfo("{\"orderid\":\"" + id + "\",\"price\":\"2\"}");
        // Between blocks (an answer in, the next block waiting for the main thread) it still runs.
        Thread.sleep(300);
        assertEquals("1", mBridge.getUploadingStatus());
        assertEquals(id, mBridge.getBackUploadState());
        NotificationManager manager = (NotificationManager) mBrowser.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Runs until the server reports status 2 for the order, idling the main looper so that
        // queued blocks and notification updates go ahead. The first notification 1000 seen is
        // kept, because it is gone once the upload ends.
        for (long end = System.currentTimeMillis() + 5000; !"2".equals(sServer.orders.orderStatus(id))
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            shown = null == shown ? shadowOf(manager).getNotification(1000) : shown;
        }
        // Progress showed in the notification, whose tap opens the order; the upload ended in the
        // SDK's own submit (1002) of the page's order info.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("order_id", tap.getStringExtra(RecinboxSdkBrowser.VIEW_KEY));
        assertEquals(id, new JSONObject(tap.getStringExtra("data")).getString("orderid"));
        assertArrayEquals(data, sServer.orders.orderData(id));
        assertEquals("{\"orderid\":\"" + id + "\",\"price\":\"2\"}", sServer.orders.submittedInfo(id));
        // Afterwards notification 1000 is cancelled and the background state reads as an empty
        // string.
        assertNull(shadowOf(manager).getNotification(1000));
        assertEquals("", mBridge.getBackUploadState());

        IflySetting settings = IflySetting.getInstance();
        // Zeroed so the loop can see submitOrderSuccess raise the count; the count changes after
        // the call returns, hence the polling.
        settings.setSetting("KEY_UNFINISH_ORDER_COUNT", 0);
        mBridge.submitOrderSuccess(id);
        for (long end = System.currentTimeMillis() + 5000; settings.getInt("KEY_UNFINISH_ORDER_COUNT") == 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(settings.getInt("KEY_UNFINISH_ORDER_COUNT") > 0);
    }

    @Test
    public void e_uploadFailureIsReportedToPageToastAndNotification() throws Exception {
        login();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "e.amr");
        // The contents are never compared; only the failure path is checked.
        Files.write(file.toPath(), new byte[20000]);
        // The notification's page for an order the service does not know: each try is refused.
        open(page("order_id", "{\"filePath\":\"" + file + "\",\"title\":\"e\",\"orderid\":\"999\"}"));
        mBridge.setBackUploadState("999", "1");
        mBridge.startUpload("", "onUp");
        // The failure callback carries '0' and the order id 999 as its last two values.
        assertTrue(await("onUp('4'").endsWith(",'0','999')"));
        ShadowLooper.idleMainLooper();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) mBrowser.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("上传失败", shadowOf(shadowOf(manager).getNotification(1000)).getContentText());
        // After the failure the background upload status is stored as "0".
        assertEquals("0", IflySetting.getInstance().getString("KEY_BACKGROUND_UPLOAD_STATUS"));
    }

    @Test
    public void f_paymentGivesThePayStatus() throws Exception {
        open(page("order", "{\"filePath\":\"/r.amr\"}"));
        // With no answer set the pay status is 1; after setAnswer, 9000 gives 2 and 4000 gives 0.
        mBridge.startPay("out_trade_no=\"1\"", "1", "2.00", "onPay");
        assertEquals("javascript:onPay('1')", await("onPay"));
        PayTask.setAnswer("9000", "ok");
        mBridge.startPay("out_trade_no=\"1\"", "1", "2.00", "onPay");
        assertEquals("javascript:onPay('2')", await("onPay"));
        PayTask.setAnswer("4000", "failed");
        mBridge.startPay("out_trade_no=\"1\"", "1", "2.00", "onPay");
        assertEquals("javascript:onPay('0')", await("onPay"));
        // Reset to null so the set answer does not carry into later tests.
        PayTask.setAnswer(null, null);
    }

    @Test
    public void g_sessionCryptoInfoAndStore() throws Exception {
        login();
        open(page("order", "{\"filePath\":\"/r.amr\",\"duration\":5000,\"title\":\"t\",\"desc\":\"d\"}"));
        // With the session AES key in hand, the test checks encrypt independently: its output is
        // Base64 text that AESUtils.decrypt opens with that key.
        String key = AccountManager.getInstance(mBrowser).getAESKey(false);
        String sealed = mBridge.encrypt("订单 1");
        assertEquals("订单 1", new String(AESUtils.decrypt(Base64.decode(sealed.getBytes("UTF-8")), key), "UTF-8"));
        assertEquals("订单 1", mBridge.decrypt(sealed));
        JSONObject config = new JSONObject(mBridge.getConfigInfo());
        // getConfigInfo carries the same sid the account manager holds.
        assertEquals(AccountManager.getInstance(mBrowser).getSid(), config.getString("sid"));
        JSONObject info = new JSONObject(mBridge.getRecorderInfo());
        assertEquals("/r.amr", info.getString("filePath"));
        assertEquals(5000, info.getLong("duration"));
        // The intent's desc reaches the page as description, next to the file path and duration.
        assertEquals("d", info.getString("description"));

        mBridge.setValue("tab", "2");
        assertEquals("2", mBridge.getValue("tab"));
        mBridge.deleteValue("tab");
        // A deleted key reads back as an empty string, not null.
        assertEquals("", mBridge.getValue("tab"));
        OrderInfoAdapter orders = OrderInfoAdapter.getInstance(mBrowser);
        orders.insert("501", "/r.amr", "u");
        mBridge.deleteOrderId("501");
        // deleteOrderId removes the row, so a lookup by path and user finds nothing.
        assertNull(orders.queryOrderId("/r.amr", "u"));

        // A reply the service refused (plain 220001) logs out and sends the page to login.
        assertEquals("{\"retcode\":\"220001\"}", mBridge.decrypt("{\"retcode\":\"220001\"}"));
        assertEquals("javascript:login()", await("login()"));
        assertEquals("0", mBridge.getLoginStatus());
    }

    @Test
    public void h_pageChromeNavigationAndErrorView() throws Exception {
        login();
        open(page("order_list", null));
        // Root children are 0 the title bar, 1 the WebView and 2 the error view; in the bar, 1 is
        // back, 2 the title, 3 the button icon, 5 the button's click target, and the last child
        // the mask.
        ViewGroup bar = (ViewGroup) mRoot.getChildAt(0);
        // isShowHeader reports "1" for the order_list page while the native bar stays GONE.
        assertEquals("1", mBridge.isShowHeader());
        assertEquals(View.GONE, bar.getVisibility());
        mBridge.setTitle("我的订单");
        mBridge.setBackground("#336699");
        // State 3 shows the send icon and makes child 5 share text; state 1 shows the account icon
        // and makes it load the page's logout(); state 0 hides both.
        mBridge.setButtonState("3");
        mBridge.showToast("已复制");
        mBridge.showMask();
        mBridge.hideMask();
        // The bridge calls reach the views only after the main looper runs, so they are all
        // checked after one idle.
        ShadowLooper.idleMainLooper();
        assertEquals("我的订单", ((TextView) bar.getChildAt(2)).getText().toString());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(drawable("ic_recinbox_sdk_send"), shadowOf(bar.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        mBridge.setTransferText("t", "text");
        bar.getChildAt(5).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(mBrowser).getNextStartedActivity().getAction());
        mBridge.setButtonState("1");
        ShadowLooper.idleMainLooper();
        assertEquals(drawable("ic_recinbox_sdk_acount"), shadowOf(bar.getChildAt(3).getBackground()).getCreatedFromResId());
        bar.getChildAt(5).performClick();
        assertEquals("javascript:logout()", shadowOf(mWeb).getLastLoadedUrl());
        mBridge.setButtonState("0");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, bar.getChildAt(3).getVisibility());
        assertEquals(View.GONE, bar.getChildAt(5).getVisibility());

        // A load error shows the error view; its retry reloads the failed page.
        shadowOf(mWeb).getWebViewClient().onReceivedError(mWeb, -2, "offline", mPages + "list.html?to=list");
        assertEquals(View.GONE, mWeb.getVisibility());
        assertEquals(View.VISIBLE, mRoot.getChildAt(2).getVisibility());
        mRoot.getChildAt(2).findViewById(mBrowser.getResources().getIdentifier(
                "recinbox_sdk_net_error_retry", "id", mBrowser.getPackageName())).performClick();
        assertEquals(View.VISIBLE, mWeb.getVisibility());
        assertEquals(View.GONE, mRoot.getChildAt(2).getVisibility());
        assertEquals(mPages + "list.html?to=list", shadowOf(mWeb).getLastLoadedUrl());

        // Back goes to the page's goback while it asks for it, else closes the screen.
        mBridge.setLocalback("1");
        mBrowser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:goback()", shadowOf(mWeb).getLastLoadedUrl());
        mBridge.setLocalback("0");
        bar.getChildAt(1).performClick();
        // Robolectric keeps the activity after finish(), so isFinishing is the check; a new page
        // is opened before bridge back is tried.
        assertTrue(mBrowser.isFinishing());
        open(page("order_list", null));
        mBridge.back();
        assertTrue(mBrowser.isFinishing());
    }

    @Test
    public void h_maskOverTheTitleBarTakesItsTaps() throws Exception {
        // Headers are off only while this page is built; finally restores them so a failure cannot
        // leave them off for later tests.
        IflytekLybClient.setHeaderState(false);
        try {
            open(page("order", "{\"filePath\":\"/r.amr\"}"));
        } finally {
            IflytekLybClient.setHeaderState(true);
        }
        ViewGroup bar = (ViewGroup) mRoot.getChildAt(0);
        View mask = bar.getChildAt(bar.getChildCount() - 1);
        mBridge.showMask();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // tap goes through the bar, so touch dispatch decides the target; while the mask is
        // visible it takes the tap and back does nothing.
        tap(bar, bar.getChildAt(1));
        assertFalse(mBrowser.isFinishing());
        mBridge.hideMask();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mask.getVisibility());
        tap(bar, bar.getChildAt(1));
        assertTrue(mBrowser.isFinishing());
    }

    @Test
    public void i_shareTextAndDeviceIntents() throws Exception {
        open(page("order_list", null));
        // sendText writes the text to a file named after the title plus .txt and shares it through
        // EXTRA_STREAM.
        mBridge.setTransferText("会议记录", "今天的转写文本");
        mBridge.sendText();
        Intent share = shadowOf(mBrowser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File text = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("会议记录.txt", text.getName());
        assertEquals("今天的转写文本", new String(Files.readAllBytes(text.toPath()), "UTF-8"));

        // Under the default network the status is "0"; with no active network it is "2".
        assertEquals("0", mBridge.getWifiStatus());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("2", mBridge.getWifiStatus());
        // The call and QQ intents are read from the application's shadow, not the browser's.
        mBridge.startCall("10086");
        assertEquals(Uri.parse("tel:10086"), shadowOf(app).getNextStartedActivity().getData());
        mBridge.startQQ("12345");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin=12345&"));
    }

    /**
     * Logs in with a fresh code only when the shared account is logged out. That leaves the
     * browser on the login page, so callers that need another page open it afterwards.
     */
    private void login() throws Exception {
        if (!AccountManager.getInstance(RuntimeEnvironment.getApplication()).isLogin()) {
            open(page("login", null));
            mBridge.getVerifyCode(PHONE, "onCode");
            await("onCode");
            mBridge.login(PHONE, sServer.outbox.get(PHONE), "onLogin");
            // Waits for the success code in particular, so a refused login stops the test here
            // with the recorded URLs.
            await("onLogin('000000'");
        }
    }

    /** Writes a recording and opens the order page for it, as startOrder does. */
    private byte[] record(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Byte i is i * 31 cut to eight bits, a pattern with period 256, so a block stored in the
        // wrong place changes the data.
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        open(page("order", "{\"filePath\":\"" + file + "\",\"duration\":65000,\"title\":\"" + name + "\"}"));
        return data;
    }

    private static Intent page(String viewKey, String data) {
        return new Intent(RuntimeEnvironment.getApplication(), RecinboxSdkBrowser.class)
                .putExtra(RecinboxSdkBrowser.VIEW_KEY, viewKey).putExtra(RecinboxSdkBrowser.VIEW_DATA, data);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the page URL is already
        // loaded when open reads it.
        mBrowser = Robolectric.buildActivity(RecinboxSdkBrowser.class, intent).setup().get();
        mRoot = (ViewGroup) ((ViewGroup) mBrowser.findViewById(android.R.id.content)).getChildAt(0);
        mWeb = (WebView) mRoot.getChildAt(1);
        // The bridge is looked up by the name it was registered under with addJavascriptInterface.
        mBridge = (H5WebviewHelper) shadowOf(mWeb).getJavascriptInterface("AndroidNativeInterface");
        mUrls.clear();
        mUrls.add(shadowOf(mWeb).getLastLoadedUrl());
    }

    /** A finger's down and up on the middle of the view, sent through its parent. */
    private static void tap(ViewGroup parent, View view) {
        // Coordinates are the child's centre in the parent's space, taken from its layout
        // position.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the up event queued on the main looper.
        ShadowLooper.idleMainLooper();
    }

    private int drawable(String name) {
        return mBrowser.getResources().getIdentifier(name, "drawable", mBrowser.getPackageName());
    }

    /** Runs the main looper a task at a time, keeping each URL loaded, until one starts with javascript:prefix. */
    private String await(String prefix) throws Exception {
        // An idle looper means background work has not posted yet, so it sleeps 5 ms and looks
        // again, for up to ten seconds. A URL equal to the last one recorded is not added again,
        // so two identical callbacks in a row count only once.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String url = shadowOf(mWeb).getLastLoadedUrl();
            if (!url.equals(mUrls.get(mUrls.size() - 1))) {
                mUrls.add(url);
                if (url.startsWith("javascript:" + prefix)) {
                    return url;
                }
            }
        }
        throw new AssertionError("no javascript:" + prefix + " in " + mUrls);
    }
}
