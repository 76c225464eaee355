/*
 * Shows a grid of the pictures the app saved to its gallery folder and opens the tapped one in
 * ShareActivity. pictureUris is the one list behind both the adapter and the click handler.
 * onResume refills that same list in place from ImageSaver and then notifies the adapter, so a
 * tapped position indexes the list the grid shows. An empty-state view is shown when nothing is
 * found.
 */
package com.torrolin.postlab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.image.ErrorLogger;
import util.ImageSaver;

/**
 * Lists the pictures saved by ImageSaver.saveToGallery (the PostLab folder of the gallery), newest first.
 * A tap opens the picture in ShareActivity.
 */
public class SavedHistoryActivity extends AppCompatActivity {

    private final ArrayList<Uri> pictureUris = new ArrayList<>();
    private ArrayAdapter<Uri> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_history);

        findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView grid = findViewById(R.id.history_grid);
        // Resource id 0 is passed because getView inflates its own row layout. That layout's root
        // must be an ImageView, since convertView is cast to one.
        adapter = new ArrayAdapter<Uri>(this, 0, pictureUris) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_saved_history, parent, false);
                }
                // Glide loads a tenth-size thumbnail first and shows no_image when loading fails.
                // A reused convertView simply gets a new request for its new position.
                Glide.with(SavedHistoryActivity.this).load(getItem(position)).thumbnail(0.1f).centerCrop()
                        .error(R.drawable.no_image).into((ImageView) convertView);
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SavedHistoryActivity.this, ShareActivity.class);
                intent.setData(pictureUris.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Read again on every return, so pictures saved or deleted meanwhile show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPictures();
        adapter.notifyDataSetChanged();
        // This runs after the reload, so the empty message follows what was just read.
        findViewById(R.id.history_empty).setVisibility(pictureUris.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPictures() {
        // Cleared first, so a reload replaces the entries instead of appending. The same list
        // object stays bound to the adapter and the click handler.
        pictureUris.clear();
        List<Uri> saved = ImageSaver.getImageFolders(this, new String[]{"png", "jpg", "jpeg"},
                ImageSaver.SortOrder.DATE_DESC, new ErrorLogger()).get("PostLab");
        // No "PostLab" entry in the map, for example before anything was saved, leaves the list
        // empty.
        if (saved != null) {
            pictureUris.addAll(saved);
        }
    }
}
