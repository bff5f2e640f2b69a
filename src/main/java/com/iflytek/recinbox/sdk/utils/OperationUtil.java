/*
 * Compresses and decompresses byte arrays with GZIP in memory, and XORs the front of a byte array
 * with a key in place. gZip and unGZip are inverses: each pumps the input through a GZIP stream
 * into a growing byte buffer. Both log and swallow I/O failures instead of throwing, so callers
 * must check what comes back.
 */
package com.iflytek.recinbox.sdk.utils;

import android.os.Build;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class OperationUtil {

    private static final String TAG = "DataUtil";

    /**
     * 压缩时读取数据的缓冲区大小
     */
    private static final int DEFAULT_BUFFER_SIZE   =   8192;

    /**
     * gZip压缩
     */
    public static byte[] gZip(byte[] content) {

        ByteArrayOutputStream bos = null;

        GZIPOutputStream out = null;

        ByteArrayInputStream bis = null;

        byte[] data = null;

        try {
            bis = new ByteArrayInputStream(content);
            bos = new ByteArrayOutputStream();
            out = new GZIPOutputStream(bos);

            int count = 0;

            data = new byte[DEFAULT_BUFFER_SIZE];

            // Copies the input in chunks of at most 8192 bytes; a 20000-byte input is written as
            // 8192, 8192 and 3616.
            while ((count = bis.read(data)) != -1) {
                out.write(data, 0, count);
            }

            // finish writes the last deflated data and the GZIP trailer into bos, so it must run
            // before toByteArray or the bytes would form an incomplete stream.
            out.finish();
            // On API level 19 the flush after finish is skipped; on every other level it runs.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                out.flush();
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            DebugLog.e(TAG, "gZip() error!", e);

        } catch (NumberFormatException e) {
            DebugLog.e(TAG, "gZip() error!", e);

        } finally {
            if (null != out) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

            if (null != bos) {
                try {
                    bos.flush();
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

            if (null != bis) {
                try {
                    bis.close();
                    bis = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

        }

        return data;
    }

    /**
     * 解压缩gZip压缩数据
     */
    public static byte[] unGZip(byte[] content) {

        byte[] data = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        ByteArrayInputStream bInputStream = null;
        GZIPInputStream inputStream = null;
        DataInputStream oInputStream = null;

        // Stays null if decompression fails, so malformed or truncated GZIP input gives null.
        byte[] trueData = null;
        try {
            int count = 0;

            bInputStream = new ByteArrayInputStream(content);
            inputStream = new GZIPInputStream(bInputStream);
            oInputStream = new DataInputStream(inputStream);

            // 此处为解压的操作，每次最多读取1024字节，全部写入out
            while ((count = oInputStream.read(data, 0, data.length)) != -1) {
                out.write(data, 0, count);
            }

            // 实际为解压之后的真正数据
            trueData = out.toByteArray();

        } catch (IOException e) {
            DebugLog.e(TAG, "unGZip() error!", e);

        } finally {

            // Closing the DataInputStream also closes the GZIPInputStream and byte stream it
            // wraps, so the closes below act on streams that are already closed.
            if (null != oInputStream) {
                try {
                    oInputStream.close();
                    oInputStream = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

            if (null != bInputStream) {
                try {
                    bInputStream.close();
                    bInputStream = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    // Do Nothing
                }
            }

        }

        return trueData;
    }

    /**
     * 加密
     * @param cSrc 待加密数据
     * @param pwd 秘钥
     */
    public static final byte[] encrypt(byte cSrc[], byte[] pwd) {
        // Returns null when the key is null, empty or longer than the data.
        if(pwd == null || pwd.length == 0 || pwd.length > cSrc.length){
            return null;
        }
        // Only the first pwd.length bytes change, and the caller's array itself is modified and
        // returned; with a 3-byte key and 10 bytes of data, bytes 0 to 2 are XORed and 3 to 9 stay
        // as they were. Applying the same key again restores the input.
        for (int x = 0; x < pwd.length; x++) {
            //使用异或运算
            cSrc[x] ^= pwd[x];
        }
        return cSrc;
    }

}
