/*
 * Shows a QR code encoded from the "qr_string" intent extra, with a back control that closes the
 * screen. onCreate sets the layout first, because setupQrImage looks up the image view in it. The
 * code is drawn as a square bitmap sized to the screen's shorter side.
 */
package com.pelmetra.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.BarcodeEncoder;

import push.lite.pelmetra.com.R;

public class PresentedQRCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_presented_qrcode);

        // Without the extra, no bitmap is set, and only the back control does anything.
        if (getIntent().hasExtra("qr_string")) {
            String qr_string = getIntent().getStringExtra("qr_string");

            setupQrImage(qr_string);
        }


        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
                {
                    finish();
                }
        });
    }


    private void setupQrImage(String qr_string) {

        ImageView imageView = findViewById(R.id.qr_image);
        BarcodeEncoder encoder = new BarcodeEncoder();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        Bitmap bm_qr;

        try
        {
            // The shorter display side sets both dimensions so the square fits in either
            // orientation; for example, a 1080x2400 display gives a 1080x1080 bitmap.
            if (width < height)
            {
                bm_qr = encoder.encodeBitmap(qr_string, BarcodeFormat.QR_CODE, width, width);
            }
            else
            {
                bm_qr = encoder.encodeBitmap(qr_string, BarcodeFormat.QR_CODE, height, height);
            }

            imageView.setImageBitmap(bm_qr);
        }
        catch (WriterException e)
        {
            // If encoding fails, the stack trace is printed and the image view is left without a
            // bitmap.
            e.printStackTrace();
        }
    }

}
