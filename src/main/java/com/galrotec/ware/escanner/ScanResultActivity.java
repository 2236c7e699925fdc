package com.galrotec.ware.escanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotec.ware.escanner.Helpers.Utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a scanned code's content as text. With the interpretation setting on, recognised content
 * is also handed to another app.
 */
public class ScanResultActivity extends AppCompatActivity {

    LinearLayout previewLayout;
    SharedPreferences sharedPref;
    private boolean mUseInterpretation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once on create, so a settings change applies to the next result screen.
        mUseInterpretation = sharedPref.getBoolean(getString(R.string.intelligent_interpretation), false);
        previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
        // Cleared so that the views added by displayContent are the only children.
        previewLayout.removeAllViews();

        Intent intent = getIntent();
        if (intent != null) {
            String content = intent.getStringExtra(Utils.SCAN_RESULT);
            displayContent(content);
        }
    }

    /**
     * Retrieve the contents of the QR Code and display it on the screen in appropriate format
     * @param content the content of the QR Code
     */
    private void displayContent(String content) {
        if (content != null) {
            // The checks run in order and the first match wins. Play Store links must be tested
            // before general URLs, because every Play Store link also passes isUrlContent.
            if (isPlayStoreLink(content)) {
                if (mUseInterpretation) {
                    // The raw text is still shown below whether or not the link is opened. A link
                    // that starts with "www." gets a scheme, as in the URL branch, so that a
                    // browser can open it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.startsWith("www.") ? "http://" + content : content));
                    startActivity(browserIntent);
                }

                // Display the un-decoded URL
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            } else if (isBase64Image(content)) {
                if (mUseInterpretation) {
                    try {
                        // Only the part that isBase64Encoded checked is decoded: with "base64" in
                        // the content, the text after the comma. BitmapFactory returns null for
                        // bytes it cannot decode, which leaves the ImageView empty.
                        String base64Part = content.contains("base64") ? content.split(",")[1] : content;
                        byte[] imageBytes = Base64.decode(base64Part.getBytes("UTF-8"), Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        // Display the image
                        ImageView imagePreview = new ImageView(this);
                        imagePreview.setImageBitmap(bmp);
                        previewLayout.addView(imagePreview);
                    } catch (UnsupportedEncodingException uex) {
                        Log.d(Utils.ERROR_TAG, uex.toString());
                        // Display the raw content
                        TextView previewText = new TextView(this);
                        previewText.setText(content);
                        previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        previewText.setTextIsSelectable(true);
                        previewLayout.addView(previewText);
                    }
                } else {
                    // Display the raw content
                    TextView previewText = new TextView(this);
                    previewText.setText(content);
                    previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    previewText.setTextIsSelectable(true);
                    previewLayout.addView(previewText);
                }
            } else if (isUrlContent(content)) {
                if (mUseInterpretation) {
                    if (!URLUtil.isHttpUrl(content) && !URLUtil.isHttpsUrl(content)) {
                        content = "http://" + content;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                    startActivity(browserIntent);
                }
                // Display the URL
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            } else if (isEmailAddress(content)) {
                if (mUseInterpretation) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Subject and body are fixed. The scanned text becomes the recipient as it is.
                    String uriText = "mailto:" + content + "?subject=" + "eScanner" + "&body=" + "Body";
                    Uri data = Uri.parse(uriText);
                    intent.setData(data);
                    startActivity(intent);
                }
                // Display the Email Address
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            } else if (isGeolocation(content)) {
                if (mUseInterpretation) {
                    // Expects the format GeneratorActivity writes. For "Latitude:52.5,
                    // Longitude:13.4", lat is the text between "latitude:" and the next comma
                    // (52.5), and lon is everything after "longitude:" (13.4). parseDouble ignores
                    // the surrounding spaces. Values that do not parse open no map; the text is
                    // still shown below.
                    try {
                        double lat = Double.parseDouble(content.toLowerCase().split("latitude:")[1].split(",")[0]);
                        double lon = Double.parseDouble(content.toLowerCase().split("longitude:")[1]);

                        // The q parameter places a marker at the same point the map centres on.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
                        startActivity(intent);
                    } catch (NumberFormatException nex) {
                        Log.d(Utils.ERROR_TAG, nex.toString());
                    }
                }

                // Display the geo-location data
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            } else if (isVCard(content)) {
                // vCards are only shown as text, whatever the setting.
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            } else {
                TextView previewText = new TextView(this);
                previewText.setText(content);
                previewText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                previewText.setTextIsSelectable(true);
                previewLayout.addView(previewText);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_content_found_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check if the QR Code data represents geo-location data
     * @param data the QR Code data
     * @return true if the QR Code data represents geo-location data, false otherwise
     */
    private boolean isGeolocation(String data) {
        // Checks only that both labels are present, ignoring case. The values are not validated
        // here; displayContent skips the map when they do not parse.
        if (data.toLowerCase().contains("latitude:") && data.toLowerCase().contains("longitude:")) {
            return true;
        }
        return false;
    }

    /**
     * Check if the QR Code data represents vCard data
     * @param data the QR Code data
     * @return true if the QR Code data represents vCard data, false otherwise
     */
    private boolean isVCard(String data) {
        if (data.toLowerCase().contains("begin:vcard") && data.toLowerCase().contains("end:vcard")) {
            return true;
        }
        return false;
    }

    /**
     * Check if the QR Code data is an E-mail address
     * @param strEmail the QR Code data
     * @return true if the QR Code data is an E-mail address, false otherwise
     */
    private boolean isEmailAddress(String strEmail) {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(strEmail);
        boolean matchFound = m.matches();

        if (matchFound) {
            return true;
        }
        return false;
    }

    /**
     * Check if the QR Code data is a Google Play Store link
     * @param strUrl the QR Code data
     * @return true if the QR Code data is a Google Play Store link, false otherwise
     */
    private boolean isPlayStoreLink(String strUrl) {
        if (isUrlContent(strUrl) && strUrl.contains("play.google.com/store")) {
            return true;
        }
        return false;
    }

    /**
     * Check if the QR Code data is a URL
     * @param strUrl the QR Code data
     * @return true if the QR Code data is a URL, false otherwise
     */
    private boolean isUrlContent(String strUrl) {
        return URLUtil.isHttpUrl(strUrl) || URLUtil.isHttpsUrl(strUrl) || strUrl.startsWith("www.");
    }

    /**
     * Check if the QR Code data is a Base64 encoded string or not
     * @param data the QR Code data
     * @return true if the QR Code data is a Base64 encoded string, false otherwise
     */
    private boolean isBase64Encoded(String data) {
        boolean isBase64Encoded = false;
        try {
            String strValue = data;
            // For input such as "data:image/png;base64,iVBO", only the text between the first and
            // second comma is checked. If "base64" appears without a comma, the index throws and
            // the result is false.
            if (strValue.contains("base64")) {
                strValue = data.split(",")[1];
            }
            // Whole-string match on groups of four Base64 characters, with "=" padding allowed
            // only in the last group. The length must be a multiple of 4, and an empty string does
            // not match.
            Pattern p = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
            Matcher m = p.matcher(strValue);
            boolean matchFound = m.matches();

            if (matchFound) {
                isBase64Encoded = true;
            }
        } catch (Exception ex) {
            Log.d("Error! ", ex.toString());
        }

        return isBase64Encoded;
    }

    /**
     * Check if the QR Code data contains a Base64 image
     * @param data the QR Code data
     * @return true if the QR Code data contains a Base64 image, false otherwise
     */
    private boolean isBase64Image(String data) {
        boolean isBase64 = false;
        // Also requires "image" somewhere, ignoring case, as in a "data:image/png;base64," prefix.
        if (isBase64Encoded(data) && data.toLowerCase().contains("image")) {
            isBase64 = true;
        }
        return isBase64;
    }
}
