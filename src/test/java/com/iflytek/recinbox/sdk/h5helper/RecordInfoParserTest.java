/*
 * Checks that RecordInfoParser turns the page's record JSON into a RecordInfo. The size and title
 * are taken from the file at filePath, not from the JSON. It also checks how the parser handles
 * broken and partial input, and how PayResult splits a "key={value};..." reply string. The file is
 * written into the app's files directory before parsing, because the size assertion needs it to
 * exist.
 */
package com.iflytek.recinbox.sdk.h5helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.recinbox.sdk.db.DbConstant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordInfoParserTest {

    @Test
    public void pageJsonBecomesARecordWithSizeAndTitleFromTheFile() throws Exception {
        // The space and the ".amr" extension make the expected title "call 01" show that only the
        // extension is stripped.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "call 01.amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1234]);
        out.close();
        String json = "{\"fileId\":\"f1\",\"filePath\":\"" + file.getAbsolutePath() + "\",\"date\":1700000000000,"
                + "\"desc\":\"meeting\",\"duration\":65,\"type\":\"2x\",\"callName\":\"Li\",\"callNumber\":\"10086\","
                + "\"ringDuration\":3}";
        RecordInfo info = RecordInfoParser.getInstance().parseRecordInfoResult(json);
        assertEquals("f1", info.getFileId());
        // 1234 is the number of bytes written above; the JSON carries no size at all.
        assertEquals(1234, info.getFilesize());
        assertEquals("call 01", info.getTitle());
        assertEquals(65, info.getDuration());
        // The type string "2x" yields only its first character, '2'.
        assertEquals('2', info.getType());
        assertEquals("Li", info.getCallName());
        assertEquals(3, info.getRingDuration());
        // The JSON has no orderid key, so the field stays null.
        assertNull(info.getOrderid());

        // The JSON is unterminated and its duration is not a number. The parser still returns a
        // record, with no fileId and the normal-record default type, instead of throwing.
        RecordInfo broken = RecordInfoParser.getInstance().parseRecordInfoResult("{\"fileId\":\"f2\",\"duration\":\"x\"");
        assertNull(broken.getFileId());
        assertEquals(DbConstant.TYPE_NORMAL_RECORD, broken.getType());

        // A path with no extension keeps its last segment whole as the title; a JSON with no
        // filePath still yields its duration.
        assertEquals("call", RecordInfoParser.getInstance().parseRecordInfoResult("{\"filePath\":\"/r/call\"}").getTitle());
        assertEquals(5, RecordInfoParser.getInstance().parseRecordInfoResult("{\"duration\":5}").getDuration());
    }

    @Test
    public void payResultSplitsStatusMemoAndResult() {
        // Each value sits in braces after its key, and result keeps its inner quotes.
        PayResult paid = new PayResult("resultStatus={9000};memo={ok};result={out_trade_no=\"1\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"1\"", paid.getResult());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={cancelled};result={}").getResultStatus());
        // An empty string yields a null status rather than an exception.
        assertNull(new PayResult("").getResultStatus());
    }
}
