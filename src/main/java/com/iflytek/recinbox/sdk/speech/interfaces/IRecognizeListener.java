/*
 * Declares callbacks for the start, each result and the end of a recognition.
 */
package com.iflytek.recinbox.sdk.speech.interfaces;

import android.os.Bundle;

public interface IRecognizeListener {
    void onStart(Bundle params);

    void onResult(Bundle params, String result);

    void onFinish(Bundle params, int errorCode);
}
