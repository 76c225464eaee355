package com.torrolin.postlab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Eyedropper over a canvas snapshot: CreatePictureActivity.backgroundSnapshot ("from" "createPhoto")
 * or CreateFrameActivity.capturedBitmap ("createFrame"). A tap returns RESULT_OK with "color" (the
 * pixel under the finger), "way" (echoed) and "position" (the "visiPosition" sent).
 */
public class PickColorImageActivity extends AppCompatActivity {

    private Bitmap snapshot;
    private ImageView imageView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_color);

        snapshot = "createFrame".equals(getIntent().getStringExtra("from"))
                ? CreateFrameActivity.capturedBitmap : CreatePictureActivity.backgroundSnapshot;
        if (snapshot == null || snapshot.isRecycled()) {
            Toast.makeText(this, R.string.error_NotImage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imageView = findViewById(R.id.pick_image);
        imageView.setImageBitmap(snapshot);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pickColorAt(event.getX(), event.getY());
                }
                return true;
            }
        });

        findViewById(R.id.pick_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps a touch point of the ImageView back through its image matrix (fitCenter scale and
     * offset, after the padding) to a pixel of the snapshot. Touches beside the picture are ignored.
     */
    private void pickColorAt(float x, float y) {
        Matrix inverse = new Matrix();
        if (!imageView.getImageMatrix().invert(inverse)) {
            return;
        }
        float[] point = {x - imageView.getPaddingLeft(), y - imageView.getPaddingTop()};
        inverse.mapPoints(point);
        // The matrix maps to the drawable's intrinsic size, which differs from the bitmap's when
        // their densities differ.
        Drawable drawable = imageView.getDrawable();
        int px = (int) (point[0] * snapshot.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * snapshot.getHeight() / drawable.getIntrinsicHeight());
        if (point[0] < 0 || point[1] < 0 || px >= snapshot.getWidth() || py >= snapshot.getHeight()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("color", snapshot.getPixel(px, py));
        result.putExtra("way", getIntent().getStringExtra("way"));
        result.putExtra("position", getIntent().getIntExtra("visiPosition", 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
