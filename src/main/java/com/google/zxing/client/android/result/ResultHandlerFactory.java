/*
 * Parses a raw decode result once, then builds the handler that the capture activity uses to
 * display it. The parsed form goes through a switch on its type and is then passed, with the raw
 * result, to the handler.
 */
package com.google.zxing.client.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * Creates ResultHandlers from ZXing Results. Every parsed result type is
 * currently handled as text.
 */
public final class ResultHandlerFactory {

    /**
     * The private constructor means the class is used only through its static method.
     */
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        // Each listed case only breaks, and there is no default, so any type, listed or not, falls
        // through to the return below.
        switch (result.getType()) {
            case ADDRESSBOOK:
                break;
            case EMAIL_ADDRESS:
                break;
            case PRODUCT:
                break;
            case URI:
                break;
            case TEXT:
                break;
            case GEO:
                break;
            case TEL:
                break;
            case SMS:
                break;
            case CALENDAR:
                break;
            case WIFI:
                break;
            case ISBN:
                break;
            case VIN:
                break;
        }
        return new TextResultHandler(activity, result, rawResult);
    }

    /**
     * The switch above calls getType() on whatever this returns.
     */
    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }
}
