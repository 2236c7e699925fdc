/*
 * Reads text from the starting intent, encodes it with ZXing into a QR module matrix, and paints
 * that matrix pixel by pixel into a bitmap for the image view. Everything happens once in
 * onCreate. Missing text ends with a toast and an encoding failure with a log entry, and both
 * leave the image empty.
 */
package com.galrotec.ware.escanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrotec.ware.escanner.Helpers.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Shows the QR code of the text handed in under Utils.TEXT_INPUT.
 */
public class QRCodePreviewActivity extends AppCompatActivity {

    /**
     * Width and height of the drawn code, in pixels.
     */
    private static final int QR_CODE_SIZE = 512;

    ImageView qrCodeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_preview);
        qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);

        String text = getIntent().getStringExtra(Utils.TEXT_INPUT);
        // ZXing refuses empty content, so missing or empty text only shows a message.
        if (text == null || text.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.no_text_to_encode_message), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // UTF-8, so that text beyond Latin-1 (names, places) is encoded as typed.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // The sizes are read from the matrix, so the pixel array and the loop bounds always
            // match what was encoded.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Dark modules on white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with a width of 512, module (x=3, y=2) lands at 2*512+3 =
                    // 1027.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            qrCodeImageView.setImageBitmap(bitmap);
        } catch (WriterException ex) {
            // The failure is only logged, and the image view gets no bitmap.
            Log.e(Utils.ERROR_TAG, ex.toString());
        }
    }
}
