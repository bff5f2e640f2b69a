/*
 * Reads a packed resource file and hands out its entries by name and offset. setResourceFile opens
 * the file and parses its header and index, checking the total length and the version. openFile
 * then maps a name to a 1-based id, and readFile reads bytes at a position inside that entry. The
 * layout is a 16-byte header of four little-endian ints (magic, entry count, version, data size),
 * then one 64-byte index record per entry, then the data blocks, then 32 trailing bytes.
 */
package com.iflytek.recinbox.sdk.aitalk.impl;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AitalkResource {

    private static final String TAG = "Record_AitalkRes";

    protected static final int READ_BUFF_LEN = 1024;

    private final static int MD5_LEN = 32;
    private final static int ITEM_LEN = 64;
    private final static int HEAD_LEN = 4 + 4 + 4 + 4;

    private byte[] mReadBuffer;
    private String mResourceFile;
    private RandomAccessFile mFile;
    private int mResVersion;

    private class ResourceItem {
        public String mName;
        public int mLen;
        public int mOffset;
    }

    public class SizeException extends IOException {
        private static final long serialVersionUID = -6642815741873494992L;
    }

    public class VersionException extends IOException
    {
        private static final long serialVersionUID = 1512395335636986524L;
    }

    private ArrayList<ResourceItem> mResList;

    /**
     * A null name is replaced by a placeholder path so init still runs. Any IOException from init,
     * including the size and version checks, becomes ERROR_LOCAL_ENGINE_RES; 0 means success.
     */
    public int setResourceFile(String name, int res_version) {

        if(null == name) {
            name = "xxxx not set";
        }
        mResourceFile = name;
        mResVersion = res_version;
        mReadBuffer = new byte[READ_BUFF_LEN];
        try {
            init();
        } catch (IOException e) {
            Logging.e("", "", e);
            return SpeechError.ERROR_LOCAL_ENGINE_RES;
        }
        return 0;
    }

    public void close() {
        if(null != mFile) {
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }
    }

    /**
     * Returns the 1-based index of the first entry with this name, which leaves 0 free to mean not
     * found or not initialised.
     */
    public int openFile(String res_name) {

        int find = 0;
        if((null == mResList) || (null == res_name)) {
            Logging.e(TAG, "openFile NULL RES");
            return 0;
        }

        for(int i = 0; i < mResList.size(); i++) {
            if(res_name.equals(mResList.get(i).mName)) {
                find = i + 1;
                break;
            }
        }
        return find;
    }

    /**
     * Reads only when a file is open. A request for exactly READ_BUFF_LEN bytes reuses one shared
     * buffer, so the returned array is overwritten by the next such read; other lengths get a new
     * array. Entry id 1 is mResList index 0.
     */
    public byte[] readFile(int id, int pos, int len) throws IOException {

        byte[] buffer = null;
        if(READ_BUFF_LEN == len) {
            buffer = mReadBuffer;
        } else {
            buffer = new byte[len];
        }

        int real_offset = 0;
        if(null == mFile) {
            Logging.e(TAG, "readFile ERROR RES");
            throw new FileNotFoundException();
        }

        real_offset = mResList.get(id - 1).mOffset + pos;
        mFile.seek(real_offset);
        mFile.read(buffer);

        return buffer;
    }

    private void init() throws IOException {
        close();

        mResList = new ArrayList<ResourceItem>();
        mFile = new RandomAccessFile(mResourceFile, "r");
        int file_len = (int)mFile.length();

        int magic = readInt(mFile);
        int file_count = readInt(mFile);
        int version = readInt(mFile);
        int data_size = readInt(mFile);
        // For example, 2 entries and 1000 data bytes expect 1000 + 128 + 16 + 32 = 1176 bytes. Any
        // other file length throws SizeException.
        int real_size = data_size + (file_count * ITEM_LEN) + HEAD_LEN + MD5_LEN;

        if(file_len != real_size) {
            Logging.e(TAG, "error size " + file_len + " sum " + real_size);
            mFile.close();
            mFile = null;
            throw new SizeException();
        }

        Logging.i(TAG, "R_VER=" + mResVersion + " VER=" + version +
                " file_len " + file_len + " data_size " + data_size);
        if(version != mResVersion) {
            mFile.close();
            mFile = null;
            throw new VersionException();
        }

        // Data starts right after the index. With 2 entries the first block is at 16 + 128 = 144,
        // and the second at 144 plus the first entry's length.
        int offset_len = HEAD_LEN + (file_count * ITEM_LEN);
        for(int i = 0; i < file_count; i++) {
            ResourceItem item = new ResourceItem();
            byte[] name_buf = new byte[ITEM_LEN - 4];
            mFile.read(name_buf);
            item.mLen = readInt(mFile);
            // Each record is a 60-byte name followed by a 4-byte length. String.trim strips
            // characters at or below space, including NUL, which removes the name's padding.
            item.mName = new String(name_buf).trim();
            item.mOffset = offset_len;
            offset_len += item.mLen;
            mResList.add(item);
        }
    }

    private static final int readInt(RandomAccessFile in) throws IOException
    {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // The bytes are little-endian: 0x10 0x00 0x00 0x00 gives 16. A read past end of file
        // returns -1, which makes the OR negative and raises EOFException.
        return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
    }
}
