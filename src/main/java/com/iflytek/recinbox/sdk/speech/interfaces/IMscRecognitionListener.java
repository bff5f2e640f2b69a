/*
 * Declares callbacks for recognition errors, final results and partial results.
 */
package com.iflytek.recinbox.sdk.speech.interfaces;

public interface IMscRecognitionListener {
    void onError(int errorCode);

    void onResults(String results);

    void onPartialResults(String results);
}
