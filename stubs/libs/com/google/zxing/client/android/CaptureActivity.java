/*
 * Stand-in for the CaptureActivity of ZXing's Android app classes, which no registry serves.
 * There is no camera preview here: the screen offers a picture from the gallery, decodes it with
 * zxing core and answers like the scanner, RESULT_OK with the code's text in "SCAN_RESULT"; with the
 * "HasManualBtn" extra it also offers manual entry, which answers "MANUAL". Back cancels.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tvStatus = new TextView(this);
        tvStatus.setText("Pick a picture of the QR code");
        layout.addView(tvStatus);
        Button btnAlbum = new Button(this);
        btnAlbum.setText("Album");
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });
        layout.addView(btnAlbum);
        if (getIntent().getBooleanExtra("HasManualBtn", false)) {
            Button btnManual = new Button(this);
            btnManual.setText("Manual");
            btnManual.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishWith("MANUAL", null);
                }
            });
            layout.addView(btnManual);
        }
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        Result rawResult = bitmap == null ? null : decode(bitmap);
        if (rawResult == null) {
            tvStatus.setText("No QR code found in the picture");
            return;
        }
        handleDecode(rawResult);
    }

    /** Reads the code in the picture with zxing core; null when there is none. */
    public Result decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Shows what was read and hands the code's text back to the caller. */
    public void handleDecode(Result rawResult) {
        ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
        tvStatus.setText(handler.getDisplayContents());
        finishWith(rawResult.getText(), rawResult.getBarcodeFormat().toString());
    }

    private void finishWith(String text, String format) {
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", text);
        if (format != null)
            result.putExtra("SCAN_RESULT_FORMAT", format);
        setResult(RESULT_OK, result);
        finish();
    }
}
