/*
 * Shows a grid of saved templates for one category, taken from the "categoryName" argument
 * ("UserTemp", "MagazineTemp" or "DefaultTemp"), which a background task loads from the database.
 * Tapping a magazine or default template counts its shape components, opens the image picker for
 * that many images, and on the picker's result opens the create screen with the picked Uris.
 * Tapping a user template opens the create screen directly. A long press on a user template offers
 * open or delete; delete removes the database row and the files it names, then reloads the grid.
 * The fields templateId, templateCategory, position and selectedUris carry the chosen item across
 * these asynchronous steps to openCreateActivity.
 */
package app.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.component.TemplateItem;
import app.font.GalleryThumbnailAdapter;
import app.image.ErrorLogger;
import app.image.FontUtils;
import util.DisplayUtils;

import com.torrolin.postlab.CreatePictureActivity;
import com.torrolin.postlab.ImagePickerActivity;
import com.torrolin.postlab.R;
import com.torrolin.postlab.PostlabDbHelper;

import java.io.File;
import java.util.ArrayList;

public class MyTemplateFragment extends Fragment {

	ProgressBar progressBar;
	private GalleryThumbnailAdapter adapter;
	private GridView gridView;
	/**
	 * Holds TemplateItem objects and is replaced as a whole by each load. The click handlers index
	 * it by grid position, so it must match the list the adapter shows.
	 */
	private ArrayList templates = new ArrayList();
	String categoryName,templateCategory;
	TextView dialogText;
	private Animation slideUpAnim,scaleAnim;
	RelativeLayout dialogLayout,inAppDialogLayout;
	LinearLayout inAppLayout;
	private SharedPreferences.Editor preferencesEditor;
	SharedPreferences preferences;
	/**
	 * Index of the chosen template, sent as "positionTemp". Taps on magazine and user templates
	 * set it; a default-template tap leaves the previous value.
	 */
	private int position=0;

