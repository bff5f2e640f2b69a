/*
 * Enumerates two sample rate choices: 8 kHz and 16 kHz.
 */
package com.iflytek.recinbox.sdk.speech.impl;

public enum MscSampleRate {
	
	/**
	 * 8k采样率
	 */
	SAMPLE_RATE_8K,

	/**
	 * 16k采样率
	 */
	SAMPLE_RATE_16K
	
}
