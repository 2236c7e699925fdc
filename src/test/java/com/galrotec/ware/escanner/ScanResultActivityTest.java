/*
 * Checks how ScanResultActivity treats scanned text, starting it the way MainActivity does, with
 * the text under Utils.SCAN_RESULT. The intelligent_interpretation preference is saved before each
 * start. With it on, recognised content opens an ACTION_VIEW intent whose data URI is compared,
 * and other content is only shown as text. Images sent as base64 data URIs are decoded and shown
 * in an ImageView.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.ware.escanner.Helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    /** Opens the result screen as MainActivity does after a scan. */
    private ScanResultActivity scanned(String content, boolean interpretation) {
        // Committed before the activity is built, so the value is in place when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("intelligent_interpretation", interpretation).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class);
        intent.putExtra(Utils.SCAN_RESULT, content);
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private static String shownText(ScanResultActivity activity) {
        // The shown content is the first child of previewLayout.
        return ((TextView) activity.previewLayout.getChildAt(0)).getText().toString();
    }

    private String openedUri(String content) {
        // Interpretation is on, and the next started activity must be a view intent.
        Intent intent = shadowOf(scanned(content, true)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void interpretationOpensRecognisedContent() {
        assertEquals("https://play.google.com/store/apps/details?id=org.example", openedUri("https://play.google.com/store/apps/details?id=org.example"));
        assertEquals("http://www.play.google.com/store/apps/details?id=org.example", openedUri("www.play.google.com/store/apps/details?id=org.example"));
        assertEquals("https://example.org/page", openedUri("https://example.org/page"));
        assertEquals("http://www.example.org", openedUri("www.example.org"));
        // A bare e-mail address becomes a mailto link with subject eScanner and body Body.
        assertEquals("mailto:someone@example.org?subject=eScanner&body=Body", openedUri("someone@example.org"));
        // Latitude:<lat>, Longitude:<lon> becomes a geo URI that also queries the same point.
        assertEquals("geo:52.5,13.4?q=52.5,13.4", openedUri("Latitude:52.5, Longitude:13.4"));
    }

    @Test
    public void base64ImageIsShownAsImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 2x3 PNG; only its size is checked after decoding.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        ScanResultActivity activity = scanned("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), true);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.previewLayout.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(2, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    @Test
    public void vCardAndUninterpretedContentAreOnlyShown() {
        String vCard = "BEGIN:VCARD\nFN:Alice\nEND:VCARD";
        ScanResultActivity activity = scanned(vCard, true);
        assertEquals(vCard, shownText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Coordinates given in the reverse order are not recognised.
        activity = scanned("Longitude:13.4, Latitude:52.5", true);
        assertEquals("Longitude:13.4, Latitude:52.5", shownText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With interpretation off, even a web address is only shown.
        activity = scanned("www.example.org", false);
        assertEquals("www.example.org", shownText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noContentShowsMessage() {
        // A null scan result adds nothing to the layout and shows a message.
        ScanResultActivity activity = scanned(null, true);

        assertEquals(0, activity.previewLayout.getChildCount());
        assertEquals(activity.getString(R.string.no_content_found_message), ShadowToast.getTextOfLatestToast());
    }
}
