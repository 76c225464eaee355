package com.torrolin.postlab;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.font.SelectedPhotoAdapter;
import app.layout.GalleryFragment;

import java.util.ArrayList;

/**
 * Multi-photo picker: GalleryFragment shows folders and photos, the strip at the bottom the picks.
 * Started for a result with "max" (how many photos) and "handleButton" ("yes": Done only with
 * exactly max photos, "no": 1..max). The picks are handed back through selectedImageUris.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public static ArrayList<Uri> selectedImageUris = new ArrayList<>();

    private GalleryFragment galleryFragment;
    private SelectedPhotoAdapter selectedAdapter;
    private TextView countText;
    private int max;
    private String handleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // A new list on every start: MainActivity clears the list it was handed in its onResume.
        selectedImageUris = new ArrayList<>();
        ArrayList<Uri> saved = savedInstanceState != null ? savedInstanceState.getParcelableArrayList("selected") : null;
        if (saved != null) {
            selectedImageUris.addAll(saved);
        }
        max = getIntent().getIntExtra("max", 1);
        handleButton = getIntent().getStringExtra("handleButton");

        countText = findViewById(R.id.picker_count);
        RecyclerView selectedList = findViewById(R.id.picker_selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this);
        selectedList.setAdapter(selectedAdapter);
        refreshSelection();

        // GalleryFragment is a platform Fragment; after a recreation the restored one is kept.
        galleryFragment = (GalleryFragment) getFragmentManager().findFragmentById(R.id.picker_container);
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
            getFragmentManager().beginTransaction().add(R.id.picker_container, galleryFragment).commit();
        }

        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("selected", selectedImageUris);
    }

    public boolean isPhotoSelected(Uri uri) {
        return selectedImageUris.contains(uri);
    }

    /**
     * Adds the photo unless "max" photos are already picked (GalleryFragment does not check).
     */
    public void addPhoto(Uri uri) {
        if (selectedImageUris.size() >= max) {
            Toast.makeText(this, getString(R.string.picker_max, max), Toast.LENGTH_SHORT).show();
            return;
        }
        selectedImageUris.add(uri);
        refreshSelection();
    }

    public void removePhoto(Uri uri) {
        selectedImageUris.remove(uri);
        refreshSelection();
    }

    private void refreshSelection() {
        selectedAdapter.setItems(selectedImageUris);
        if (GalleryFragment.imageAdapter != null) {
            GalleryFragment.imageAdapter.notifyDataSetChanged();
        }
        countText.setText(selectedImageUris.size() + "/" + max);
    }

    /**
     * "yes" needs exactly max photos (one per frame of the template), "no" at least one. The
     * caller reads selectedImageUris, so the result intent carries nothing.
     */
    private void finishWithSelection() {
        int count = selectedImageUris.size();
        if ("yes".equals(handleButton) && count != max) {
            Toast.makeText(this, getString(R.string.picker_exact, max), Toast.LENGTH_SHORT).show();
            return;
        }
        if (count == 0) {
            Toast.makeText(this, R.string.picker_none, Toast.LENGTH_SHORT).show();
            return;
        }
        selectedImageUris = new ArrayList<>(selectedImageUris);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves a folder's photo grid first, then the picker.
        if (galleryFragment.isListHidden()) {
            galleryFragment.showFolderList();
        } else {
            finish();
        }
    }
}
