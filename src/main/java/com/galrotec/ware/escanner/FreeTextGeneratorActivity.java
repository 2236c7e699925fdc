/*
 * Takes typed text and sends it unchanged, including an empty string, to QRCodePreviewActivity
 * under Utils.TEXT_INPUT when the button is tapped. Any error while starting the preview is only
 * logged.
 */
package com.galrotec.ware.escanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrotec.ware.escanner.Helpers.Utils;

public class FreeTextGeneratorActivity extends AppCompatActivity {

    Button generateCodeButton;
    EditText inputEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_text_generator);
        generateCodeButton = (Button) findViewById(R.id.generateCodeButton);
        inputEditText = (EditText) findViewById(R.id.inputEditText);

        generateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(FreeTextGeneratorActivity.this, QRCodePreviewActivity.class);
                    intent.putExtra(Utils.TEXT_INPUT, inputEditText.getText().toString());
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e(Utils.ERROR_TAG, ex.toString());
                }
            }
        });

    }
}
