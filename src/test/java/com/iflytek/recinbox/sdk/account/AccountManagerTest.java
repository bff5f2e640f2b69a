/*
 * Drives the AccountManager singleton end to end against a local order server that is started once
 * for the class. The flows covered are an anonymous login, a verification-code login, a register
 * followed by a password login, and a login with a wrong code. The manager reports through
 * IAccountListener, so each test passes a Calls instance whose callbacks land in a blocking queue,
 * and expect takes them off in order with a five-second limit. The manager and IflySetting are
 * process-wide, so login state carries from one test to the next.
 */
package com.iflytek.recinbox.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.setting.IflySetting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.OrderRuns;
import localserver.OrderService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts through AccountManager against the order-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Shared by both tests; its outbox maps a phone number to the verification code the server
     * sent to it, which is how the tests read a code with no real SMS.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OrderRuns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void anonLoginCodeLoginRegisterAndPasswordLogin() throws Exception {
        AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        IflySetting settings = IflySetting.getInstance();
        Calls calls = new Calls();

        // Before any login, so that the notice service (started by the first login) has not
        // made its own anonymous login yet.
        assertFalse(account.isAnonLogin());
        account.anonLogin();
        // Polls every 20 ms for up to five seconds; if time runs out the loop just ends, and the
        // startsWith assertion below fails, with a NullPointerException when the uid was never
        // saved.
        long deadline = System.currentTimeMillis() + 5000;
        // The uid is kept in memory before it is saved to the settings: wait for both.
        while ((!account.isAnonLogin() || settings.getString(IflySetting.KEY_ANON_UID) == null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(settings.getString(IflySetting.KEY_ANON_UID).startsWith("anon"));

        // Every call is followed by its expect so that the verify callback is consumed before
        // login's; a skipped expect would leave it at the head of the queue, and the next expect
        // would compare login against verify and fail.
        account.startGetVerify("1", "13900000001", calls);
        calls.expect("verify", OrderService.OK);
        String code = server.outbox.get("13900000001");
        assertNotNull(code);
        account.login("13900000001", code, calls);
        calls.expect("login", OrderService.OK);
        assertTrue(account.isLogin());
        assertEquals(account.getSid(), settings.getString(IflySetting.KEY_ACCOUNT_SID));
        assertEquals(account.getUserid(), settings.getString(IflySetting.KEY_ACCOUNT_UID));
        // Kept to prove that the password login below switches to a different account rather than
        // keeping the code-login one.
        String firstUid = account.getUserid();

        account.startGetVerify("2", "13900000002", calls);
        calls.expect("verify", OrderService.OK);
        account.register("2", "13900000002", "secret", server.outbox.get("13900000002"), null, null, calls);
        calls.expect("register", OrderService.OK);
        account.loginWithPassword("13900000002", "secret", calls);
        calls.expect("login", OrderService.OK);
        assertTrue(account.isLogin());
        assertNotEquals(firstUid, account.getUserid());
    }

    @Test
    public void wrongCodeGivesTheServiceCodeAndDesc() throws Exception {
        AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Logs out first because the singleton may still be logged in from the other test, and
        // isLogin is asserted false at the end.
        account.logout();
        Calls calls = new Calls();
        account.startGetVerify("1", "13900000003", calls);
        calls.expect("verify", OrderService.OK);
        String code = server.outbox.get("13900000003");
        // Picks a code that cannot match: if the server sent 000000 it tries 111111, otherwise
        // 000000.
        account.login("13900000003", code.equals("000000") ? "111111" : "000000", calls);
        // expect returns the whole {name, code, desc} triple, so the service's description can be
        // checked as well as its code.
        String[] call = calls.expect("login", OrderService.ERR_CODE);
        assertEquals("验证码错误", call[2]);
        assertFalse(account.isLogin());
    }

    /** The listener's calls, in order: {name, code, desc}. */
    private static class Calls implements IAccountListener {
        /**
         * Unbounded and thread-safe, since callbacks may arrive on other threads while the test
         * thread polls.
         */
        final BlockingQueue<String[]> queue = new LinkedBlockingQueue<String[]>();

        /**
         * Waits up to five seconds and fails with "no <name> callback" if nothing comes. Name and
         * code are compared as one string, and the description is put in the failure message, so a
         * mismatch shows what the service said.
         */
        String[] expect(String name, String code) throws InterruptedException {
            String[] call = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + name + " callback", call);
            assertEquals(name + ": " + call[2], name + " " + code, call[0] + " " + call[1]);
            return call;
        }

        public void onLoginFinish(String code, String desc) {
            queue.add(new String[] {"login", code, desc});
        }

        public void onLogoutFinish(String code, String desc) {
            queue.add(new String[] {"logout", code, desc});
        }

        public void onRegisterResult(String code, String desc) {
            queue.add(new String[] {"register", code, desc});
        }

        public void onVerifyFinish(String code, String desc) {
            queue.add(new String[] {"verify", code, desc});
        }
    }
}
