/*
 * Lets the user pick images one folder at a time for the hosting ImagePickerActivity. When the
 * view is created, a background task collects image folders into a list. Tapping a folder replaces
 * the list with a grid of that folder's images, and tapping an image toggles its selection in the
 * host. The adapters and the host are kept in static fields, so every instance and the click
 * handlers see the latest ones. isListHidden and showFolderList let the host step back from the
 * grid to the folder list.
 */
package app.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.font.FolderAdapter;
import app.font.PickerGalleryAdapter;
import app.image.ErrorLogger;
import util.ImageSaver;

import com.torrolin.postlab.ImagePickerActivity;
import com.torrolin.postlab.R;

import java.util.HashMap;
import java.util.List;

public class GalleryFragment extends Fragment {


	/**
	 * Loads folders holding files with the listed extensions, newest first. With no folders found,
	 * or once the fragment is detached, the list gets no adapter.
	 */
	public class LoadFoldersTask extends
			AsyncTask<String, String, String> {
		HashMap folders = new HashMap();
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			
				// Runs off the UI thread and reads the context stored in onAttach, so the task
				// must not start before the fragment is attached.
				folders = ImageSaver.getImageFolders(context,imageExtensions,ImageSaver.SortOrder.DATE_DESC, new ErrorLogger());

			return "yes";
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);

			if (folders.size() != 0 && getActivity() != null) {
				folderAdapter = new FolderAdapter(getActivity(),folders);
				 folderList.setAdapter(folderAdapter);
			}

		}
	}

	GridView imageGrid;
	ListView folderList;
	ProgressBar progressBar;
	Context context;
	/**
	 * Each extension is listed in lower and upper case; a mixed-case form such as "Jpg" is not
	 * among them.
	 */
	String[] imageExtensions = { "png", "jpg", "jpeg", "PNG", "JPG", "JPEG" };
	/**
	 * Static, so these are shared by every instance of this fragment and replaced whenever a new
	 * one is built.
	 */
	public static PickerGalleryAdapter imageAdapter;
	public static FolderAdapter folderAdapter;
	public static ImagePickerActivity pickerActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Either overload may be the one the platform calls, so each records the host as the
		// context the folder task reads.
		this.context = activity;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.picker_fragment_gallery,
				container, false);
		imageGrid = rootView.findViewById(R.id.gallery_grid);
		folderList = rootView.findViewById(R.id.folder_grid);
		progressBar = rootView.findViewById(R.id.progressBar2);
		// A new load starts every time the view is created. Its result arrives on the UI thread
		// after this method returns, so the listeners below are in place by then.
		new LoadFoldersTask().execute("");
		// The cast requires the host to be an ImagePickerActivity; any other host throws
		// ClassCastException here.
		pickerActivity = ((ImagePickerActivity) getActivity());
		
		folderList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast assumes that each entry the folder adapter returns is that folder's
				// list of image Uris.
				List<Uri> imageUris =  (List<Uri>) folderAdapter.getItem(position);
				
				PickerGalleryAdapter adapter = new PickerGalleryAdapter(
						getActivity(),imageUris);
				// Kept static so the grid's click handler reads the adapter of the folder opened
				// most recently.
				imageAdapter = adapter;
				imageGrid.setAdapter(adapter);
				imageGrid.setVisibility(View.VISIBLE);
				folderList.setVisibility(View.GONE);
			}
		});

		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Uri fileUri = (Uri) imageAdapter.getItem(position);
				// Toggles the tapped image: an unselected image is added to the host's selection,
				// and a selected one is removed.
				if (!pickerActivity.isPhotoSelected(fileUri)) {
					pickerActivity.addPhoto(fileUri);
					imageAdapter.getItem(position);
				} else {
					pickerActivity.removePhoto(fileUri);
				}

				// Redraws the grid so the new selection state shows.
				imageAdapter.notifyDataSetChanged();
			}
		});



		return rootView;
	}

	public boolean isListHidden(){
		// True while the image grid is showing, that is, after a folder is opened and before
		// showFolderList runs.
		return (View.GONE == folderList.getVisibility());
	}

	public void showFolderList(){
		imageGrid.setVisibility(View.GONE);
		folderList.setVisibility(View.VISIBLE);
	}
}
