/*
 * Robolectric tests that check the editor's pieces one at a time: the sticker layer and its scale,
 * rotate, flip and delete handles, the text layer, two touch handlers, the repeating-press
 * listener, the line colour picker and the sticker pager. Each test starts from a fresh Host
 * activity whose only content is a bare RelativeLayout canvas, so views are placed and measured
 * without the editor around them. Listener interfaces are filled by recorder proxies that append
 * each callback's name to calls, and the tests assert on that list. layout() drains the main
 * looper so that posted layout and removal work has run before anything is checked.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.RepeatTouchListener;
import app.component.StickerView;
import app.component.TextInfo;
import app.component.TouchHandler;
import app.component.TouchHandler2;
import app.font.StickerPagerAdapter;
import app.layout.PickCallback;
import uz.shift.colorpicker.LineColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the editor's building blocks (canvas layers, touch helpers, pickers), each on its own. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /** A plain host, as the editors are for StickerFragment: it records the stickers handed to it. */
    public static class Host extends Activity implements PickCallback {
        /**
         * Each pick is stored as one space-joined string of path, colour scheme and unlock flag,
         * so a test can compare the whole call with a single list equality.
         */
        final List<String> picks = new ArrayList<>();

        @Override
        public void onSelected(String path, String colorScheme, boolean unlockedNow) {
            picks.add(path + " " + colorScheme + " " + unlockedNow);
        }
    }

    private Host host;
    private RelativeLayout canvas;
    /**
     * Filled by every recorder proxy in call order. JUnit 4 builds a new test instance for each
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it has a window before
        // views are attached to it.
        host = Robolectric.buildActivity(Host.class).setup().get();
        canvas = new RelativeLayout(host);
        host.setContentView(canvas);
        // The canvas must be measured here, because later tests pass its width and height to
        // setMainSize.
        layout();
    }

    private static void layout() {
        // Robolectric's main looper holds posted work until it is idled; this runs everything
        // queued so far, including layout passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(long time, int action, float x, float y) {
        // Down time and meta state are 0; only the event time varies, which lets the double-tap
        // test space its taps.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    private static MotionEvent event(int action, float x, float y) {
        return event(0, action, x, y);
    }

    /** Two fingers on one line, in the view's own coordinates. */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        // Pointer ids 0 and 1 share one y. The later obtain call passes meta and button state 0, x
        // and y precision 1, and device, edge flags, source and flags 0.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A listener of the given types that writes each callback's name into calls. */
    private <T> T recorder(Class<T> type, Class<?>... more) {
        // The proxy implements the primary type first and then any extra interfaces, so the cast
        // to type always succeeds.
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types, (proxy, method, args) -> {
            calls.add(method.getName());
            // Boolean callbacks answer false, as if the event were not consumed; every other
            // method gets null.
            return method.getReturnType() == boolean.class ? false : null;
        }));
    }

    /** A picked sticker as the editors store it (the image's own box; the view adds 25 dp on each side). */
    private static ComponentInfo info(String type, float x, float y, int size) {
        ComponentInfo info = new ComponentInfo();
        info.setPosX(x);
        info.setPosY(y);
        info.setWidth(size);
        info.setHeight(size);
        info.setResId("offer_1");
        info.setStcOpacity(100);
        info.setStcHue(1);
        info.setType(type);
        info.setColorType("colored");
        info.setIsUnlocked(1);
        info.setEditable("Edit");
        return info;
    }

    /** Places a sticker on the canvas as the editors do, selected. */
    private StickerView place(ComponentInfo info) {
        // Mirrors the editors' order: set the canvas size, then the info, then attach the sticker
        // and give it a listener.
        StickerView sticker = new StickerView(host);
        sticker.setMainSize(canvas.getWidth(), canvas.getHeight());
        sticker.setComponentInfo(info);
        canvas.addView(sticker);
        // The sticker's callbacks go into calls, which the scale and delete tests read.
        sticker.setListener(recorder(StickerView.StickerListener.class));
        sticker.setBorderVisibility(true);
        // This layout pass gives the sticker its measured size and its handles their places before
        // any touch is sent.
        layout();
        return sticker;
    }

    @Test
    public void scaleIconGrowsStickerAboutItsCentreAndNeverBelowMinimum() {
        StickerView sticker = place(info("STICKER", 60, 100, 100));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        // The 100 px image plus 25 on each side gives 150 px, which holds at Robolectric's default
        // density, where 1 dp is 1 px.
        assertEquals(150, sticker.getWidth());
        float centre = params.leftMargin + sticker.getWidth() / 2f;
        View scale = sticker.findViewWithTag("scale_iv");

        // A drag 30 px to the right widens the sticker by twice that, 150 to 210. The left margin
        // moves 30 px left, so the centre stays put, and a horizontal drag leaves the height at
        // 150.
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 230, 200));
        assertEquals(210, params.width);
        assertEquals(centre, params.leftMargin + params.width / 2f, 0.5f);
        assertEquals(150, params.height);

        // x 160 is 40 px left of the press, so the width becomes 150 − 80 = 70.
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 200));
        assertEquals(70, params.width);
        // x 140 is 60 px left of the press, which would give 150 − 120 = 30, so the step is
        // refused and the last width is kept.
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 200));
        assertEquals("30 px would be below 55 dp: the width stays", 70, params.width);
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, 200));
        // Both the moves and the release reach the recorded listener.
        assertTrue(calls.contains("onScaleMove") && calls.contains("onScaleUp"));
    }

    @Test
    public void scaleIconOfATurnedStickerResizesAlongItsOwnAxes() {
        StickerView sticker = place(info("STICKER", 60, 100, 100));
        // Turned 90 degrees, the screen's horizontal drag runs along the sticker's own vertical
        // axis.
        sticker.setRotation(90);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        View scale = sticker.findViewWithTag("scale_iv");

        // turned a quarter, a drag 30 px to the left lies along the sticker's height
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
        // 30 px left maps to the height growing by 60, 150 to 210, while the width keeps 150.
        scale.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 170, 200));
        assertEquals(210, params.height);
        assertEquals(150, params.width);
    }

    @Test
    public void rotateIconSnapsNearRightAngles() {
        StickerView sticker = place(info("STICKER", 60, 100, 100));
        Rect box = new Rect();
        sticker.getGlobalVisibleRect(box);
        // Children are found by position: 2 is flip, 3 is rotate and 5 is delete. If the sticker
        // builds its children in a different order, these lookups point at the wrong handles.
        View rotate = sticker.getChildAt(3);
        // The press sits 100 px left of the sticker's centre. Each later move lies on the same 100
        // px circle, so the angle turned equals the angle between the two points.
        rotate.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, box.exactCenterX() - 100, box.exactCenterY()));
        // Pairs of finger angle and expected rotation: 3 snaps to 0, 87 to 90, −93 to −90, 176 to
        // 180 and −177 to −180, while 80 is too far from 90 to snap and stays 80.
        float[][] turns = {{3, 0}, {80, 80}, {87, 90}, {-93, -90}, {176, 180}, {-177, -180}};
        for (float[] turn : turns) {
            double a = Math.toRadians(turn[0]);
            // The point at angle a is (cx − 100·cos a, cy − 100·sin a); at a = 0 it is the press
            // point itself.
            rotate.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE,
                    (float) (box.exactCenterX() - 100 * Math.cos(a)), (float) (box.exactCenterY() - 100 * Math.sin(a))));
            assertEquals("turned " + turn[0], turn[1], sticker.getRotation(), 0.01f);
        }
    }

    @Test
    public void flipIconMirrorsTheImage() {
        StickerView sticker = place(info("STICKER", 60, 100, 100));
        // One click mirrors the image by setting its Y rotation to −180; a second click returns it
        // to 0.
        sticker.getChildAt(2).performClick();
        assertEquals(-180f, sticker.image.getRotationY(), 0f);
        sticker.getChildAt(2).performClick();
        assertEquals(0f, sticker.image.getRotationY(), 0f);
    }

    @Test
    public void deleteIconRemovesStickerAndCallsOnDelete() {
        StickerView sticker = place(info("STICKER", 60, 100, 100));
        sticker.getChildAt(5).performClick();
        // Two seconds of looper time lets any delayed or animated removal finish before the parent
        // and the child count are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sticker.getParent());
        assertEquals(0, canvas.getChildCount());
        assertTrue(calls.contains("onDelete"));
    }

    @Test
    public void componentInfoRoundTripsAStickerAndAShapeHasNoFlip() {
        // The sticker is flipped, set to opacity 70 and hue 200, and turned 30 degrees, so that
        // each stored field differs from what info() set.
        StickerView first = place(info("STICKER", 40, 60, 120));
        first.getChildAt(2).performClick();
        first.setOpacitySticker(70);
        first.setHueProg(200);
        first.setRotation(30);
        ComponentInfo saved = first.getComponentInfo();
        assertEquals(40f, saved.getPosX(), 0.01f);
        // The width reads back as 120, the image's own size, not the view's 170 that includes the
        // handle margins.
        assertEquals(120, saved.getWidth());

        // Placing the saved info on a second sticker and reading it again shows every field
        // survives a full write and read.
        ComponentInfo back = place(saved).getComponentInfo();
        assertEquals(saved.getPosX(), back.getPosX(), 0.01f);
        assertEquals(60f, back.getPosY(), 0.01f);
        assertEquals(120, back.getHeight());
        assertEquals("offer_1", back.getResId());
        assertEquals("STICKER", back.getType());
        assertEquals(30f, back.getRotation(), 0.01f);
        assertEquals(-180f, back.getYRotation(), 0.01f);
        assertEquals(70, back.getStcOpacity());
        assertEquals(200, back.getStcHue());
        assertEquals("colored", back.getColorType());
        assertEquals(1, back.getIsUnlocked());

        // a type read from the database is a fresh String, never the literal
        StickerView shape = place(info(new String("SHAPE"), 40, 200, 80));
        // A shape hides the flip handle (child 2) but keeps the rotate handle (child 3).
        assertEquals(View.GONE, shape.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, shape.getChildAt(3).getVisibility());
    }

    @Test
    public void textLayerAppliesAndReturnsItsTextInfo() {
        // Here ComponentRepository is the text layer: child 0 is its background image and child 2
        // its TextView, as the casts below rely on.
        ComponentRepository text = new ComponentRepository(host);
        text.setMainSize(canvas.getWidth(), canvas.getHeight());
        TextInfo info = new TextInfo();
        info.setText("Sale");
        info.setTextColor(Color.RED);
        // Text alpha is on a 0–100 scale, so 50 shows as view alpha 0.5. bgAlpha is a 0–255 value,
        // blended into the background colour, so green becomes argb(128, 0, 255, 0).
        info.setTextAlpha(50);
        info.setShadowColor(Color.BLUE);
        info.setShadowProg(6);
        info.setBgColor(Color.GREEN);
        info.setBgAlpha(128);
        // "R" means right-aligned and vertically centred.
        info.setGravity("R");
        info.setWidth(200);
        info.setHeight(120);
        text.setTextInfo(info, false);
        canvas.addView(text);
        layout();

        TextView shown = (TextView) text.getChildAt(2);
        ImageView bg = (ImageView) text.getChildAt(0);
        assertEquals("Sale", shown.getText().toString());
        assertEquals(Color.RED, shown.getCurrentTextColor());
        assertEquals(0.5f, shown.getAlpha(), 0.001f);
        assertEquals(6f, shown.getShadowRadius(), 0.01f);
        assertEquals(Color.BLUE, shown.getShadowColor());
        assertEquals("green at alpha 128", Color.argb(128, 0, 255, 0), ((ColorDrawable) bg.getDrawable()).getColor());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, shown.getGravity());
        assertEquals(200, text.getWidth());

        // Setters called after the layer is shown must also change what getTextInfo returns.
        text.setTextColor(Color.BLACK);
        text.setTextAlpha(80);
        text.setTextShadowProg(0);
        text.setTextGravity("L");
        text.setBgDrawable("btxt1");
        TextInfo now = text.getTextInfo();
        assertEquals(Color.BLACK, now.getTextColor());
        assertEquals(80, now.getTextAlpha());
        assertEquals(0, now.getShadowProg());
        assertEquals("L", now.getGravity());
        assertEquals("btxt1", now.getBgDrawable());
        // Choosing the background drawable "btxt1" clears the background colour to 0.
        assertEquals(0, now.getBgColor());
        assertEquals("Sale", now.getText());
    }

    @Test
    public void textLayerDoubleTapAsksForEditing() {
        ComponentRepository text = new ComponentRepository(host);
        canvas.addView(text);
        layout();
        text.setListener(recorder(ComponentRepository.OnTextActionListener.class));
        // The first tap alone is not a double tap. The second press comes at 150 ms, 100 ms after
        // the first release, which falls inside the double-tap window.
        text.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 50, 50));
        text.dispatchTouchEvent(event(50, MotionEvent.ACTION_UP, 50, 50));
        assertFalse(calls.contains("onDoubleTap"));
        text.dispatchTouchEvent(event(150, MotionEvent.ACTION_DOWN, 50, 50));
        text.dispatchTouchEvent(event(200, MotionEvent.ACTION_UP, 50, 50));
        assertTrue(calls.contains("onDoubleTap"));
    }

    @Test
    public void dragReportsCentreXWhenTheCentreMeetsTheParentsCentre() {
        View box = new View(host);
        canvas.addView(box, new RelativeLayout.LayoutParams(100, 100));
        layout();
        // Each setter returns the handler so they chain, and the handler has to be enabled before
        // it moves anything.
        box.setOnTouchListener(new TouchHandler2(host).setEnabled(true).setCallback(recorder(TouchHandler2.TouchCallback.class)));
        // middle is the canvas's vertical centre line in px.
        float middle = canvas.getWidth() / 2f;

        box.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // The box starts at x 0 and follows the finger: its left edge is now middle − 90, so its
        // centre is middle − 40, off the line, and only onOtherXY is reported last.
        box.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + middle - 90, 10));
        assertEquals("onOtherXY", calls.get(calls.size() - 1));
        // The left edge is now middle − 50, so the 100 px box's centre sits exactly on middle, and
        // onTouchMove is followed by onCenterX.
        box.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + middle - 50, 10));
        assertEquals(middle - 50, box.getX(), 0.01f);
        assertEquals("onCenterX", calls.get(calls.size() - 1));
        assertEquals("onTouchMove", calls.get(calls.size() - 2));
    }

    @Test
    public void touchHandlerDragsAndPinchScalesAPhoto() {
        ImageView photo = new ImageView(host);
        canvas.addView(photo, new RelativeLayout.LayoutParams(100, 100));
        layout();
        // Rotation is enabled too, so the pinch below also has to show no turn while both fingers
        // stay on one horizontal line.
        photo.setOnTouchListener(new TouchHandler().setDraggable(true).setScalable(true).setRotatable(true));

        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // A one-finger move of (30, 20) becomes a translation of the same amount.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);

        // The second finger goes down at pointer index 1, 50 px from the first, on the same y.
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 60, 10));
        // The second finger moves to 110, so the finger distance grows from 50 to 100 and the
        // scale doubles on both axes. The line stays horizontal, so rotation stays 0.
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 10, 110, 10));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
        assertEquals(0f, photo.getRotation(), 0.01f);
    }

    @Test
    public void repeatTouchListenerRepeatsWhileHeldAndStopsOnRelease() {
        View button = new View(host);
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        int[] clicks = {0};
        // The first repeat comes after 200 ms and later ones every 100 ms.
        button.setOnTouchListener(new RepeatTouchListener(200, 100, new View(host), v -> clicks[0]++));

        button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // The press itself clicks once at once.
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first repeat comes after 200 ms, bringing the count to 2; the next 300 ms adds three
        // more at 100 ms steps, reaching 5.
        assertEquals(2, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5, clicks[0]);
        button.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        // A full second after release adds nothing, so the up event stops the repeating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, clicks[0]);
    }

    @Test
    public void lineColorPickerReportsTheTappedColour() {
        LineColorPicker picker = new LineColorPicker(host);
        picker.setColors(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        // A 300 px width gives each of the three colours 100 px, so x 250 falls in the third,
        // blue.
        picker.layout(0, 0, 300, 30);
        int[] got = {0};
        picker.setOnColorChangedListener(c -> got[0] = c);

        picker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 10));
        picker.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 250, 10));
        assertEquals(Color.BLUE, got[0]);
        assertEquals(Color.BLUE, picker.getColor());
    }

    /** The sticker pager as the editors show it, on the given page; returns that page's grid. */
    private GridView stickerPage(int page) {
        ViewPager pager = new ViewPager(host);
        // The pager needs an id because the fragment tag built below contains it, in the
        // "android:switcher:<id>:<page>" form that fragment pager adapters use.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        // The framework FragmentManager is passed, matching the android.app.Fragment lookup below.
        pager.setAdapter(new StickerPagerAdapter(host, host.getFragmentManager()));
        pager.setCurrentItem(page, false);
        layout();
        Fragment fragment = host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        GridView grid = fragment.getView().findViewById(R.id.grid);
        // A second pass lets the grid build its rows once the fragment's view exists.
        layout();
        return grid;
    }

    @Test
    public void stickerPageListsItsCategoryAndHandsTheFirstToTheHost() {
        // Page 3 holds ten stickers. Its first one shows no lock, and a click hands sports_1 with
        // the white scheme and unlockedNow false to the host.
        GridView grid = stickerPage(3);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_lock).getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(List.of("sports_1 white false"), host.picks);
    }

    @Test
    public void lockedStickerSendsAnUnpaidUserToThePaywall() {
        // On page 0 the tenth item is locked. A click starts the premium screen for a result,
        // asking for the sticker reward-video dialog, and hands nothing to the host.
        GridView grid = stickerPage(0);
        View tenth = grid.getChildAt(9);
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.img_lock).getVisibility());
        grid.performItemClick(tenth, 9, 0);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardVideoDialogType.STICKER, intent.getSerializableExtra("rewardVideoDialogType"));
        assertTrue(host.picks.isEmpty());
    }
}
