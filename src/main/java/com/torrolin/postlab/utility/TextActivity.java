package com.torrolin.postlab.utility;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.image.ErrorLogger;

import com.torrolin.postlab.R;

/**
 * Text entry for a text layer. Started for a result with one Bundle ("X", "Y", "wi", "he", "text",
 * "fontName", "tColor", "tAlpha", "shadowColor", "shadowProg", "bgDrawable", "bgColor", "bgAlpha",
 * "rotation", "gravity"); Done returns the same Bundle with "text" replaced by the typed text, so
 * the style comes back as it was sent.
 */
public class TextActivity extends AppCompatActivity {

    private Bundle textBundle;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textBundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();

        editText = findViewById(R.id.text_edit);
        editText.setText(textBundle.getString("text", ""));
        editText.setSelection(editText.getText().length());
        editText.setTextColor(textBundle.getInt("tColor", Color.WHITE));
        String gravity = textBundle.getString("gravity", "C");
        editText.setGravity(Gravity.CENTER_VERTICAL | ("L".equals(gravity) ? Gravity.LEFT
                : "R".equals(gravity) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL));
        // "fontName" is an asset path from R.array.fonts_array; "" (a new text) keeps the default.
        String fontName = textBundle.getString("fontName", "");
        if (fontName != null && !fontName.isEmpty()) {
            try {
                editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            } catch (Exception e) {
                new ErrorLogger().log(e, "Exception");
            }
        }

        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextActivity.this, R.string.text_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                textBundle.putString("text", text);
                Intent result = new Intent();
                result.putExtras(textBundle);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
