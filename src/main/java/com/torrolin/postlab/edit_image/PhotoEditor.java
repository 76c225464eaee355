package com.torrolin.postlab.edit_image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.layout.ActionCallback;

import com.torrolin.postlab.CreatePictureActivity;
import com.torrolin.postlab.R;

/**
 * Photo-edit hub for the frame photo picked in CreatePictureActivity (pictureBitmap). CropActivity
 * and FramesActivity read and write currentBitmap; Done hands it back to CreatePictureActivity.
 */
public class PhotoEditor extends AppCompatActivity {

    public static Bitmap currentBitmap;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        currentBitmap = CreatePictureActivity.pictureBitmap;
        imageView = findViewById(R.id.editor_image);

        findViewById(R.id.editor_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, CropActivity.class));
            }
        });
        findViewById(R.id.editor_frames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, FramesActivity.class));
            }
        });
        findViewById(R.id.editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatePictureActivity.pictureBitmap = currentBitmap;
                // onBitmapChanged puts pictureBitmap into the frame CreatePictureActivity itself
                // marked as selected (its selectedImageIndex); the argument is not read there.
                ((ActionCallback) CreatePictureActivity.sourceActivity).onBitmapChanged(0);
                finish();
            }
        });
    }

    /**
     * CropActivity and FramesActivity replace currentBitmap; show it again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imageView.setImageBitmap(currentBitmap);
    }
}