	int templateId;
	float itemWidth;
	Typeface typeface;
	/**
	 * Starts empty and is filled from the picker's result just before openCreateActivity runs for
	 * magazine and default templates.
	 */
	ArrayList selectedUris=new ArrayList();
	float itemHeight;
	/**
	 * Treats the Uri's path as a local file and returns false, with no broadcast, when the file is
	 * missing. Otherwise it asks the media scanner to rescan the path whether or not the delete
	 * succeeded, and returns the delete result.
	 */
	private boolean deleteFile(Uri fileUri) {

		File file = new File(fileUri.getPath());
		if (file.exists()) {
			boolean deleted = file.delete();
			getActivity().sendBroadcast(
					new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file)));
			return deleted;
		}
		return false;
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_my_template,
				container, false);

		Bundle extras = getArguments();
		// Requires arguments to be set; a fragment created without them fails here with a
		// NullPointerException.
		categoryName=extras.getString("categoryName");

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferencesEditor = preferences.edit();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Two columns with 15dp taken out for gaps. For example, a width of 1080px at density 3
		// gives (1080 − 45) / 2, about 517px, passed to the adapter as an int.
		itemWidth = (displayMetrics.widthPixels
				- DisplayUtils.dpToPx(getActivity(), 15.0F)) / 2;


		 itemHeight =  (displayMetrics.heightPixels) / 2;



		gridView = rootView.findViewById(R.id.gridview);
		progressBar=rootView.findViewById(R.id.progress_bar);
		// Stays hidden until a load starts.
		progressBar.setVisibility(View.GONE);

		dialogLayout=rootView.findViewById(R.id.lay_dialog);
		inAppDialogLayout=rootView.findViewById(R.id.lay_InAppdialog);
		dialogText=rootView.findViewById(R.id.txt_dialog);
		inAppLayout=rootView.findViewById(R.id.lay_inApp);
		slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		scaleAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim1);	



		typeface = FontUtils.getTypeface(getActivity());
		TextView inAppDialogText = rootView.findViewById(R.id.txt_inappdialog);
		dialogText.setTypeface(typeface);
		inAppDialogText.setTypeface(typeface);

		TextView okText = rootView.findViewById(R.id.ttxt);
		okText.setTypeface(typeface);


		inAppLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the flag with a synchronous commit. The in-app dialog is closed and the
				// list reloaded only if that dialog is showing.
				preferencesEditor.putBoolean("isInAppTemp", true);
				preferencesEditor.commit();
				if (inAppDialogLayout.getVisibility()==View.VISIBLE){
					inAppDialogLayout.startAnimation(scaleAnim);
					inAppDialogLayout.setVisibility(View.GONE);
					new LoadTemplatesTask().execute("");
				}

			}
		});

		// Initial load of the category's templates.
		new LoadTemplatesTask().execute("");

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				TemplateItem item=(TemplateItem)(templates.get(position));
				templateId=item.getTemplateId();
				// "UserTemp" opens the create screen at once. "MagazineTemp" records the position,
				// and any other category is treated as a default template. Both of the latter must
				// go through the shape count first.
				if (!categoryName.equals("UserTemp")){
					if(categoryName.equals("MagazineTemp")){
						MyTemplateFragment.this.position=position;
						templateCategory="magazineTemplate";
					}else{
						templateCategory="defaultTemplate";
					}
					new ShapeCountTask(templateId).execute("");
				}else{
					MyTemplateFragment.this.position=position;
					templateCategory="userTemplate";
					openCreateActivity();
				}
			}

		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Magazine and default templates ignore long presses. Returning true still
				// consumes the event, so no click follows.
				if (categoryName.equals("MagazineTemp") || categoryName.equals("DefaultTemp")){

				}else {
					TemplateItem item=(TemplateItem)(templates.get(position));
					templateId=item.getTemplateId();
					showOptionsDialog(position);
				}

				return true;
			}
		});

		// The root view must be focusable and focused for the key listener below to receive back
		// presses.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes a visible in-app dialog and consumes the key. Otherwise returning
				// false leaves back handling to the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (inAppDialogLayout.getVisibility()==View.VISIBLE){
						inAppDialogLayout.startAnimation(scaleAnim);
						inAppDialogLayout.setVisibility(View.GONE);
						return true;
					}else {
						return false;
					}

				} else {
					return false;
				}
			}
		});
		return rootView;
	}

	/**
	 * Started through the activity, so the 1124 result is delivered to the activity rather than to
	 * this fragment's onActivityResult. The ratio is always "3:4".
	 */
	private void openCreateActivity(){
		Intent intent=new Intent(getActivity(),CreatePictureActivity.class);
		intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
		intent.putExtra("categoryName", templateCategory);
		intent.putExtra("template_id", templateId);
		intent.putExtra("ratio", "3:4");
		intent.putExtra("positionTemp", position);
		getActivity().startActivityForResult(intent, 1124);
	}
	private void showDeleteDialog(final int position) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.error_dialog);
		TextView header=dialog.findViewById(R.id.header_text);
		header.setText(getResources().getString(R.string.delete));
		TextView msg=dialog.findViewById(R.id.msg);
		msg.setText(getResources().getString(R.string.delete_confirm));
		// The layout's ok button serves as "No" and its continue button as "Yes".
		Button noButton = dialog.findViewById(R.id.btn_ok);
		noButton.setText(getResources().getString(R.string.no));
		noButton.setTypeface(typeface);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button yesButton= dialog.findViewById(R.id.btn_conti);
		yesButton.setText(getResources().getString(R.string.yes));
		yesButton.setTypeface(typeface);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean deleted=false;

				if (getActivity()!=null){
					ArrayList<String> paths=new ArrayList<>();
					TemplateItem item=(TemplateItem)(templates.get(position));
					// Shape image paths are read before the template row is deleted, so the file
					// paths are at hand for removal afterwards.
					PostlabDbHelper database=PostlabDbHelper.getInstance(getActivity());
					paths=database.getShapeImagePaths(item.getTemplateId());
					deleted=database.deleteTemplate(item.getTemplateId());
					database.close();
					if (deleted){
						deleteFile(Uri.parse(item.getThumbUri()));
						// The list reloads once the row is gone, even when the preview file was
						// already missing. Shape images and the user image are removed either way.
						if (deleted){
							adapter.notifyDataSetChanged();
							new LoadTemplatesTask().execute("");
						}
						for(int i=0;i<paths.size();i++){
							deleteFile(Uri.parse(paths.get(i)));
						}
						// The background file is deleted only when the template's background came
						// from a user image.
						if (item.getBgType().equals("USER_IMAGE"))
							deleteFile(Uri.parse(item.getResAddress()));
					}else {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.del_error_toast),
								Toast.LENGTH_SHORT).show();
					}

				}else {
					Toast.makeText(v.getContext(),
							v.getContext().getResources().getString(R.string.del_error_toast),
							Toast.LENGTH_SHORT).show();
				}


				dialog.dismiss();
			}
		});
		// A transparent window background lets the dialog layout's own shape show.
		if(dialog.getWindow()!=null){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		}
		dialog.show();
	}
	/**
	 * Open builds the same intent as openCreateActivity but always sends "userTemplate" and the
	 * long-pressed position. templateId was already set by the long-press handler.
	 */
	private void showOptionsDialog(final int position){

		final  Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.options_dialog);



		TextView open=dialog.findViewById(R.id.open);
		open.setTypeface(typeface);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CreatePictureActivity.class);
				intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
				intent.putExtra("categoryName", "userTemplate");
				intent.putExtra("template_id", templateId);
				intent.putExtra("ratio", "3:4");
				intent.putExtra("positionTemp", position);
				getActivity().startActivityForResult(intent, 1124);
				dialog.dismiss();
			}
		});

		TextView delete=dialog.findViewById(R.id.delete);
		delete.setTypeface(typeface);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(position);
				dialog.dismiss();

			}
		});
		TextView cancel=dialog.findViewById(R.id.cancel);
		cancel.setTypeface(typeface);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	/**
	 * Reloads the template list for the current category. The query fills a list of its own, which
	 * replaces the shown list on the UI thread.
	 */
	public class LoadTemplatesTask extends
			AsyncTask<String, String, String>{
		ArrayList loaded = new ArrayList();
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			try
			{
				// When detached, loaded stays empty and onPostExecute returns early without using
				// it.
				if (getActivity()!=null){
					PostlabDbHelper database = PostlabDbHelper.getInstance(getActivity());
					if (categoryName.equals("UserTemp")){
						loaded=database.getTemplatesByTypeDesc("USER");
					}
					else if (categoryName.equals("MagazineTemp"))
					{
						loaded=database.getTemplatesByTypeAsc("MAGAZINE");

					}
					else if (categoryName.equals("DefaultTemp"))
					{
						loaded=database.getTemplatesByTypeAsc("DEFAULT");
					}
					Log.e("size is1", "" + loaded.size());
					database.close();
				}


			}
			catch (NullPointerException e) {
				new ErrorLogger().log(e, "Exception");
			}

			return "yes";
		}
		@Override
		protected void onPostExecute(String result) {
			// Returns early once detached, which leaves the progress bar showing.
			if (getActivity()==null)
				return;
			progressBar.setVisibility(View.GONE);
			templates=loaded;
			Log.e("size is", "" + templates.size());

			if (templates.size()!=0){
				adapter = new GalleryThumbnailAdapter(getActivity(), templates,(int)itemWidth);
				gridView.setAdapter(adapter);
			}else {
				// An empty result also clears the adapter field, so later code sees null.
				gridView.setAdapter(adapter=null);
			}
			// Hints for user templates only. With none, the "no designs" text slides up; with 1 to
			// 4 (say 3), the instruction text slides up; with 5 or more, a showing hint is scaled
			// out and hidden.
			if (categoryName.equals("UserTemp")){
				if (templates.size()==0){
					if(dialogText!=null){
						dialogText.setText(getActivity().getResources().getString(R.string.NoDesigns));
						dialogLayout.setVisibility(View.VISIBLE);
						dialogLayout.startAnimation(slideUpAnim);
					}
				}
				else if (templates.size()<=4){
					if(dialogText!=null){
						dialogText.setText(getActivity().getResources().getString(R.string.DesignOptionsInstruction));
						dialogLayout.setVisibility(View.VISIBLE);
						dialogLayout.startAnimation(slideUpAnim);
					}
				}
				else if(dialogLayout.getVisibility() == View.VISIBLE)
				{
					dialogLayout.startAnimation(scaleAnim);
					dialogLayout.setVisibility(View.GONE);
				}

			}
		}
	}


	public class ShapeCountTask extends
			AsyncTask<String, String, String>{

		/**
		 * This templateId shadows the fragment's field. shapeCount stays 0 when the fragment is
		 * detached.
		 */
		int templateId,shapeCount=0;
		private ProgressDialog progressDialog;
		public ShapeCountTask(int templateId){
			this.templateId=templateId;
		}
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getResources().getString(R.string.plzwait));
			// Not cancelable, so the user waits until the count finishes.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			if (getActivity()!=null){
				PostlabDbHelper database = PostlabDbHelper.getInstance(getActivity());
				shapeCount=database.countComponents(templateId, "SHAPE");
				database.close();
			}

			return "yes";
		}
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// A template without shapes leads nowhere from a click, nor does a detached fragment.
			if (shapeCount==0 || getActivity()==null){

			}
			else {
				Intent intent=new Intent(getActivity(),ImagePickerActivity.class);
				intent.putExtra("max",shapeCount);
				intent.putExtra("handleButton", "yes");
				// Started from the fragment, so the 1056 result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent,1056);
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Request 1056 is allowed through even with null data because the picked Uris are read
		// from the picker's static field, not from the intent.
		if (data == null && requestCode != 1056) {

			return;

		}
		switch (requestCode) {
		case 1056:
			// The list comes from ImagePickerActivity's static field and is then sent on to the
			// create screen.
			selectedUris = ImagePickerActivity.selectedImageUris;
			openCreateActivity();
			break;
		}
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
	}
}
