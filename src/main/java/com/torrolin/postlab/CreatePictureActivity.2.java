package com.torrolin.postlab;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.font.TemplateListAdapter;
import app.font.TextGridAdapter;
import com.torrolin.postlab.utility.TextActivity;

import app.layout.ActionCallback;
import app.layout.PickCallback;

import app.component.ComponentInfo;
import component.TextComponentView;
import app.component.TouchHandler;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TextInfo;
import app.component.ColorFilters;
import app.component.BitmapEffects;
import app.image.ErrorLogger;
import ui.ActionListener;

import util.BitmapUtils;
import util.DisplayUtils;
import util.ImageSaver;
import util.PermissionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, TextComponentView.OnTextActionListener, StickerView.ImageChangeListener, ActionListener {
	RelativeLayout extraPanel, stickerLayer, stickerContainer;
	RelativeLayout bgOptionsPanel;
	
	RelativeLayout bgImageLayout;
	private LinearLayout bottomBar2;
	private RelativeLayout backgroundPanel;
	private RelativeLayout colorPanel;
	private RelativeLayout galleryTab;
	private RelativeLayout backgroundTab;
	private LinearLayout bgPicker;
	RelativeLayout imageLayout, textPanel;
	ImageButton textButton, stickerButton, bgButton, alignButton;
	
	View topSpacer,bottomSpacer;
	LinearLayout toolStrip;
	private LinearLayout editLayout;
	private RecyclerView fontList,fontRecycler, colorList,stickerList;
	
	TextGridAdapter dataHelper;
	private List items=new ArrayList();
	private boolean changed=false;
	SeekBar progressSeekBar=null;
	private RelativeLayout backgroundLayout;
	private Bitmap previewBitmap;
	private Bitmap backgroundBitmap=null;
	private Bitmap canvasBitmap;
	String templateType;
	private Animation animationOut;
	private int canvasWidth, canvasHeight;
	private View overlayView;
	float canvasWidth2, canvasHeight2;
	private boolean isDirty;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	RelativeLayout canvasLayout;
	private RelativeLayout canvasLayout2;
	ImageView previewImage, selectedView, backgroundView;
	private RelativeLayout canvasArea;
	HashMap componentMap = new HashMap<>();
	private RelativeLayout layerPanel;
	private RelativeLayout toolPanel;
	Typeface bodyFont;
	TextView hintText;
	private Typeface boldTypeface;
	private String bgName="";
	private int actionType=4;
	private TemplateItem data=null;
	private int blurProgress=0;
	private int imageCorner=100;
	
	String bgColorHex="0";
	
	String currentTab="C";
		
	private Animation slideInAnimation2, fadeAnimation;
	int shadowColor=Color.BLACK;
	private ActivityResultLauncher galleryLauncher, cameraLauncher2;
	int currentTextColor=Color.parseColor("#ffffff"),backgroundColorValue=Color.parseColor("#ffffff");
	int bgIndex=0;
	
	private LineColorPicker textColorPicker,shadowColorPicker;
	private SeekBar alphaSeekBar2,alphaSeekBar3;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private boolean isRestored=false;
	
	private TemplateListAdapter adapter2;
	
	int scrollOffset;

	// タップされた画像ビューを選択し、画像選択ダイアログを開く
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedView = (ImageView) view;
			showImageSourceDialog(1);
		}
	};

	private void saveAsTemplate() {
		// The template category is copied from data, so nothing is saved until a template has been
		// loaded.
		if (data == null)
			return;

		// 1. text_view / 選択枠を隠してキャンバスをキャプチャ
		int prevHintVisibility = hintText.getVisibility();
		hintText.setVisibility(View.GONE);
		restoreStickers(false);
		Bitmap thumbBitmap = captureViewBitmap(canvasLayout2);
		restoreStickers(true);
		hintText.setVisibility(prevHintVisibility);

		// 2. プログレス表示
		ProgressDialog progressDialog = ProgressDialog.show(this, "",
				DisplayUtils.getStyledString(this, boldTypeface, R.string.plzwait), true);
		// The dialog cannot be cancelled, so the canvas stays as captured while the worker thread
		// reads sizes and seek bars.
		progressDialog.setCancelable(false);

		// 3. 背景スレッドで全保存処理
		new Thread(new Runnable() {
			@Override public void run() {
				// Millisecond timestamps keep successive saves from reusing a file name.
				String thumbName = "Thumb_" + System.currentTimeMillis() + ".png";
				String thumbPath = null;

				try {
					thumbPath = ImageSaver.saveImage(CreatePictureActivity.this, thumbBitmap, thumbName, "Thumbnail", new ErrorLogger());
				} catch (IOException e) {
					e.printStackTrace();
					new ErrorLogger().logError(e, "Exception");
				}
				// If the thumbnail write fails, no record is inserted. The dialog is still
				// dismissed, and that still triggers the dismiss listener below.
				if (thumbPath != null) {
					TemplateItem t = new TemplateItem();
					t.setText("");
					t.setPreviewPath(thumbPath);
					t.setOwner("USER");
					t.setCategory(data.getCategory());

					t.setWidth(canvasLayout2.getWidth());
					t.setHeight(canvasLayout2.getHeight());

					t.setAlpha(alphaSeekBar2.getProgress());
					// bgName is kept for every type except 1, where it is replaced by the path of
					// a newly saved copy of backgroundBitmap. That path is null if the write
					// failed.
					t.setBackground(bgName);
					t.setOpacity(alphaSeekBar3.getProgress());

					// actionType codes map to stored background types: 1 user image, 2 colour, 3
					// texture, 4 (the default) background image.
					if (actionType == 1) {
						String bgFileName = "Background_" + System.currentTimeMillis() + ".png";
						String bgPath = null;
						try {
							bgPath = ImageSaver.saveImage(CreatePictureActivity.this, backgroundBitmap, bgFileName, "Background", new ErrorLogger());
						} catch (IOException e) {
							e.printStackTrace();
							new ErrorLogger().logError(e, "Exception");
						}
						t.setBackground(bgPath);
						t.setBgType("USER_IMAGE");
						Log.i("testing","Copy Path : "+bgPath);
					}
					if (actionType == 2) t.setBgType("COLOR");
					if (actionType == 3) t.setBgType("TEXTURE");
					if (actionType == 4) t.setBgType("BG_IMAGE");

					t.setRotation(0);
					t.setScale(0);

					t.setFrameName("");
					t.setFontName("");
					TemplateDatabase db = TemplateDatabase.getInstance(getApplicationContext());
					long templateId = db.insertTemplate(t, null);

					// ステッカー・テキスト保存
					int ret=saveStickers(templateId, db);
					saveTextLayers(templateId, db, ret);

					if (templateType.equals("userTemplate")) {
						// The list is reloaded on the worker thread but only given to the adapter
						// in the dismiss listener, which runs on the main thread.
						items = db.getTemplatesByTypeDesc("USER");
					}
					db.close();
					thumbBitmap.recycle();
				}
				progressDialog.dismiss();
			}
		}).start();

		// Registering the listener after start() is fine. Dismissing from another thread is posted
		// to the dialog's main-thread handler, which cannot run until this method returns.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface ddd) {
				if (templateType.equals("userTemplate")) {
					adapter2 = new TemplateListAdapter(CreatePictureActivity.this, items);
					fontRecycler.setAdapter(adapter2);
					adapter2.setSelectedIndex(0);
				}
				// 完了ダイアログ表示
				final Dialog dialog = new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
				dialog.setContentView(R.layout.exitalert_dialog);
				dialog.setCancelable(true);
				TextView header_textView = (TextView) dialog.findViewById(R.id.header_text);
				header_textView.setTypeface(bodyFont);
				TextView msgView = (TextView) dialog.findViewById(R.id.msg);
				msgView.setTypeface(boldTypeface);
				TextView yesBtn = (TextView) dialog.findViewById(R.id.yes);
				yesBtn.setTypeface(boldTypeface);
				TextView noBtn = (TextView) dialog.findViewById(R.id.no);
				noBtn.setTypeface(boldTypeface);
				Resources res = getResources();
				header_textView.setText(res.getString(R.string.save_title));
				msgView.setText(res.getString(R.string.save_msg));
				noBtn.setText(res.getString(R.string.ok));
				yesBtn.setVisibility(View.GONE);
				noBtn.setOnClickListener(new View.OnClickListener() {
					@RequiresApi(api = Build.VERSION_CODES.M)
					@Override public void onClick(View view) {
						// The isChanged flag is stored only when not in selectTemplate mode, and
						// commit writes it synchronously.
						if (!templateType.equals("selectTemplate")) {
							prefsEditor.putBoolean("isChanged", true);
							prefsEditor.commit();
						}
						dialog.dismiss();
					}
				});
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				dialog.show();
			}
		});
	}
	
	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commit();
	}
	
	private void showSaveOptionsDialog() {
		final Dialog dialog = new Dialog(this);
		// The window feature must be requested before setContentView, or the dialog throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.options_dialog);
		
		TextView openTitle = (TextView) dialog.findViewById(R.id.open);
		openTitle.setText(getResources().getString(R.string.save_as_pic));
		openTitle.setTypeface(boldTypeface);
		openTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(PermissionHelper.hasPermission(CreatePictureActivity.this,PermissionHelper.PermissionType.IMAGE))
					renderBitmap();
				else{
					if(PermissionHelper.shouldShowRationale(CreatePictureActivity.this,PermissionHelper.PermissionType.IMAGE)) {
						// isDirty is passed before it is set to true, so the first rationale
						// request sees its earlier value.
						PermissionHelper.requestPermission(CreatePictureActivity.this,getResources().getString(R.string.app_name),isDirty, PermissionHelper.PermissionType.IMAGE,cameraLauncher2);
						isDirty=true;
					}
					else {
						PermissionHelper.launchPermissionRequest(cameraLauncher2,PermissionHelper.PermissionType.IMAGE);
					}
				}
			}
		});
		
		TextView deleteTitle = (TextView) dialog.findViewById(R.id.delete);
		deleteTitle.setText(getResources().getString(R.string.save_as_temp));
		deleteTitle.setTypeface(boldTypeface);
		deleteTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveAsTemplate();
			}
		});
		
		TextView cancelTitle = (TextView) dialog.findViewById(R.id.cancel);
		cancelTitle.setTypeface(boldTypeface);
		cancelTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	// ── テキスト編集 ─────────────────────────────────────────────────────────

	private void openTextEditor2() {
		try {
			changed=true;
			// This assumes the top child of canvasLayout is a TextComponentView. Any other child,
			// or an empty layout, throws and ends in resetToolbar.
			TextComponentView component = (TextComponentView)canvasLayout.getChildAt(canvasLayout.getChildCount()-1);
			TextInfo textInfo=component.getTextInfo();
			Intent tintent=new Intent(this, TextActivity.class);
			Bundle bundle=new Bundle();
			bundle.putFloat("X", textInfo.getX());
			bundle.putFloat("Y", textInfo.getY());
			bundle.putInt("wi", textInfo.getWidth());
			bundle.putInt("he", textInfo.getHeight());
			bundle.putString("text", textInfo.getText());
			bundle.putString("fontName",textInfo.getFontName());
			bundle.putInt("tColor", textInfo.getTextColor());
			bundle.putInt("tAlpha",textInfo.getTextAlpha());
			bundle.putInt("shadowColor", textInfo.getShadowColor());
			bundle.putInt("shadowProg",textInfo.getShadowProgress());
			
			bundle.putString("bgDrawable", textInfo.getBgDrawable());
			bundle.putInt("bgColor", textInfo.getBgColor());
			bundle.putInt("bgAlpha", textInfo.getBgAlpha());
			bundle.putFloat("rotation", textInfo.getRotation());
			bundle.putString("gravity",currentTab);
			
			tintent.putExtras(bundle);
			// The result comes back with request code 908. The current tab letter is sent under
			// the "gravity" key.
			startActivityForResult(tintent, 908);
		}
		catch(Exception e) {
			e.printStackTrace();
			new ErrorLogger().logError(e, "Exception");
			resetToolbar();
		}
	}

	// ── ステッカーパネル ─────────────────────────────────────────────────────

	private void showStickerPanel() {
		
		stickerButton.setBackgroundResource(R.drawable.textlib_decdwn);
		
		bottomBar2.setVisibility(View.VISIBLE);
		imageLayout.startAnimation(fadeAnimation);
		imageLayout.requestLayout();
		imageLayout.postInvalidate();
		// The scroll is posted so it runs after the panel has been laid out with its new
		// visibility.
		imageLayout.post(new Runnable() {
    		@Override
    		public void run() {
    			stickerScrollView(overlayView);
    		}
    	});
	}

	// ── ステッカー描画 ───────────────────────────────────────────────────────

	private void drawSticker(Canvas canvas, ComponentInfo layer, String category) {
		// 座標・サイズ取得
		float posX = layer.getX(), posY = layer.getY();
		float bmpWidth = layer.getWidth(), bmpHeight = layer.getHeight();
		// A non-square box is shrunk to a square centred inside it. A 200 x 100 box at x=10
		// becomes 100 x 100 at x=60.
		if (bmpWidth > bmpHeight) {
			posX += (bmpWidth - bmpHeight) / 2;
			bmpWidth = bmpHeight;
		} else if (bmpHeight > bmpWidth) {
			posY += (bmpHeight - bmpWidth) / 2;
			bmpHeight = bmpWidth;
		}
		float centerX, centerY;
		float dstLeft,dstTop;  float rotation;// スケール反映
		// Layer coordinates are in layout units; scaleX and scaleY map them onto the output
		// bitmap. If the two differ, the square sticker is stretched.
		dstLeft = posX * scaleX;
		dstTop = posY * scaleY;
		int dstWidth = (int)(bmpWidth * scaleX);
		int dstHeight = (int)(bmpHeight * scaleY);
		// Integer division happens before the float widening, so odd sizes lose half a pixel. 101
		// gives 50, not 50.5.
		centerX = dstWidth / 2;
		centerY = dstHeight / 2;
		rotation = layer.getRotation();

		// Bitmapデコード
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Decodes only the bounds first, so the sample size can be chosen before any pixel memory
		// is allocated for the full image.
		byte[] resData = JniUtils.decryptResourceJNI(this, layer.getResPath());
		BitmapFactory.decodeByteArray(resData, 0, resData.length, opt);
		
		// 最大サイズ計算
		float cW = canvasWidth2, cH = canvasHeight2;
		int maxWH;
		// The sample-size limit is the shorter canvas side. On a 720 x 960 canvas the limit is 720
		// for either sticker orientation.
		if (cW < cH) maxWH = (int) cW; else maxWH = (int) cH;
		opt.inSampleSize = BitmapUtils.calculateInSampleSize(opt.outWidth, opt.outHeight, maxWH);
		
		opt.inJustDecodeBounds = false;
		// Density scaling is off, so the decoded size depends only on inSampleSize before the
		// exact resize below.
		opt.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeByteArray(resData, 0, resData.length, opt);
		bmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SHAPE layers erase what is already drawn under their opaque pixels (DST_OUT). Opacity
		// and colour filter are not applied to them.
		if (category.equals("SHAPE")) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		} else {
			// Opacity is 0 to 100 and is mapped to a paint alpha of 0 to 255. For example, 50
			// gives round(127.5) = 128.
			paint.setAlpha(Math.round((layer.getOpacity() / 100.0f) * 255));
			// 色フィルタ
			ColorFilter filter;
			// LightingColorFilter(mul, add) with mul 0 replaces the RGB with the add colour and
			// keeps alpha, so the sticker becomes one flat colour. A colour value of 0 falls back
			// to white. Filter index 0 means white and 360 means black. Indexes 1 to 5 draw the
			// original colours, and any other index goes to ColorFilters.
			if (layer.getColor().equals("white")) {
				if (layer.getColorValue() == 0)
					filter = new LightingColorFilter(Color.TRANSPARENT, Color.WHITE);
				else
					filter = new LightingColorFilter(Color.TRANSPARENT, layer.getColorValue());
			}
			else if (layer.getFilterIndex() == 0)
				filter = new LightingColorFilter(Color.TRANSPARENT, Color.WHITE);
			else if (layer.getFilterIndex() == 360)
				filter = new LightingColorFilter(Color.TRANSPARENT, Color.BLACK);
			else if (layer.getFilterIndex() >= 1 && layer.getFilterIndex() <= 5)
				filter = null;
			else
				filter = ColorFilters.createFilter(layer.getFilterIndex());
			paint.setColorFilter(filter);
		}
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Matrix matrix = new Matrix();
		// Both transforms are pre-applied and the translation is post-applied. The flip happens
		// first in bitmap space, then the rotation about the bitmap centre, and only then the move
		// to the destination. Translating earlier would rotate around the wrong point.
		matrix.preRotate(rotation, centerX, centerY);
		if(layer.getFlip()!=0)
            matrix.preScale(-1, 1, centerX, centerY);
		matrix.postTranslate(dstLeft, dstTop);
		canvas.drawBitmap(bmp, matrix, paint);
		// The pixels are already on the canvas, so the scaled copy can be released here.
		bmp.recycle();
	}

	// ── 背景パネル ───────────────────────────────────────────────────────────

	private void showBackgroundPanel() {
		bgButton.setBackgroundResource(R.drawable.textlib_decdwn);
		bgPicker.setVisibility(View.VISIBLE);
		bgImageLayout.startAnimation(slideInAnimation2);
	}

	// ── テンプレート読み込み ──────────────────────────────────────────────────

	private void loadTemplate(Bitmap background, TemplateItem item) {
		// On a null result, loadingDialog is dismissed, so this must only be reached after
		// showErrorDialog has created it.
		canvasBitmap = drawAllItemsOnBitmap(background, item.getTemplateId());
		if (canvasBitmap != null) {
		    canvasBitmap = BitmapUtils.scaleBitmap(this.canvasBitmap, (int) canvasWidth2, (int) canvasHeight2,new ErrorLogger());
		    
			// The caller's bitmap is recycled here and must not be used after this call.
			background.recycle();
			backgroundView.setImageBitmap(canvasBitmap);
			previewImage.setImageBitmap(BitmapEffects.applyBlur(this, canvasBitmap, imageCorner));
			// blurProgress starts at 0, so the blurred preview is present but fully transparent
			// until the alpha is raised.
			previewImage.setImageAlpha(blurProgress);
			
    		canvasWidth=canvasBitmap.getWidth();
    		canvasHeight=canvasBitmap.getHeight();
    		// Sizes are applied in a posted runnable so that canvasArea has been measured and its
    		// height is not 0.
    		canvasLayout2.post(new Runnable() {
                @Override
                public void run() {
                    canvasLayout2.getLayoutParams().width=canvasWidth;
                    canvasLayout2.getLayoutParams().height=canvasHeight;
                	
                	canvasLayout2.postInvalidate();
            	    canvasLayout2.requestLayout();
                	resizeCanvas(canvasBitmap);
                	   
                	topSpacer.getLayoutParams().height=canvasArea.getHeight();
                	topSpacer.requestLayout();
                	topSpacer.postInvalidate();
                	
                	// The bottom spacer takes half the unused height. A 1000 px area with an 800
                	// px bitmap gives 100.
                	bottomSpacer.getLayoutParams().height=(canvasArea.getHeight()-canvasBitmap.getHeight())/2;
                	bottomSpacer.requestLayout();
                	bottomSpacer.postInvalidate();
                }
            });
    		
    		// Old views are cleared at once, but the template's components are added only when the
    		// out-animation ends.
    		canvasLayout.removeAllViews();
        	stickerContainer.removeAllViews();
			animationOut.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(android.view.animation.Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationRepeat(android.view.animation.Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(android.view.animation.Animation animation) {
    				loadComponents(item.getTemplateId());
    			}
    		});
    		canvasLayout2.startAnimation(animationOut);
		}
		else {
			loadingDialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		
 	}

	// ── テキストパネル ───────────────────────────────────────────────────────

	private void showTextPanel2() {
		textButton.setBackgroundResource(R.drawable.textlib_decdwn);
		
		editLayout.setVisibility(View.VISIBLE);
		textPanel.startAnimation(fadeAnimation);
		textPanel.requestLayout();
		textPanel.postInvalidate();
		textPanel.post(new Runnable() {
    		@Override
    		public void run() {
    			stickerScrollView(overlayView);
    		}
    	});
	}

	// ── エラーダイアログ ─────────────────────────────────────────────────────

	ProgressDialog loadingDialog;
	private void showErrorDialog(TemplateItem data) {
		final Dialog dialog=new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);
    	dialog.setContentView(R.layout.error_dialog);
    	
    	TextView mHeading=(TextView)dialog.findViewById(R.id.header_text);
    	mHeading.setTypeface(bodyFont);
    	
    	TextView msg=(TextView)dialog.findViewById(R.id.msg);
    	msg.setTypeface(boldTypeface);
    	
    	Button cancel=(Button)dialog.findViewById(R.id.btn_ok);
    	cancel.setTypeface(boldTypeface);
    	// This button closes the activity; the btn_conti button below continues loading the
    	// template.
    	cancel.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			dialog.dismiss();
    			finish();
    		}
    	});
    	
    	Button ok=(Button)dialog.findViewById(R.id.btn_conti);
    	ok.setTypeface(boldTypeface);
    	ok.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
    			dialog.dismiss();
    			loadingDialog = new ProgressDialog(CreatePictureActivity.this);
				loadingDialog.setMessage(getResources().getString(R.string.plzwait));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				
				Log.i("WidthHeight",""+canvasArea.getWidth()+""+canvasArea.getHeight());
    			try {
	    			// If a blank bitmap of the template size cannot be made, a 3:4 canvas fitted
	    			// into canvasArea is used instead.
	    			previewBitmap = BitmapUtils.createBlankBitmap(Color.parseColor("#ffffff"), data.getCanvasWidth(), data.getCanvasHeight());
	    		}
				catch(Exception e) {
					e.printStackTrace();
					new ErrorLogger().logError(e, "Exception");
					float size[]=BitmapUtils.computeSize(3,4,canvasArea.getWidth(),canvasArea.getHeight(),new ErrorLogger());
		    		previewBitmap = BitmapUtils.createBlankBitmap(Color.parseColor("#ffffff"), (int)size[0], (int)size[1]);
				}
				
				if (previewBitmap!=null) {
					loadTemplate(previewBitmap, data);
				}
				else {
					loadingDialog.dismiss();
					Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					finish();
				}
    		}
    	});
    	dialog.show();
	}


}
