/*
 * Checks the database adapters through their singletons: NoticeInfoAdapter's query for pending
 * notices of one type, and OrderInfoAdapter's lookups by file path, user and order id. notice
 * builds a NoticeInfo whose start and end times are offsets from now, formatted by
 * DateUtils.getDbTime, so each window is open, not yet started or over when the query runs.
 */
package com.iflytek.recinbox.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.recinbox.sdk.notice.NoticeContsant;
import com.iflytek.recinbox.sdk.operation.NoticeInfo;
import com.iflytek.recinbox.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableAdaptersTest {

    /**
     * Every notice starts as STATUS_NONE, so it stays pending unless a test changes its status.
     */
    private static NoticeInfo notice(String id, String type, long startOffset, long endOffset) {
        long now = System.currentTimeMillis();
        NoticeInfo info = new NoticeInfo();
        info.setId(id);
        info.setType(type);
        info.setTitle("title " + id);
        info.setContent("content " + id);
        info.setAction("1");
        info.setParams("{\"orderid\":\"o1\"}");
        info.setStartTime(DateUtils.getDbTime(new Date(now + startOffset)));
        info.setEndTime(DateUtils.getDbTime(new Date(now + endOffset)));
        info.setStatus(NoticeContsant.STATUS_NONE);
        return info;
    }

    @Test
    public void pendingNoticesAreThoseOfTheTypeWhoseWindowIsOpen() {
        Context ctx = RuntimeEnvironment.getApplication();
        NoticeInfoAdapter adapter = NoticeInfoAdapter.getInstance(ctx);
        // Of five notices only "open" is counted: "later" has not started, "over" has ended,
        // "other" has type 2, and "shown" is marked shown.
        long hour = 3600 * 1000L;
        assertTrue(adapter.insert(notice("open", "1", -hour, hour)));
        assertTrue(adapter.insert(notice("later", "1", hour, 2 * hour)));
        assertTrue(adapter.insert(notice("over", "1", -2 * hour, -hour)));
        assertTrue(adapter.insert(notice("other", "2", -hour, hour)));
        assertTrue(adapter.insert(notice("shown", "1", -hour, hour)));
        adapter.updateStatus("shown", NoticeContsant.STATUS_SHOW);

        ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
        assertEquals(1, adapter.queryNotice("1", list));
        NoticeInfo open = list.get(0);
        assertEquals("open", open.getId());
        assertEquals("content open", open.getContent());
        assertEquals("{\"orderid\":\"o1\"}", open.getParams());
        // isExists finds a notice by id whatever its window.
        assertTrue(adapter.isExists("later"));
        assertFalse(adapter.isExists("none"));
    }

    @Test
    public void ordersAreFoundByPathAndUserAndReplacedByOrderId() {
        OrderInfoAdapter adapter = OrderInfoAdapter.getInstance(RuntimeEnvironment.getApplication());
        // An empty order id is refused.
        assertFalse(adapter.insert("", "/a.wav", "u1"));
        assertTrue(adapter.insert("o1", "/a.wav", "u1"));
        adapter.updateOrderStatus("o1", "2");
        assertEquals("o1", adapter.queryOrderId("/a.wav", "u1"));
        assertEquals("2", adapter.queryOrderStatusByFilePath("/a.wav", "u1"));
        assertEquals("2", adapter.queryOrderStatusByOrderId("u1", "o1"));
        assertNull(adapter.queryOrderId("/a.wav", "u2"));

        // Inserting o1 again with another path replaces the row: the old path finds nothing, and
        // the status set earlier is gone.
        assertTrue(adapter.insert("o1", "/b.wav", "u1"));
        assertNull(adapter.queryOrderStatusByOrderId("u1", "o1"));
        assertNull(adapter.queryOrderId("/a.wav", "u1"));
        // delete takes a file path, not an order id.
        adapter.delete("/b.wav");
        assertNull(adapter.queryOrderId("/b.wav", "u1"));
    }
}
