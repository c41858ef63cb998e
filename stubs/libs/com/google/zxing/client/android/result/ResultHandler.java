/*
 * Stand-in for the ResultHandler of ZXing's Android app classes, which no registry serves:
 * holds a scanned code's raw and parsed results for the scanning screen.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {
    private final ParsedResult result;
    private final Result rawResult;

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.result = result;
        this.rawResult = rawResult;
    }

    public final ParsedResult getResult() {
        return result;
    }

    public final Result getRawResult() {
        return rawResult;
    }

    /** The text shown to the user for this code. */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult().replace("\r", "");
    }
}
