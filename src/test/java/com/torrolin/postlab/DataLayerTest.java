/*
 * Robolectric tests for the template database helper and for the bitmap and file utilities, called
 * directly with no screen in between. The helper is a shared instance obtained from a fresh
 * activity. The first two tests read the bundled templates it imports when it is first created.
 * The user-template test writes a template, a shape, an image nested under that shape and a text,
 * then reads them back and deletes them. The last two tests check scaling that keeps the aspect
 * ratio, and where a saved image ends up on disk.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.component.ComponentInfo;
import app.component.TemplateItem;
import app.component.TextInfo;
import app.image.ErrorLogger;
import util.BitmapUtils;
import util.ImageSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The template database and the bitmap and file helpers every screen reads through. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Activity activity;
    private PostlabDbHelper db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance returns a shared helper; the bundled data counted below comes from its first
        // creation.
        db = PostlabDbHelper.getInstance(activity);
    }

    @Test
    public void firstCreationImportsBundledTemplatesScaledToTheScreen() {
        ArrayList<TemplateItem> magazine = db.getTemplatesByTypeAsc("MAGAZINE");
        assertEquals(6, magazine.size());
        assertEquals(6, db.getTemplatesByTypeAsc("DEFAULT").size());
        assertEquals(0, db.getTemplatesByTypeDesc("USER").size());

        // Bundled sizes are in 1080-wide units and are scaled by screen width / 1080: on a 540 px
        // screen, 1080×1440 reads back as 540×720.
        float ratio = activity.getResources().getDisplayMetrics().widthPixels / 1080f;
        TemplateItem first = magazine.get(0);
        // The int cast truncates, as the stored size does.
        assertEquals((int) (1080 * ratio), first.getWidth());
        assertEquals((int) (1440 * ratio), first.getHeight());

        ArrayList<ComponentInfo> shapes = db.getComponentsByType(first.getTemplateId(), "SHAPE");
        assertEquals(1, shapes.size());
        // An image hangs under a shape: the shape's component id goes where a template id would,
        // so a template, its shape and the shape's photo form a two-level tree.
        ArrayList<ComponentInfo> images = db.getComponentsByType(shapes.get(0).getCompId(), "IMAGE");
        assertEquals(1, images.size());
    }

    @Test
    public void designsAreFoundByTheirNumberOfPhotoSlots() {
        for (int n = 1; n <= 5; n++) {
            // n counts SHAPE components, the photo slots. Each count from 1 to 5 must match at
            // least two designs, and each match is checked again with countComponents.
            ArrayList<TemplateItem> found = db.getTemplatesWithComponentCount("SHAPE", n);
            assertTrue("designs for " + n, found.size() >= 2);
            for (TemplateItem item : found) {
                assertEquals(n, db.countComponents(item.getTemplateId(), "SHAPE"));
            }
        }
        // No bundled design has six slots.
        assertEquals(0, db.getTemplatesWithComponentCount("SHAPE", 6).size());
    }

    @Test
    public void userTemplateIsStoredReadBackAndDeleted() {
        int id = insertUserTemplate();

        // Descending order puts the newest first; since this is the only user template, index 0 is
        // it.
        TemplateItem stored = (TemplateItem) db.getTemplatesByTypeDesc("USER").get(0);
        assertEquals(id, stored.getTemplateId());
        assertEquals("Thumb_1.png", stored.getThumbUri());
        assertEquals("TEXTURE", stored.getBgType());
        assertEquals("texture_2", stored.getResAddress());
        ComponentInfo shape = (ComponentInfo) db.getComponentsByType(id, "SHAPE").get(0);
        assertEquals(40f, shape.getPosX(), 0f);
        assertEquals("sh_3", shape.getResId());
        ComponentInfo image = (ComponentInfo) db.getComponentsByType(shape.getCompId(), "IMAGE").get(0);
        assertEquals("/photo.png", image.getResId());
        TextInfo text = (TextInfo) db.getTextsByEditable(id, "Edit").get(0);
        assertEquals("Hello", text.getText());
        assertEquals(Color.RED, text.getTextColor());

        // Deleting the template must also remove its shape, the image under that shape and its
        // text, not just the template row.
        assertTrue(db.deleteTemplate(id));
        assertEquals(0, db.getTemplatesByTypeDesc("USER").size());
        assertEquals(0, db.countComponents(id, "SHAPE"));
        assertEquals(0, db.getComponentsByType(shape.getCompId(), "IMAGE").size());
        assertEquals(0, db.getTextsByEditable(id, "Edit").size());
    }

    private int insertUserTemplate() {
        TemplateItem template = new TemplateItem();
        template.setThumbUri("Thumb_1.png");
        template.setFrameUri("");
        template.setType("USER");
        template.setBgType("TEXTURE");
        template.setResAddress("texture_2");
        template.setWidth(300);
        template.setHeight(400);
        // The returned row id is narrowed to int and becomes the parent key for the shape and the
        // text.
        int id = (int) db.insertTemplate(template, null);

        ComponentInfo shape = new ComponentInfo();
        shape.setTemplateId(id);
        shape.setType("SHAPE");
        shape.setResId("sh_3");
        shape.setEditable("NotEdit");
        shape.setPosX(40f);
        shape.setWidth(100);
        shape.setHeight(100);
        int shapeId = (int) db.insertComponent(shape, null);

        ComponentInfo image = new ComponentInfo();
        // Setting the image's template id to the shape's id is what places it under the shape.
        image.setTemplateId(shapeId);
        image.setType("IMAGE");
        image.setResId("/photo.png");
        db.insertComponent(image, null);

        TextInfo text = new TextInfo();
        text.setTemplateId(id);
        text.setText("Hello");
        text.setTextColor(Color.RED);
        text.setBgDrawable("0");
        text.setEditable("Edit");
        text.setType("TEXT");
        db.insertText(text, null);
        return id;
    }

    @Test
    public void scalingKeepsTheAspectRatio() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // 400×200 into a 100×100 box: the width is the limit, factor 0.25, giving 100×50.
        Bitmap scaled = BitmapUtils.scaleBitmap(wide, 100, 100, new ErrorLogger());
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        // A 3:4 size fitted into 600×600: the height is the limit, factor 150, giving 450×600.
        float[] tall = BitmapUtils.fitBitmapSize(3, 4, 600, 600, new ErrorLogger());
        assertEquals(450f, tall[0], 1f);
        assertEquals(600f, tall[1], 1f);
    }

    @Test
    public void savedImageLandsInTheAppPicturesFolder() throws Exception {
        Bitmap bitmap = BitmapUtils.createColorBitmap(Color.BLUE, 30, 20);
        String path = ImageSaver.saveImage(activity, bitmap, "Thumb_9.png", "Thumbnail", new ErrorLogger());

        File expected = new File(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Thumbnail"), "Thumb_9.png");
        // The file goes into the app's external Pictures folder, inside the given subfolder, and
        // its absolute path is returned.
        assertEquals(expected.getAbsolutePath(), path);
        // Decoding the file checks its content, not just that it exists: width 30 and a blue
        // pixel.
        Bitmap read = BitmapFactory.decodeFile(path);
        assertEquals(30, read.getWidth());
        assertEquals(Color.BLUE, read.getPixel(5, 5));
    }
}
