/*
 * Keeps design templates in an on-device SQLite database of three tables: TEMPLATES,
 * COMPONENT_INFO for placed pieces such as shapes and their images, and TEXT_INFO for text boxes.
 * When the database file is first created, onCreate builds the tables and copies a database
 * bundled in the assets to a temporary file. It then attaches that copy, imports its non-USER
 * templates with their components and texts, scales sizes and positions to the screen width, and
 * deletes the copy. The query methods open the helper's database, map each row by column position
 * onto TemplateItem, ComponentInfo, TextInfo or AssetInfo, and close the cursor and database
 * before returning. Most components point at a template through TEMPLATE_ID, but an IMAGE
 * component points at the COMP_ID of the SHAPE component it belongs to; import, deletion and the
 * shape queries all follow that link.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.DisplayMetrics;
import android.util.Log;

import app.component.ComponentInfo;
import app.component.TemplateItem;
import app.component.TextInfo;
import app.image.ErrorLogger;
import image.ScreenInfo;
import util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Instances come only from getInstance, which sets the static dbPath before the private
 * constructor passes it to SQLiteOpenHelper. The database is version 1, so its schema comes only
 * from onCreate.
 */
public class PostlabDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by every instance and overwritten by each getInstance call. It stays empty until the
     * first such call, and a later call with another context changes the file that instances built
     * after it open.
     */
    private static String dbPath = "";
    /**
     * Supplies the assets, the databases folder and the package name used in the path queries.
     * importTemplates also casts it to Activity to read the display size, so the helper that first
     * creates the database must be built from an Activity.
     */
    private Context context;

    /**
     * Private so that construction goes through getInstance. Version 1 together with the empty
     * onUpgrade means the tables are only ever built by onCreate.
     */
    private PostlabDbHelper(Context context) {
        super(context, dbPath, null, 1);
        this.context = context;
    }

    /**
     * Copies the non-user templates of the bundled database into the given one,
     * scaling their sizes and positions to the screen width
     *
     * @param db   database being created
     * @param path path of the copied bundled database
     * @return always false
     */
    private boolean importTemplates(SQLiteDatabase db, String path) {
        // Reads the display size through the Activity's window manager. Both values are also
        // stored in the static ScreenInfo fields, so code elsewhere sees the size measured during
        // the import.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // The stored height leaves out 100 dp, which DisplayUtils converts to pixels for this
        // device. Only the width feeds the scale ratio.
        int height = metrics.heightPixels - DisplayUtils.dpToPx(context, 100.0F);
        // Example: on a 720-pixel-wide screen the ratio is 720 / 1080 = 0.667. A bundled width of
        // 1080 becomes 720, and a position of 540 becomes 360. Sizes are cast to int by
        // truncation, so a bundled 100 becomes 66.
        float screenWidth = ScreenInfo.screenWidth = width;
        ScreenInfo.screenHeight = height;
        // bundled sizes and positions are relative to a width of 1080 pixels
        float ratio = screenWidth / 1080.0F;
        // The outer try reports a failure to end the helper's transaction or to attach the copy.
        // The inner try reports failures while rows are read or inserted. In both cases an
        // SQLException stops here and does not reach onCreate.
        try {
            // leave the open transaction so the bundled database can be attached
            db.setTransactionSuccessful();
            // Ending the transaction commits the tables that createTables has just made, so they
            // already exist when the copy is attached.
            db.endTransaction();
            // The copy becomes schema TEMP1. Its tables are read as TEMP1.TEMPLATES and so on,
            // while the unqualified inserts go to the new main tables.
            db.execSQL("ATTACH DATABASE '" + path + "' AS TEMP1");
            // A new transaction groups the imported inserts. It also restores the open transaction
            // that SQLiteOpenHelper marks successful and ends after onCreate returns.
            db.beginTransaction();
            try {
                // Bundled templates of type USER are skipped and every other row is copied. The
                // getCount check lets an empty table skip the loop entirely.
                Cursor cursor = db.rawQuery("SELECT  * FROM TEMP1.TEMPLATES WHERE TYPE!='USER' ;", null);
                if (cursor != null
                        && cursor.getCount() > 0
                        && cursor.moveToFirst()) {
                    do {
                        TemplateItem templateItem = new TemplateItem();
                        // The bundled id is kept on the item only to find its components and texts
                        // in TEMP1. insertTemplate does not write TEMPLATE_ID, so the new row gets
                        // a fresh key.
                        templateItem.setTemplateId(cursor.getInt(0));
                        templateItem.setThumbUri(cursor.getString(1));
                        templateItem.setFrameUri(cursor.getString(2));
                        templateItem.setType(cursor.getString(3));
                        templateItem.setResAddress(cursor.getString(4));
                        templateItem.setBgType(cursor.getString(5));
                        // Width, height and texture progress are scaled by the ratio. The square
                        // flag, blur progress and the four spare fields are copied unchanged.
                        float scaledWidth = cursor.getFloat(6) * ratio;
                        float scaledHeight = cursor.getFloat(7) * ratio;
                        templateItem.setWidth((int) scaledWidth);
                        templateItem.setHeight((int) scaledHeight);
                        templateItem.setTextureProgress((int) (cursor.getFloat(8) * ratio));
                        templateItem.setIsSquare(cursor.getInt(9));
                        templateItem.setBlurProgress(cursor.getInt(10));
                        templateItem.setFieldOne(cursor.getInt(11));
                        templateItem.setFieldTwo(cursor.getInt(12));
                        templateItem.setFieldThree(cursor.getString(13));
                        templateItem.setFieldFour(cursor.getString(14));
                        // The new key returned here is what the copied components and texts point
                        // at, instead of the bundled id.
                        long templateId = insertTemplate(templateItem, db);

                        // Children are looked up by the bundled template id. IMAGE rows are left
                        // out here because they hang off a shape's COMP_ID rather than the
                        // template; they are copied below together with their shape.
                        Cursor componentCursor = db.rawQuery("SELECT * FROM TEMP1.COMPONENT_INFO WHERE TEMPLATE_ID="
                                + templateItem.getTemplateId() + " AND TYPE!='IMAGE'", null);
                        if (componentCursor != null
                                && componentCursor.getCount() > 0
                                && componentCursor.moveToFirst()) {
                            do {
                                ComponentInfo componentInfo = new ComponentInfo();
                                // Column 1, the bundled TEMPLATE_ID, is not read. The template id
                                // is set to the new key just before the insert.
                                componentInfo.setCompId(componentCursor.getInt(0));
                                // Position and size are scaled. Rotation, margins, colour, hue and
                                // SCALE_XY are copied as stored.
                                float posX = componentCursor.getFloat(2) * ratio;
                                float posY = componentCursor.getFloat(3) * ratio;
                                float compWidth = componentCursor.getFloat(4) * ratio;
                                float compHeight = componentCursor.getFloat(5) * ratio;
                                componentInfo.setPosX(posX);
                                componentInfo.setPosY(posY);
                                componentInfo.setWidth((int) compWidth);
                                componentInfo.setHeight((int) compHeight);
                                componentInfo.setRotation(componentCursor.getFloat(6));
                                componentInfo.setYRotation(componentCursor.getFloat(7));
                                componentInfo.setResId(componentCursor.getString(8));
                                componentInfo.setType(componentCursor.getString(9));
                                componentInfo.setOrder(componentCursor.getInt(10));
                                componentInfo.setStcColor(componentCursor.getInt(11));
                                componentInfo.setStcOpacity(componentCursor.getInt(12));
                                componentInfo.setIsUnlocked(componentCursor.getInt(13));
                                componentInfo.setLeftMargin(componentCursor.getInt(14));
                                componentInfo.setTopMargin(componentCursor.getInt(15));
                                componentInfo.setColorType(componentCursor.getString(16));
                                componentInfo.setStcHue(componentCursor.getInt(17));
                                componentInfo.setEditable(componentCursor.getString(18));
                                componentInfo.setScaleXY(componentCursor.getFloat(19));
                                componentInfo.setFieldOne(componentCursor.getInt(20));
                                componentInfo.setFieldTwo(componentCursor.getInt(21));
                                componentInfo.setFieldThree(componentCursor.getString(22));
                                componentInfo.setFieldFour(componentCursor.getString(23));
                                Log.e("type component", componentCursor.getString(9) + " ," + componentCursor.getInt(0));
                                componentInfo.setTemplateId((int) templateId);
                                // The new COMP_ID is kept because the images of a SHAPE must point
                                // at this id, not at the bundled one.
                                long componentId = insertComponent(componentInfo, db);
                                Log.e("shape is", "" + componentCursor.getString(9));
                                // Only SHAPE components own images. For any other type the image
                                // lookup is skipped.
                                if (componentCursor.getString(9).equals("SHAPE")) {
                                    // images of a shape keep the shape's component id as their template id
                                    Cursor imageCursor = db.rawQuery("SELECT * FROM TEMP1.COMPONENT_INFO WHERE TEMPLATE_ID="
                                            + componentCursor.getString(0) + " AND TYPE='IMAGE'", null);
                                    if (imageCursor != null
                                            && imageCursor.getCount() > 0
                                            && imageCursor.moveToFirst()) {
                                        do {
                                            ComponentInfo imageInfo = new ComponentInfo();
                                            imageInfo.setCompId(imageCursor.getInt(0));
                                            float imagePosX = imageCursor.getFloat(2) * ratio;
                                            float imagePosY = imageCursor.getFloat(3) * ratio;
                                            float imageWidth = imageCursor.getFloat(4) * ratio;
                                            float imageHeight = imageCursor.getFloat(5) * ratio;
                                            imageInfo.setPosX(imagePosX);
                                            imageInfo.setPosY(imagePosY);
                                            imageInfo.setWidth((int) imageWidth);
                                            imageInfo.setHeight((int) imageHeight);
                                            imageInfo.setRotation(imageCursor.getFloat(6));
                                            imageInfo.setYRotation(imageCursor.getFloat(7));
                                            imageInfo.setResId(imageCursor.getString(8));
                                            imageInfo.setType(imageCursor.getString(9));
                                            imageInfo.setOrder(imageCursor.getInt(10));
                                            imageInfo.setStcColor(imageCursor.getInt(11));
                                            imageInfo.setStcOpacity(imageCursor.getInt(12));
                                            imageInfo.setIsUnlocked(imageCursor.getInt(13));
                                            imageInfo.setLeftMargin(imageCursor.getInt(14));
                                            imageInfo.setTopMargin(imageCursor.getInt(15));
                                            imageInfo.setColorType(imageCursor.getString(16));
                                            imageInfo.setStcHue(imageCursor.getInt(17));
                                            imageInfo.setEditable(imageCursor.getString(18));
                                            imageInfo.setScaleXY(imageCursor.getFloat(19));
                                            imageInfo.setFieldOne(imageCursor.getInt(20));
                                            imageInfo.setFieldTwo(imageCursor.getInt(21));
                                            imageInfo.setFieldThree(imageCursor.getString(22));
                                            imageInfo.setFieldFour(imageCursor.getString(23));
                                            Log.e("type component image",
                                                    imageCursor.getString(9) + " ," + imageCursor.getInt(0));
                                            // Relinks the image from the bundled shape id to the
                                            // shape's new COMP_ID. Example: bundled shape 12
                                            // copied as COMP_ID 57 makes each of its images store
                                            // TEMPLATE_ID 57.
                                            imageInfo.setTemplateId((int) componentId);
                                            insertComponent(imageInfo, db);
                                        } while (imageCursor.moveToNext());
                                    }
                                    imageCursor.close();
                                }
                            } while (componentCursor.moveToNext());
                        }
                        componentCursor.close();

                        // Texts are matched on the bundled template id, compared as quoted text.
                        // The template id read from column 1 is replaced with the new key before
                        // the insert.
                        Cursor textCursor = db.rawQuery("SELECT * FROM TEMP1.TEXT_INFO WHERE TEMPLATE_ID='"
                                + templateItem.getTemplateId() + "'", null);
                        if (textCursor != null
                                && textCursor.getCount() > 0
                                && textCursor.moveToFirst()) {
                            do {
                                TextInfo textItem = new TextInfo();
                                textItem.setTextId(textCursor.getInt(0));
                                textItem.setTemplateId(textCursor.getInt(1));
                                textItem.setText(textCursor.getString(2));
                                textItem.setFontName(textCursor.getString(3));
                                textItem.setTextColor(textCursor.getInt(4));
                                textItem.setTextAlpha(textCursor.getInt(5));
                                textItem.setShadowColor(textCursor.getInt(6));
                                textItem.setShadowProg(textCursor.getInt(7));
                                textItem.setBgDrawable(textCursor.getString(8));
                                textItem.setBgColor(textCursor.getInt(9));
                                textItem.setBgAlpha(textCursor.getInt(10));
                                // Position and size are scaled as for components. Rotation,
                                // margin, colours and alpha values are copied unchanged.
                                float textPosX = textCursor.getFloat(11) * ratio;
                                float textPosY = textCursor.getFloat(12) * ratio;
                                float textWidth = textCursor.getFloat(13) * ratio;
                                float textHeight = textCursor.getFloat(14) * ratio;
                                textItem.setPosX(textPosX);
                                textItem.setPosY(textPosY);
                                textItem.setWidth((int) textWidth);
                                textItem.setHeight((int) textHeight);
                                textItem.setRotation(textCursor.getFloat(15));
                                textItem.setType(textCursor.getString(16));
                                textItem.setOrder(textCursor.getInt(17));
                                textItem.setIsUnlocked(textCursor.getInt(18));
                                textItem.setInternalMargin(textCursor.getInt(19));
                                textItem.setEditable(textCursor.getString(20));
                                textItem.setGravity(textCursor.getString(21));
                                textItem.setFieldOne(textCursor.getInt(22));
                                textItem.setFieldTwo(textCursor.getInt(23));
                                textItem.setFieldThree(textCursor.getString(24));
                                textItem.setFieldFour(textCursor.getString(25));
                                textItem.setTemplateId((int) templateId);
                                insertText(textItem, db);
                            } while (textCursor.moveToNext());
                        }
                        textCursor.close();
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Commits the imported rows, then detaches TEMP1 outside any transaction, because
                // SQLite refuses to detach inside one. The last beginTransaction again leaves
                // SQLiteOpenHelper an open transaction to end.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.execSQL("DETACH DATABASE TEMP1;");
                db.beginTransaction();
            } catch (SQLException e) {
                // After a failure while copying rows, TEMP1 stays attached and the transaction
                // begun after the attach stays open. Rows inserted before the failure remain in
                // that transaction, which the helper ends after onCreate.
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }
        } catch (SQLException e) {
            // Reached when the helper's transaction cannot be ended or the copy cannot be
            // attached. In that case nothing is imported and the new tables stay empty.
            Log.e("RK Error", "Couldnt Attach DB" + e.toString());
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }
        // onCreate does not look at this result.
        return false;
    }

    /**
     * Copies the database bundled in the assets to the databases folder
     *
     * @return path of the copy, or null if copying failed
     */
    private String copyAssetDatabase() {
        try {
            // Opens the bundled database as a stream. A missing asset throws and ends in the null
            // return.
            InputStream input = context.getAssets().open("POSTLAB_DB.db");
            // The copy gets its own name, Temp.db, in the databases folder, apart from the
            // POSTLAB_DB file being created.
            String path = context.getDatabasePath("Temp.db").getPath();
            File file = new File(path);
            // The databases folder may not exist yet on a first run, so it is created before the
            // output file is opened.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates any Temp.db left from an earlier run, so each copy starts
            // from an empty file.
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            // Copies in 2048-byte chunks. The loop stops when read returns -1 at end of stream, or
            // 0.
            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.flush();
            output.close();
            input.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            // onCreate treats null as having nothing to import and leaves the new tables empty.
            return null;
        }
    }

    /**
     * Every column except each INTEGER PRIMARY KEY is declared TEXT, so numbers are stored as text
     * and turned back into numbers by the cursor getters. Readers address columns by position, so
     * the column order here must match the indexes used in every read loop. Returns true unless a
     * statement throws, and that exception reaches onCreate.
     */
    private boolean createTables(SQLiteDatabase db) {
        // This column order fixes the cursor indexes 0 to 14 used by every template reader and by
        // importTemplates.
        db.execSQL("CREATE TABLE TEMPLATES(TEMPLATE_ID INTEGER PRIMARY KEY,THUMB_URI TEXT,FRAME_URI TEXT,TYPE TEXT,RES_ADDRESS TEXT,BG_TYPE TEXT,WIDTH TEXT,HEIGHT TEXT,TEXTURE_PROGRESS TEXT,IS_SQUARE TEXT, BLUR_PROGRESS TEXT,FIELD_ONE TEXT,FIELD_TWO TEXT,FIELD_THREE TEXT,FIELD_FOUR TEXT)");
        // These columns map to cursor indexes 0 to 25 in importTemplates and getTextsByEditable.
        db.execSQL("CREATE TABLE TEXT_INFO(TEXT_ID INTEGER PRIMARY KEY,TEMPLATE_ID TEXT,TEXT TEXT,FONT_NAME TEXT,TEXT_COLOR TEXT,TEXT_ALPHA TEXT,SHADOW_COLOR TEXT,SHADOW_PROG TEXT,BG_DRAWABLE TEXT,BG_COLOR TEXT,BG_ALPHA TEXT,POS_X TEXT,POS_Y TEXT,WIDTH TEXT,HEIGHT TEXT,ROTATION TEXT,TYPE TEXT,ORDER_ TEXT,IS_UNLOCKED TEXT,INTERNAL_MARGIN TEXT,EDITABLE TEXT,GRAVITY TEXT,FIELD_ONE TEXT,FIELD_TWO TEXT,FIELD_THREE TEXT,FIELD_FOUR TEXT)");
        // These columns map to indexes 0 to 23. TEMPLATE_ID holds a template key for most rows and
        // a shape's COMP_ID for IMAGE rows. ORDER_ has a trailing underscore because ORDER is an
        // SQL keyword.
        db.execSQL("CREATE TABLE COMPONENT_INFO(COMP_ID INTEGER PRIMARY KEY,TEMPLATE_ID TEXT,POS_X TEXT,POS_Y TEXT,WIDTH TEXT,HEIGHT TEXT,ROTATION TEXT,Y_ROTATION TEXT,RES_ID TEXT,TYPE TEXT,ORDER_ TEXT,STC_COLOR TEXT,STC_OPACITY TEXT,IS_UNLOCKED TEXT,LEFT_MARGIN TEXT,TOP_MARGIN TEXT,COLORTYPE TEXT,STC_HUE TEXT,EDITABLE TEXT,SCALE_XY TEXT,FIELD_ONE TEXT,FIELD_TWO TEXT,FIELD_THREE TEXT,FIELD_FOUR TEXT)");
        return true;
    }

    /**
     * Builds a new helper on every call rather than reusing one. dbPath must be set before the
     * constructor runs, because the constructor hands it to SQLiteOpenHelper.
     */
    public static PostlabDbHelper getInstance(Context context) {
        // The main database is the file POSTLAB_DB in the app's databases folder.
        dbPath = context.getDatabasePath("POSTLAB_DB").getPath();
        return new PostlabDbHelper(context);
    }

    /**
     * Deletes the file at path if it exists and does not check whether the delete succeeded.
     * onCreate uses it to remove Temp.db after the import.
     */
    public void deleteDatabaseFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            System.out.println("delete database file.");
        }

    }

    /**
     * Deletes a template together with its components, the images of its shapes and its texts.
     * Returns false if any statement throws. The statements run one by one without a transaction,
     * so a failure partway keeps the deletions done before it.
     */
    public boolean deleteTemplate(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The template row goes first. The shape lookup below only reads COMPONENT_INFO, which
            // is still intact at this point.
            db.execSQL("DELETE FROM TEMPLATES WHERE TEMPLATE_ID='" + id + "'");
            // Shapes are read before the template's components are deleted, because their COMP_IDs
            // are the only link to their images.
            Cursor c = db.rawQuery("SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND TYPE='SHAPE';", null);
            if (c != null && c.moveToFirst()) {
                do {
                    // Example: if shape COMP_ID 42 belongs to this template, every IMAGE row with
                    // TEMPLATE_ID '42' is removed.
                    db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + c.getInt(0) + "' AND TYPE='IMAGE';");
                } while (c.moveToNext());
            }
            c.close();
            // An IMAGE row holding this number as TEMPLATE_ID belongs to another template's shape.
            db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND TYPE != 'IMAGE'");
            db.execSQL("DELETE FROM TEXT_INFO WHERE TEMPLATE_ID='" + id + "'");
            // Closing releases the helper's connection. The next getWritableDatabase or
            // getReadableDatabase call opens it again.
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            return false;
        }
    }

    /**
     * Returns the components whose resource path lies in DCIM or in a Pictures
     * folder outside this app
     *
     * @return collection of sticker paths
     */
    public ArrayList getStickerPaths() {
        // Holds AssetInfo objects whose position is the COMP_ID and whose path is the RES_ID. That
        // position is the id that updateComponentResPath takes.
        ArrayList stickerList = new ArrayList();
        // SQLite's LIKE ignores ASCII case, so 'dcim' also matches. The parentheses limit the
        // package-name exclusion to the Pictures test, so any DCIM path matches even if it
        // contains the package name.
        String selectQuery = "SELECT COMP_ID ,RES_ID  FROM COMPONENT_INFO WHERE RES_ID LIKE '%DCIM%' OR (RES_ID LIKE '%Pictures%' AND RES_ID NOT LIKE '%" + context.getPackageName() + "%')";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {
                // Indexes are looked up by name here because this query returns only two columns,
                // unlike the positional reads elsewhere.
                int COLUMN_POSITION = cursor.getColumnIndexOrThrow("COMP_ID");
                int COLUMN_PATH = cursor.getColumnIndexOrThrow("RES_ID");

                AssetInfo assetInfo = new AssetInfo();
                assetInfo.setPosition(cursor.getInt(COLUMN_POSITION));
                assetInfo.setPath(cursor.getString(COLUMN_PATH));
                assetInfo.setKind(AssetInfo.AssetKind.COMPONENT_INFO_STICKER_PATH);

                stickerList.add(assetInfo);

            } while (cursor.moveToNext());
        }

        db.close();
        if (cursor != null) {
            cursor.close();
        }

        Log.e("templateList size is", stickerList.size() + "");
        return stickerList;
    }


    /**
     * Returns the components of a template that have the given type
     *
     * @param templateRefId template id
     * @param type          component type
     * @return collection of components
     */
    public ArrayList getComponentsByType(int templateRefId, String type) {
        // Returns rows whose TEMPLATE_ID equals templateRefId as text and whose TYPE equals type,
        // in cursor order. Passing a shape's COMP_ID with type IMAGE therefore returns that
        // shape's images.
        ArrayList componentList = new ArrayList();
        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND TYPE = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the type is a bind argument; the id is already written into the statement text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        // looping through all rows and adding to list
        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {
                ComponentInfo componentInfo = new ComponentInfo();
                componentInfo.setCompId(cursor.getInt(0));
                componentInfo.setTemplateId(cursor.getInt(1));
                componentInfo.setPosX(cursor.getFloat(2));
                componentInfo.setPosY(cursor.getFloat(3));
                componentInfo.setWidth(cursor.getInt(4));
                componentInfo.setHeight(cursor.getInt(5));
                componentInfo.setRotation(cursor.getFloat(6));
                componentInfo.setYRotation(cursor.getFloat(7));
                componentInfo.setResId(cursor.getString(8));
                componentInfo.setType(cursor.getString(9));
                componentInfo.setOrder(cursor.getInt(10));
                componentInfo.setStcColor(cursor.getInt(11));
                componentInfo.setStcOpacity(cursor.getInt(12));
                componentInfo.setIsUnlocked(cursor.getInt(13));
                componentInfo.setLeftMargin(cursor.getInt(14));
                componentInfo.setTopMargin(cursor.getInt(15));
                componentInfo.setColorType(cursor.getString(16));
                componentInfo.setStcHue(cursor.getInt(17));
                componentInfo.setEditable(cursor.getString(18));
                componentInfo.setScaleXY(cursor.getFloat(19));
                componentInfo.setFieldOne(cursor.getInt(20));
                componentInfo.setFieldTwo(cursor.getInt(21));
                componentInfo.setFieldThree(cursor.getString(22));
                componentInfo.setFieldFour(cursor.getString(23));

                componentList.add(componentInfo);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // close db
        db.close();
        return componentList;
    }

    /**
     * Returns the non-IMAGE components of a template whose EDITABLE column equals editableType, or
     * an empty list when none match. A null editableType throws at the equals test before any
     * query runs.
     */
    public ArrayList getComponentsByEditable(int templateRefId, String editableType) {
        ArrayList componentList = new ArrayList();

        String selectQuery = "";
        // IMAGE rows are left out. COMP_ID and TEMPLATE_ID come from separate key sequences and can
        // coincide, so a shape's images could otherwise match a template id.
        if (!editableType.equals("Edit")) {
            selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND EDITABLE = ? AND TYPE != 'IMAGE'";
        } else {
            selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND EDITABLE = ? AND TYPE != 'IMAGE'";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // editableType fills the single placeholder in either statement.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{editableType});
        // looping through all rows and adding to list
        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {
                ComponentInfo componentInfo = new ComponentInfo();
                componentInfo.setCompId(cursor.getInt(0));
                componentInfo.setTemplateId(cursor.getInt(1));
                componentInfo.setPosX(cursor.getFloat(2));
                componentInfo.setPosY(cursor.getFloat(3));
                componentInfo.setWidth(cursor.getInt(4));
                componentInfo.setHeight(cursor.getInt(5));
                componentInfo.setRotation(cursor.getFloat(6));
                componentInfo.setYRotation(cursor.getFloat(7));
                componentInfo.setResId(cursor.getString(8));
                componentInfo.setType(cursor.getString(9));
                componentInfo.setOrder(cursor.getInt(10));
                componentInfo.setStcColor(cursor.getInt(11));
                componentInfo.setStcOpacity(cursor.getInt(12));
                componentInfo.setIsUnlocked(cursor.getInt(13));
                componentInfo.setLeftMargin(cursor.getInt(14));
                componentInfo.setTopMargin(cursor.getInt(15));
                componentInfo.setColorType(cursor.getString(16));
                componentInfo.setStcHue(cursor.getInt(17));
                componentInfo.setEditable(cursor.getString(18));
                componentInfo.setScaleXY(cursor.getFloat(19));
                componentInfo.setFieldOne(cursor.getInt(20));
                componentInfo.setFieldTwo(cursor.getInt(21));
                componentInfo.setFieldThree(cursor.getString(22));
                componentInfo.setFieldFour(cursor.getString(23));

                componentList.add(componentInfo);

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();
        return componentList;
    }

    /**
     * Works like getComponentsByEditable: IMAGE rows are left out whatever editableType is.
     */
    public ArrayList getEditableComponents(int templateRefId, String editableType) {
        // Same rows and mapping as getComponentsByEditable. Here editableType goes through
        // String.valueOf, so a null value is bound as the text 'null' instead of throwing.
        ArrayList componentList = new ArrayList();
        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND EDITABLE = ? AND TYPE != 'IMAGE'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(editableType)});
        // looping through all rows and adding to list
        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {
                ComponentInfo componentInfo = new ComponentInfo();
                componentInfo.setCompId(cursor.getInt(0));
                componentInfo.setTemplateId(cursor.getInt(1));
                componentInfo.setPosX(cursor.getFloat(2));
                componentInfo.setPosY(cursor.getFloat(3));
                componentInfo.setWidth(cursor.getInt(4));
                componentInfo.setHeight(cursor.getInt(5));
                componentInfo.setRotation(cursor.getFloat(6));
                componentInfo.setYRotation(cursor.getFloat(7));
                componentInfo.setResId(cursor.getString(8));
                componentInfo.setType(cursor.getString(9));
                componentInfo.setOrder(cursor.getInt(10));
                componentInfo.setStcColor(cursor.getInt(11));
                componentInfo.setStcOpacity(cursor.getInt(12));
                componentInfo.setIsUnlocked(cursor.getInt(13));
                componentInfo.setLeftMargin(cursor.getInt(14));
                componentInfo.setTopMargin(cursor.getInt(15));
                componentInfo.setColorType(cursor.getString(16));
                componentInfo.setStcHue(cursor.getInt(17));
                componentInfo.setEditable(cursor.getString(18));
                componentInfo.setScaleXY(cursor.getFloat(19));
                componentInfo.setFieldOne(cursor.getInt(20));
                componentInfo.setFieldTwo(cursor.getInt(21));
                componentInfo.setFieldThree(cursor.getString(22));
                componentInfo.setFieldFour(cursor.getString(23));

                componentList.add(componentInfo);

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();
        return componentList;
    }

    /**
     * Counts the components of a template whose TYPE equals kind. Returns 0 if the query throws.
     */
    public int countComponents(int templateRefId, String kind) {
        int count = 0;
        try {
            // Count(?) counts the rows where the bound value is not null. Because kind is bound
            // there as well, every matching row is counted; for example, three SHAPE rows give 3.
            String selectQuery = "SELECT Count(?) FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND TYPE=?;";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(kind), String.valueOf(kind)});

            // An aggregate query without GROUP BY yields exactly one row, so the loop body runs
            // once.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Log.e("log", "" + cursor.getInt(0));
                    count = cursor.getInt(0);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }

        return count;
    }

    /**
     * Collects the RES_ID of every image of every SHAPE component of the template. Shapes come in
     * cursor order, and each shape's images follow it.
     */
    public ArrayList getShapeImagePaths(int templateId) {
        ArrayList imagePathList = new ArrayList();
        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateId + "' AND TYPE='SHAPE';";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // The shape's COMP_ID becomes the TEMPLATE_ID to match, following the
                // shape-to-image link.
                selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + cursor.getInt(0) + "' AND TYPE='IMAGE';";

                Cursor imageCursor = db.rawQuery(selectQuery, null);

                if (imageCursor != null && imageCursor.getCount() > 0 && imageCursor.moveToFirst()) {
                    do {
                        // Column 8 is RES_ID.
                        imagePathList.add(imageCursor.getString(8));
                    } while (imageCursor.moveToNext());
                }
                imageCursor.close();
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return imagePathList;
    }

    /**
     * Returns the template with that key. When none exists it returns a TemplateItem with default
     * field values rather than null.
     */
    public TemplateItem getTemplate(int templateId) {
        TemplateItem templateItem = new TemplateItem();
        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TEMPLATE_ID = " + templateId + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            // TEMPLATE_ID is the primary key, so the loop runs at most once.
            do {
                templateItem.setTemplateId(cursor.getInt(0));
                templateItem.setThumbUri(cursor.getString(1));
                templateItem.setFrameUri(cursor.getString(2));
                templateItem.setType(cursor.getString(3));
                templateItem.setResAddress(cursor.getString(4));
                templateItem.setBgType(cursor.getString(5));
                templateItem.setWidth(cursor.getInt(6));
                templateItem.setHeight(cursor.getInt(7));
                templateItem.setTextureProgress(cursor.getInt(8));
                templateItem.setIsSquare(cursor.getInt(9));
                templateItem.setBlurProgress(cursor.getInt(10));
                templateItem.setFieldOne(cursor.getInt(11));
                templateItem.setFieldTwo(cursor.getInt(12));
                templateItem.setFieldThree(cursor.getString(13));
                templateItem.setFieldFour(cursor.getString(14));

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();
        return templateItem;
    }

    /**
     * Returns the templates whose resource address lies in DCIM or in a Pictures
     * folder outside this app
     *
     * @return collection of template resource paths
     */
    public ArrayList getTemplateResPaths() {
        // Holds AssetInfo objects with TEMPLATE_ID as position and RES_ADDRESS as path, tagged
        // TEMPLATE_INFO_TEMP_PATH.
        ArrayList templateList = new ArrayList();

        // Select All Query
        String selectQuery = "SELECT TEMPLATE_ID ,RES_ADDRESS  FROM TEMPLATES WHERE RES_ADDRESS LIKE '%DCIM%' OR (RES_ADDRESS LIKE '%Pictures%' AND RES_ADDRESS NOT LIKE '%" + context.getPackageName() + "%')";

        // Uses the same path test as getStickerPaths, applied to RES_ADDRESS: a DCIM match always
        // counts, while a Pictures match counts only without the package name.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {

            do {
                int COLUMN_POSITION = cursor.getColumnIndexOrThrow("TEMPLATE_ID");
                int COLUMN_PATH = cursor.getColumnIndexOrThrow("RES_ADDRESS");

                AssetInfo assetInfo = new AssetInfo();
                assetInfo.setPosition(cursor.getInt(COLUMN_POSITION));
                assetInfo.setPath(cursor.getString(COLUMN_PATH));
                assetInfo.setKind(AssetInfo.AssetKind.TEMPLATE_INFO_TEMP_PATH);

                templateList.add(assetInfo);

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();

        Log.e("templateList size is", templateList.size() + "");
        return templateList;
    }

    /**
     * Returns collection of templates for ASC ORDER from templates table against type provided
     * sorted by template_id column
     *
     * @param type template type
     * @return collection of templates
     */
    public ArrayList getTemplatesByTypeAsc(String type) {
        // The type is bound as an argument. An unknown type gives an empty list.
        ArrayList templateList = new ArrayList();
        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TYPE=? ORDER BY TEMPLATE_ID ASC;";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            // Each row becomes a new TemplateItem, read by the column positions fixed in
            // createTables.
            do {
                TemplateItem templateItem = new TemplateItem();
                templateItem.setTemplateId(cursor.getInt(0));
                templateItem.setThumbUri(cursor.getString(1));
                templateItem.setFrameUri(cursor.getString(2));
                templateItem.setType(cursor.getString(3));
                templateItem.setResAddress(cursor.getString(4));
                templateItem.setBgType(cursor.getString(5));
                templateItem.setWidth(cursor.getInt(6));
                templateItem.setHeight(cursor.getInt(7));
                templateItem.setTextureProgress(cursor.getInt(8));
                templateItem.setIsSquare(cursor.getInt(9));
                templateItem.setBlurProgress(cursor.getInt(10));
                templateItem.setFieldOne(cursor.getInt(11));
                templateItem.setFieldTwo(cursor.getInt(12));
                templateItem.setFieldThree(cursor.getString(13));
                templateItem.setFieldFour(cursor.getString(14));


                templateList.add(templateItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return templateList;
    }


    /**
     * Creates the tables and fills them with the templates of the bundled database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this, inside its own transaction, only when the database has no
        // version yet. createTables runs outside the try, so its failures propagate. Copy and
        // import failures, including a context that is not an Activity, are caught and logged,
        // leaving the tables empty.
        if (createTables(db)) {

            try {

                // The copy exists only for the import. When copying fails there is nothing to
                // import and nothing to delete.
                String copyPath = copyAssetDatabase();
                if (copyPath != null) {
                    importTemplates(db, copyPath);
                    // Runs only when importTemplates returns normally. A thrown exception skips it
                    // and leaves Temp.db on disk until the next copy truncates it.
                    deleteDatabaseFile(copyPath);
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }
        }

    }

    /**
     * Left empty. The constructor fixes version 1, so existing tables are kept as they are; a
     * schema change would need a higher version and steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns collection of templates from all templates against type provided
     * sorted by template_id column in descending order
     *
     * @param type template type
     * @return collection of templates
     */
    public ArrayList getTemplatesByTypeDesc(String type) {
        // Same as getTemplatesByTypeAsc except for the descending order, so the largest
        // TEMPLATE_ID comes first. The size log runs even when the list is empty.
        ArrayList templateList = new ArrayList();
        // Select All Query
        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TYPE=? ORDER BY TEMPLATE_ID DESC;";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        // looping through all rows and adding to list

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {
                TemplateItem templateItem = new TemplateItem();
                templateItem.setTemplateId(cursor.getInt(0));
                templateItem.setThumbUri(cursor.getString(1));
                templateItem.setFrameUri(cursor.getString(2));
                templateItem.setType(cursor.getString(3));
                templateItem.setResAddress(cursor.getString(4));
                templateItem.setBgType(cursor.getString(5));
                templateItem.setWidth(cursor.getInt(6));
                templateItem.setHeight(cursor.getInt(7));
                templateItem.setTextureProgress(cursor.getInt(8));
                templateItem.setIsSquare(cursor.getInt(9));
                templateItem.setBlurProgress(cursor.getInt(10));
                templateItem.setFieldOne(cursor.getInt(11));
                templateItem.setFieldTwo(cursor.getInt(12));
                templateItem.setFieldThree(cursor.getString(13));
                templateItem.setFieldFour(cursor.getString(14));

                templateList.add(templateItem);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return templates list
        Log.e("templateList size is", templateList.size() + "");
        return templateList;
    }

    /**
     * Returns non-USER templates that have exactly count components whose TYPE equals componentType,
     * in ascending id order. A count of 0 never matches, because only templates with at least one
     * such component form a group. Returns an empty list if anything throws.
     */
    public ArrayList getTemplatesWithComponentCount(String componentType, int count) {
        ArrayList templateList = new ArrayList();
        try {
            // Example: for componentType SHAPE and count 2, a template with two SHAPE rows is
            // returned and one with three is not. count is written into the statement as an int,
            // and componentType is bound twice: once for TYPE and once for Count(?).
            String selectQuery = "SELECT * FROM TEMPLATES WHERE TEMPLATES.TYPE !='USER' AND TEMPLATES.TEMPLATE_ID IN (SELECT COMPONENT_INFO.TEMPLATE_ID FROM COMPONENT_INFO WHERE COMPONENT_INFO.TYPE =? GROUP BY COMPONENT_INFO.TEMPLATE_ID HAVING Count(?) =" + count + ") ORDER BY TEMPLATE_ID ASC;";

            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(componentType), String.valueOf(componentType)});

            if (cursor != null
                    && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    TemplateItem templateItem = new TemplateItem();
                    templateItem.setTemplateId(cursor.getInt(0));
                    templateItem.setThumbUri(cursor.getString(1));
                    templateItem.setFrameUri(cursor.getString(2));
                    templateItem.setType(cursor.getString(3));
                    templateItem.setResAddress(cursor.getString(4));
                    templateItem.setBgType(cursor.getString(5));
                    templateItem.setWidth(cursor.getInt(6));
                    templateItem.setHeight(cursor.getInt(7));
                    templateItem.setTextureProgress(cursor.getInt(8));
                    templateItem.setIsSquare(cursor.getInt(9));
                    templateItem.setBlurProgress(cursor.getInt(10));
                    templateItem.setFieldOne(cursor.getInt(11));
                    templateItem.setFieldTwo(cursor.getInt(12));
                    templateItem.setFieldThree(cursor.getString(13));
                    templateItem.setFieldFour(cursor.getString(14));
                    templateList.add(templateItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }

        return templateList;
    }


    /**
     * Returns the templates whose thumbnail lies in DCIM or in a Pictures
     * folder outside this app
     *
     * @return collection of thumbnail paths
     */
    public ArrayList getThumbPaths() {
        // Holds AssetInfo objects with TEMPLATE_ID and THUMB_URI, tagged TEMPLATE_INFO_THUMB.
        ArrayList templateList = new ArrayList();

        // Select All Query
        String selectQuery = "SELECT TEMPLATE_ID ,THUMB_URI  FROM TEMPLATES WHERE THUMB_URI LIKE '%DCIM%' OR (THUMB_URI LIKE '%Pictures%' AND THUMB_URI NOT LIKE '%" + context.getPackageName() + "%')";

        // The path test matches the ones in getTemplateResPaths and getStickerPaths, applied to
        // THUMB_URI.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {

            // looping through all rows and adding to list
            do {
                int COLUMN_POSITION = cursor.getColumnIndexOrThrow("TEMPLATE_ID");
                int COLUMN_PATH = cursor.getColumnIndexOrThrow("THUMB_URI");

                AssetInfo assetInfo = new AssetInfo();
                assetInfo.setPosition(cursor.getInt(COLUMN_POSITION));
                assetInfo.setPath(cursor.getString(COLUMN_PATH));
                assetInfo.setKind(AssetInfo.AssetKind.TEMPLATE_INFO_THUMB);

                templateList.add(assetInfo);

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();

        Log.e("templateList size is", templateList.size() + "");
        return templateList;
    }

    /**
     * Returns the texts of a template whose EDITABLE equals editableType, mapped by TEXT_INFO's
     * column positions. Unlike the component queries it needs no IMAGE exclusion, because
     * TEXT_INFO has no shape link.
     */
    public ArrayList getTextsByEditable(int templateRefId, String editableType) {
        ArrayList textsList = new ArrayList();

        String selectQuery = "SELECT * FROM TEXT_INFO WHERE TEMPLATE_ID='" + templateRefId + "' AND EDITABLE = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        // editableType goes through String.valueOf, so null is bound as the text 'null'.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(editableType)});
        // looping through all rows and adding to list

        if (cursor != null
                && cursor.getCount() > 0
                && cursor.moveToFirst()) {
            do {

                TextInfo textItem = new TextInfo();

                textItem.setTextId(cursor.getInt(0));
                textItem.setTemplateId(cursor.getInt(1));
                textItem.setText(cursor.getString(2));
                textItem.setFontName(cursor.getString(3));
                textItem.setTextColor(cursor.getInt(4));
                textItem.setTextAlpha(cursor.getInt(5));
                textItem.setShadowColor(cursor.getInt(6));
                textItem.setShadowProg(cursor.getInt(7));
                textItem.setBgDrawable(cursor.getString(8));
                textItem.setBgColor(cursor.getInt(9));
                textItem.setBgAlpha(cursor.getInt(10));
                textItem.setPosX(cursor.getFloat(11));
                textItem.setPosY(cursor.getFloat(12));
                textItem.setWidth(cursor.getInt(13));
                textItem.setHeight(cursor.getInt(14));
                textItem.setRotation(cursor.getFloat(15));
                textItem.setType(cursor.getString(16));
                textItem.setOrder(cursor.getInt(17));
                textItem.setIsUnlocked(cursor.getInt(18));
                textItem.setInternalMargin(cursor.getInt(19));
                textItem.setEditable(cursor.getString(20));
                textItem.setGravity(cursor.getString(21));
                textItem.setFieldOne(cursor.getInt(22));
                textItem.setFieldTwo(cursor.getInt(23));
                textItem.setFieldThree(cursor.getString(24));
                textItem.setFieldFour(cursor.getString(25));

                textsList.add(textItem);

            } while (cursor.moveToNext());
        }

        cursor.close();
        // close db
        db.close();
        return textsList;
    }

    /**
     * Returns row id for added component against each invocation
     *
     * @param componentInfo component to insert
     * @param tempDatabase  open database to use, or null to open and close a writable one
     * @return row id of added item
     */
    public long insertComponent(ComponentInfo componentInfo, SQLiteDatabase tempDatabase) {
        // Uses the caller's database when one is given and then leaves it open. Inside onCreate
        // the caller must pass it, because calling getWritableDatabase there would be a recursive
        // open that SQLiteOpenHelper rejects.
        SQLiteDatabase db = null;
        if (tempDatabase == null) {
            db = this.getWritableDatabase();
        } else {
            db = tempDatabase;
        }


        ContentValues values = new ContentValues();

        // COMP_ID is not supplied, so SQLite assigns the next rowid and that value is returned.
        // Any id set on componentInfo is ignored.
        values.put("TEMPLATE_ID", componentInfo.getTemplateId());
        values.put("POS_X", componentInfo.getPosX());
        values.put("POS_Y", componentInfo.getPosY());
        values.put("WIDTH", componentInfo.getWidth());
        values.put("HEIGHT", componentInfo.getHeight());
        values.put("ROTATION", componentInfo.getRotation());
        values.put("Y_ROTATION", componentInfo.getYRotation());
        values.put("RES_ID", componentInfo.getResId());
        values.put("TYPE", componentInfo.getType());
        values.put("ORDER_", componentInfo.getOrder());
        values.put("STC_COLOR", componentInfo.getStcColor());
        values.put("STC_OPACITY", componentInfo.getStcOpacity());
        values.put("IS_UNLOCKED", componentInfo.getIsUnlocked());
        values.put("LEFT_MARGIN", componentInfo.getLeftMargin());
        values.put("TOP_MARGIN", componentInfo.getTopMargin());
        values.put("COLORTYPE", componentInfo.getColorType());
        values.put("STC_HUE", componentInfo.getStcHue());
        values.put("EDITABLE", componentInfo.getEditable());
        values.put("SCALE_XY", componentInfo.getScaleXY());
        values.put("FIELD_ONE", componentInfo.getFieldOne());
        values.put("FIELD_TWO", componentInfo.getFieldTwo());
        values.put("FIELD_THREE", componentInfo.getFieldThree());
        values.put("FIELD_FOUR", componentInfo.getFieldFour());


        // insert returns -1 rather than throwing when the row cannot be written.
        long id = db.insert("COMPONENT_INFO", null, values);

        if (tempDatabase == null) {
            db.close();
        }


        return id;

    }

    /**
     * Returns row id for added template against each invocation
     *
     * @param templateItem template to insert
     * @param tempDatabase open database to use, or null to open and close a writable one
     * @return row id of added item
     */
    public long insertTemplate(TemplateItem templateItem, SQLiteDatabase tempDatabase) {
        // Same database handling as insertComponent: a passed database stays open, and a null one
        // leads to opening and closing a writable database here.
        SQLiteDatabase db = null;
        if (tempDatabase == null) {
            db = this.getWritableDatabase();
        } else {
            db = tempDatabase;
        }

        ContentValues values = new ContentValues();
        // TEMPLATE_ID is left out, so the returned id is a fresh key and not templateItem's own
        // id. importTemplates relies on this to relink the copied children.
        values.put("THUMB_URI", templateItem.getThumbUri());
        values.put("FRAME_URI", templateItem.getFrameUri());
        values.put("TYPE", templateItem.getType());
        values.put("RES_ADDRESS", templateItem.getResAddress());
        values.put("BG_TYPE", templateItem.getBgType());
        values.put("WIDTH", templateItem.getWidth());
        values.put("HEIGHT", templateItem.getHeight());
        values.put("TEXTURE_PROGRESS", templateItem.getTextureProgress());
        values.put("IS_SQUARE", templateItem.getIsSquare());
        values.put("BLUR_PROGRESS", templateItem.getBlurProgress());
        values.put("FIELD_ONE", templateItem.getFieldOne());
        values.put("FIELD_TWO", templateItem.getFieldTwo());
        values.put("FIELD_THREE", templateItem.getFieldThree());
        values.put("FIELD_FOUR", templateItem.getFieldFour());


        // insert row
        long id = db.insert("TEMPLATES", null, values);
        // close db connection
        if (tempDatabase == null) {
            db.close();
        }


        // return newly inserted row id
        return id;
    }

    /**
     * Inserts a text of a template
     *
     * @param textItem     text to insert
     * @param tempDatabase open database to use, or null to open and close a writable one
     */
    public void insertText(TextInfo textItem, SQLiteDatabase tempDatabase) {

        // Same database handling as insertComponent. Nothing is returned, so a caller cannot learn
        // the new TEXT_ID.
        SQLiteDatabase db = null;
        if (tempDatabase == null) {
            db = this.getWritableDatabase();
        } else {
            db = tempDatabase;
        }

        ContentValues values = new ContentValues();
        // TEXT_ID is left out and SQLite assigns it. TEMPLATE_ID is written as given, so the
        // caller sets it to the owning template's key first.
        values.put("TEMPLATE_ID", textItem.getTemplateId());
        values.put("TEXT", textItem.getText());
        values.put("FONT_NAME", textItem.getFontName());
        values.put("TEXT_COLOR", textItem.getTextColor());
        values.put("TEXT_ALPHA", textItem.getTextAlpha());
        values.put("SHADOW_COLOR", textItem.getShadowColor());
        values.put("SHADOW_PROG", textItem.getShadowProg());
        values.put("BG_DRAWABLE", textItem.getBgDrawable());
        values.put("BG_COLOR", textItem.getBgColor());
        values.put("BG_ALPHA", textItem.getBgAlpha());
        values.put("POS_X", textItem.getPosX());
        values.put("POS_Y", textItem.getPosY());
        values.put("WIDTH", textItem.getWidth());
        values.put("HEIGHT", textItem.getHeight());
        values.put("ROTATION", textItem.getRotation());
        values.put("TYPE", textItem.getType());
        values.put("ORDER_", textItem.getOrder());
        values.put("IS_UNLOCKED", textItem.getIsUnlocked());
        values.put("INTERNAL_MARGIN", textItem.getInternalMargin());
        values.put("EDITABLE", textItem.getEditable());
        values.put("GRAVITY", textItem.getGravity());
        values.put("FIELD_ONE", textItem.getFieldOne());
        values.put("FIELD_TWO", textItem.getFieldTwo());
        values.put("FIELD_THREE", textItem.getFieldThree());
        values.put("FIELD_FOUR", textItem.getFieldFour());

        Log.i("testing", "Before TEXT insertion ");

        // insert row
        long id = db.insert("TEXT_INFO", null, values);

        // The new row id, or -1 on failure, is only logged.
        Log.i("testing", "TEXT ID "+id);

        // close db connection
        if (tempDatabase == null) {
            db.close();
        }
    }


    /**
     * Return boolean value true if update statement against component res path successfully executed
     *
     * @param resPath new resource path
     * @param id   id of the component to update
     * @return boolean flag true if the resource path was successfully updated
     */
    public boolean updateComponentResPath(String resPath, int id) {
        // Returns true whenever the statement runs, including when no component has that id.
        // Returns false only when it throws.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The path is bound, while the numeric id is written into the statement text.
            String updateQuery = "UPDATE COMPONENT_INFO set RES_ID = ? where COMP_ID = " + id + " ;";
            Log.i("getFileName1", updateQuery + "");
            // String.valueOf turns a null path into the text 'null', so RES_ID would then hold
            // that text.
            db.execSQL(updateQuery, new Object[]{String.valueOf(resPath)});
            db.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");

            Log.i("getFileName1", e.getMessage() + "");
            return false;
        }
    }

    /**
     * Sets RES_ADDRESS of one template. Like updateComponentResPath, it reports true even when the
     * id matches no row, and it binds a null path as the text 'null'. A new path is listed by
     * getTemplateResPaths again only if it lies in DCIM, or in Pictures outside the app's package.
     */
    public boolean updateTemplateResPath(String resPath, int id) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "UPDATE TEMPLATES set RES_ADDRESS = ? where TEMPLATE_ID = " + id + " ;";
            Log.i("getFileName1", updateQuery + "");
            db.execSQL(updateQuery, new Object[]{String.valueOf(resPath)});
            db.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            Log.i("getFileName1", e.getMessage() + "");
            return false;
        }

    }

    /**
     * Sets THUMB_URI of one template, with the same result rules as updateTemplateResPath. The new
     * path is listed by getThumbPaths only if it lies in DCIM, or in Pictures outside the app's
     * package.
     */
    public boolean updateTemplateThumb(String thumbPath, int id) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "UPDATE TEMPLATES set THUMB_URI = ? where TEMPLATE_ID = " + id + " ;";
            Log.i("getFileName1", updateQuery + "");
            db.execSQL(updateQuery, new Object[]{String.valueOf(thumbPath)});
            db.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            Log.i("getFileName1", e.getMessage() + "");
            return false;
        }

    }

}
