/*
 * Mirrors a recognition session to two files named after the thread id under external storage: a
 * text log of begin, results, errors and end, and a raw dump of every audio buffer written.
 * Whether logging is on is read once from DebugLog at construction, so later changes do not affect
 * an existing logger. onSessionBegin truncates and reopens both files, the other methods append to
 * them, and onSessionEnd closes them. A file that fails to open stays null, and writes to it are
 * skipped.
 */
package com.iflytek.msc.impl;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@brief 类MscLogger.java的实现描述：用于记录log和声音数据
 *
 */
public class MscLogger {

    private boolean mLogginFlag = false;
    private SimpleDateFormat mDateFormat = null;

    private String TAG = "SPEECH_MscLogger";
    /**
     * Both handles stay open from onSessionBegin until onSessionEnd or the next onSessionBegin.
     */
    private RandomAccessFile mLogFile = null;
    private RandomAccessFile mPcmFile = null;
    private String mThreadId = "";
    public MscLogger(String threadId) {
        mThreadId = threadId;
        TAG += mThreadId;
        mLogginFlag = DebugLog.isMscLogging();
    }

    /**
     *sessionBegin时记录log
     */
    public void onSessionBegin(char[] clientSessionId, String param){
        if (!mLogginFlag) {
            return;
        }
        // Closing first ends any earlier session that never reached onSessionEnd before its files
        // are reopened.
        closeFile();
        if (null == clientSessionId) {
            Logging.d(TAG, "onSessionBegin null session.");
            return;
        }
        String sid = new String(clientSessionId);
        // Names use the thread id, not the session id, so thread "1" always writes msc/1.log and
        // msc/1.pcm and each session overwrites the last.
        String prefix = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/"+mThreadId;
        String logfile = prefix+".log";
        String pcmFile = prefix +".pcm";
        try {
            mLogFile = new RandomAccessFile(logfile, "rw");
            // Truncates any content left from an earlier session.
            mLogFile.setLength(0);
        } catch (IOException ex) {
            Logging.d(TAG, "IOException " + logfile);
        }

        try {
            mPcmFile = new RandomAccessFile(pcmFile, "rw");
            mPcmFile.setLength(0);
        } catch (IOException ex) {
            Logging.d(TAG, "IOException " + pcmFile);
        }

        String msg = getDate() + "onSessionBegin thread_id: "+mThreadId +" clientSessionId: "+ sid +" params: "+param+"\n";
        // If the log failed to open, writeData skips this message.
        writeData(mLogFile, msg.getBytes());
    }

    /**
     *appendData时记录声音
     */
    public void appendData( byte[] data ){
        if(!mLogginFlag){
            return;
        }
        // Raw bytes are appended with no header; the empty buffer from endPutData adds nothing.
        writeData( mPcmFile ,  data );
    }

    /**
     *sessionEnd时记录log
     * @param sid
     */
    public void onSessionEnd(final String sid){
        if (!mLogginFlag) {
            return;
        }

        String strId = "none";
        // A sid of 2 to 64 characters is logged as is; null, empty, one-character or longer values
        // become none.
        if (null != sid && sid.length() <= 64 && sid.length() > 1) {
            strId = sid;
        }
        String msg = getDate() + "onSessionEnd sid: "+strId+"\n";
        writeData(mLogFile , msg.getBytes());
        // Closes both files, so later appends and results are dropped until the next
        // onSessionBegin.
        closeFile();
    }

    /**
     *getResult时记录结果
     * @param res
     */
    public void onResult(byte[] res){
        if (!mLogginFlag) {
            return;
        }

        if (null == res){
            return;
        }

        String strRes = "";
        try {
            // If UTF-8 decoding fails, an empty result is logged.
            strRes = new String(res,"utf-8");
        } catch (UnsupportedEncodingException e) {
            Logging.d(TAG, "UnsupportedEncodingException");
        }

        String msg = getDate() + "result: "+strRes + "\n";
        writeData(mLogFile, msg.getBytes());
    }

    /**
     *出错时记录错误信息
     * @param error
     */
    public void onError(int error){
        if (!mLogginFlag) {
            return;
        }
        String msg = getDate() + "error: "+error + "\n";
        writeData(mLogFile, msg.getBytes());
    }

    /**
     * Each file is closed separately, so a failure on one still closes the other; the handles are
     * then nulled so later writes do nothing.
     */
    private void closeFile(){
        if(null != mLogFile){
            try {
                mLogFile.close();
            }
            catch(IOException ex){
                Logging.d(TAG, "IOException " + mLogFile);
            }
            mLogFile = null;
        }

        if(null != mPcmFile){
            try {
                mPcmFile.close();
            }
            catch(IOException ex){
                Logging.d(TAG, "IOException " + mPcmFile);
            }
            mPcmFile = null;
        }
    }

    private void writeData(RandomAccessFile file , byte[] data){
        if(null == file || null == data){
            return;
        }
        try {
            file.write(data);
        }
        catch(IOException ex){
            Logging.d(TAG, "IOException " + file);
        }
    }
    
    /**
     * Builds a timestamp prefix with milliseconds and a trailing space, created once per logger.
     */
    @SuppressLint("SimpleDateFormat")
	private String getDate(){
        if (null == mDateFormat) {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS ");
        }
        return mDateFormat.format(new Date()) ;
    }
}
