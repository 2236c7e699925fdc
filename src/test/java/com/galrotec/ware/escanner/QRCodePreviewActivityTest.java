/*
 * Drives the QR preview from FreeTextGeneratorActivity: text typed there travels in the started
 * intent to a real QRCodePreviewActivity. One test decodes the drawn bitmap back with ZXing's
 * reader to prove the round trip. The other checks that empty input yields only a message.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodePreviewActivityTest {

    /** Types the text into the free-text screen, taps generate and opens the started preview. */
    private QRCodePreviewActivity generateFromFreeText(String text) {
        FreeTextGeneratorActivity generator = Robolectric.buildActivity(FreeTextGeneratorActivity.class).setup().get();
        generator.inputEditText.setText(text);
        generator.generateCodeButton.performClick();
        Intent intent = shadowOf(generator).getNextStartedActivity();
        assertEquals(QRCodePreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QRCodePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextShowsItsQrCode() throws Exception {
        // The text holds characters outside Latin-1, so getting it back unchanged shows that the
        // UTF-8 hint took effect.
        QRCodePreviewActivity preview = generateFromFreeText("hello world, Zoë € Ωmega");

        Bitmap bitmap = ((BitmapDrawable) preview.qrCodeImageView.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels are turned into luminance and thresholded, so the reader sees dark and
        // light modules.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("hello world, Zoë € Ωmega", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void emptyTextShowsMessageAndNoCode() {
        // The generator still starts the preview for empty input, and the preview itself refuses
        // it.
        QRCodePreviewActivity preview = generateFromFreeText("");

        assertNull(preview.qrCodeImageView.getDrawable());
        assertEquals(preview.getString(R.string.no_text_to_encode_message), ShadowToast.getTextOfLatestToast());
    }
}
