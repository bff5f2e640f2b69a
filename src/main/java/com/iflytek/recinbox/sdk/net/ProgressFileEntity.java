/*
 * Request body built on FileEntity that sends an in-memory byte array while reporting progress.
 * The constructor records the file's length, and writeTo passes it as the progress total, while
 * the bytes written and the reported content length both come from the array. When a callback is
 * set, writeTo streams the array in 4096-byte chunks. setCancel may be called from another thread
 * through the volatile flag, and it stops the loop between chunks.
 */
package com.iflytek.recinbox.sdk.net;

import android.util.Log;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.entity.FileEntity;

public class ProgressFileEntity extends FileEntity{
	private static final String TAG = "ProgressFileEntity";
	
	private byte[]mDatas;
	private File mFile=null;
	private byte[] mHeader;
	/**
	 * Volatile so that a cancel set from another thread is seen by the write loop before its next
	 * chunk.
	 */
	private volatile boolean mCancel = false;
	private ProgressCallback callback = null;
	private long mFileLength;
	private long sended = 0;
	
	public ProgressFileEntity(File file,byte[]data,String contentType,ProgressCallback callback){
		super(file,contentType);
		this.mFile = file;
		this.mFileLength = getFileLenth(file);
		setContentType(contentType);
		this.mDatas=data;
		// Four-byte big-endian length of data; for 300 bytes this is 0x00, 0x00, 0x01, 0x2C. A
		// null data array throws here.
		this.mHeader= createHeader(data.length);
		this.callback = callback;
		DebugLog.d("OperationUploadImpl", " ---ProgressFileEntity()---");
	}
	
	private byte[] createHeader(int length) {
		return intToByteArray(length);
	}
	@Override
	public long getContentLength() {
		return this.mDatas.length;
	}
	public void setCancel(boolean isCancel){
		mCancel = isCancel;
	}
	@Override
	public void writeTo(OutputStream outstream)throws IOException{
		long total = mFileLength;
		try{
			DebugLog.d("OperationUploadImpl", " ---writeTo()---");
			if(null != callback){
				DebugLog.d("OperationUploadImpl", " ---for---");
				int writed=0;
				int len=4096;
				// For 10000 bytes, loop is 3: the chunks at 0 and 4096 are full, and the third
				// pass shrinks len to 1808, ending at 10000. For an exact multiple such as 8192,
				// the last pass writes zero bytes and reports 8192 again.
				int loop=mDatas.length/len+1;
				// write in 4096-byte chunks, reporting progress, until done or cancelled
				for(int i=0;i<loop && !mCancel;i++){
					writed=i*len;
					if(writed+len>=mDatas.length){
						len=mDatas.length-writed;
					}
					outstream.write(mDatas,writed, len);
					callback.onProgress(writed+len, total);
					sended = writed+len;
					Log.d(TAG, "已发送："+sended+"," + total);
				}
			}else{
				DebugLog.d("OperationUploadImpl", " ---else---");
				// Without a callback the array goes out in a single write, with no progress
				// reports and no cancel check.
				outstream.write(mDatas);
			}
			
		}catch(IOException e){
			DebugLog.d(TAG, "writeTo() error");
			throw e;
		}
	}
	
	private byte[] intToByteArray(int datalen) {
		byte[] result=new byte[4];
		result[0]=(byte)((datalen>>24)&0xFF);
		result[1]=(byte)((datalen>>16)&0xFF);
		result[2]=(byte)((datalen>>8)&0xFF);
		result[3]=(byte)(datalen&0xFF);
		return result;
	}
	
	/**
	 * Returns 0 for a null file, a missing file or a failed read; lengths above Integer.MAX_VALUE
	 * are cut short by the int cast.
	 */
	private int getFileLenth(File file){
		int file_len = 0;
		RandomAccessFile tmp_file = null;
		if(null == file)
			return 0;
		if(!file.exists())
			return 0;
		try {
			tmp_file = new RandomAccessFile(file,"r");
			file_len = (int) tmp_file.length();
		} catch (IOException e) {
			
		}finally{
			try {
				if(null != tmp_file)
					tmp_file.close();
			} catch (IOException e) {				
			}
		}
		return file_len;
	}
	
	@Override
	public boolean isRepeatable() {
		// Marks the body as not replayable, so the HTTP client cannot resend it on a retry.
		return false;
	}
}
