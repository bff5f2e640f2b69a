package com.iflytek.recinbox.sdk.blc.log.impl;

import android.content.Context;

import com.iflytek.blc.log.LogPriority;
import com.iflytek.recinbox.sdk.blc.log.entities.LogConstants;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.speech.impl.MscSampleRate;

import java.util.HashMap;

/**
 * <p> Blc log notify module, the duration statistics of MSC recognition recording.
 */
public class RecognizerDurationLogHelper extends AbsBlcOpLogHelper {
	private static RecognizerDurationLogHelper mInstance;
	private long dataLength = 0;
	private static final int BIT_16K = 16;//16Bits  16K
	public RecognizerDurationLogHelper(Context context){
		super(context.getApplicationContext());
		dataLength = 0;
	}
	
	
	/**
	 * get the count of binary data calling back in every time.
	 * @param length byte count of the data chunk
	 */
	public void appendDataLength(int length) {
		// Accumulates across chunks until addLog reports and resets the total.
		dataLength += length;
	}

	public void addLog(MscSampleRate sampleRate) {
		if(null == sampleRate){
			return;
		}
		long duration = 0;
		if(dataLength <= 0){
			return;
		} 
		if(sampleRate == MscSampleRate.SAMPLE_RATE_16K){
			// Bytes as 16-bit single-channel samples to milliseconds: 32000 bytes at 16K gives
			// 32000*8*1000/256000 = 1000 ms.
			duration = dataLength * 8 * 1000 / (16 * 16 * 1000);
		} else if(sampleRate == MscSampleRate.SAMPLE_RATE_8K){
			duration = dataLength * 8 * 1000 / (16 * 8 * 1000);
		}
		// Any other rate leaves duration at 0, and it is still logged.
		Logging.d(TAG, "RecognizerDurationLogHelper duration: " + duration);
		
		long time = System.currentTimeMillis();
		HashMap<String, String> customParams = new HashMap<String, String>();
		customParams.put("d_duration", duration + "");
		super.appendOpLog(OperationCode.OP_RECOGNIZER_DURATION, time, time, LogConstants.RESULT_SUCCESS,customParams, LogPriority.RealTime);
		dataLength = 0;
	}
}
