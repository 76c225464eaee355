/*
 * Robolectric tests cover PremiumActivity, the paywall started for result with request code 1111,
 * and the reward dialog it shows on back when it was opened for a reward. Purchases are set
 * through the application's billingDataSource by pay, and unpay clears all three SKUs after each
 * test. openPremium keeps the started intent in request, which later receiveResult calls must pass
 * back, and result checks that a finished paywall returned RESULT_OK with its extras. The tests
 * check the watermark, texture, background and sticker gates in CreatePictureActivity, and what a
 * subscription opens up. They also check the error dialog shown when the application object is not
 * PostLabApplication.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.StickerView;
import app.layout.StickerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: the paywall, the reward dialog and the gates it guards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PremiumTest {

    /**
     * Shorthand for the two reward types the tests compare most.
     */
    private static final PremiumActivity.RewardVideoDialogType WATERMARK = PremiumActivity.RewardVideoDialogType.WATERMARK;
    private static final PremiumActivity.RewardVideoDialogType STICKER = PremiumActivity.RewardVideoDialogType.STICKER;

    @After
    public void unpay() {
        // Skipped for the test run with a plain Application, where the cast in pay would throw
        // ClassCastException.
        if (RuntimeEnvironment.getApplication() instanceof PostLabApplication) {
            for (int sku : new int[]{R.string.monthly_subs, R.string.yearly_subs, R.string.sku_remove_ads}) pay(sku, false);
        }
    }

    /**
     * Sets the purchased flag for the product id held in the string resource sku; the cast needs
     * the app to be PostLabApplication.
     */
    private static void pay(int sku, boolean paid) {
        Application app = RuntimeEnvironment.getApplication();
        ((PostLabApplication) app).billingDataSource.setPurchased(app.getString(sku), paid);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Intent of the last paywall opened; the caller's receiveResult needs this same intent to
     * match its pending request.
     */
    private Intent request;

    /** Starts PremiumActivity with the intent the caller started for request 1111. */
    private PremiumActivity openPremium(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("no activity was started", started);
        assertEquals(1111, started.requestCode);
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        request = started.intent;
        // Also takes the same start off the plain started-activities queue, so a later
        // getNextStartedActivity check sees only new starts.
        shadowOf(caller).getNextStartedActivity();
        return TestSupport.start(PremiumActivity.class, request);
    }

    /** The result a finished paywall hands back: always RESULT_OK. */
    private static Intent result(PremiumActivity premium) {
        // The returned intent carries isGetRewarded and rewardVideoDialogType and is handed to the
        // caller's receiveResult.
        assertTrue("premium screen still open", premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        return shadowOf(premium).getResultIntent();
    }

    /**
     * Walks the tree depth first and appends the text of every TextView, Buttons included, to out.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first view in depth-first order whose text equals text exactly, or null; callers
     * click the result directly, so a missing label fails with NullPointerException.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog rewardDialog(PremiumActivity premium) {
        // On a paywall opened for a reward, back hides the premium container and shows the dialog
        // instead of finishing.
        premium.onBackPressed();
        assertEquals(View.GONE, premium.findViewById(R.id.premiumViewContainer).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void goPremiumShowsPaywallAndReturnsUnrewarded() {
        // setup runs the activity through create, start and resume.
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        TestSupport.click(main, R.id.go_peremium);
        PremiumActivity premium = openPremium(main);
        View paywall = ((ViewGroup) premium.findViewById(R.id.premiumViewContainer)).getChildAt(0);
        List<String> shown = texts(paywall, new ArrayList<>());
        for (int id : new int[]{R.string.txt_1, R.string.txt_2, R.string.txt_3}) {
            // Each of txt_1..txt_3 need only be contained in some shown text, not equal to it.
            assertTrue(shown + " lacks " + str(id), shown.stream().anyMatch(t -> t.contains(str(id))));
        }
        // Both offers are answered unpaid by the billing stand-in; the screen stays.
        for (int sku : new int[]{R.string.monthly_subs, R.string.yearly_subs}) {
            withText(paywall, str(sku)).performClick();
        }
        assertFalse(premium.isFinishing());
        assertFalse(((PostLabApplication) premium.getApplication()).hasActiveSubscription());

        premium.onBackPressed();
        Intent data = result(premium);
        assertFalse(data.getBooleanExtra("isGetRewarded", true));
        assertEquals(WATERMARK, data.getSerializableExtra("rewardVideoDialogType"));
        // Pausing before the result and resuming after it lets the main screen refresh its label;
        // it stays inapp_tittle because nothing was bought.
        mainCtl.pause();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
        mainCtl.resume();
        assertEquals(str(R.string.inapp_tittle), ((TextView) main.findViewById(R.id.txtgo_peremium)).getText().toString());

        // Close on the paywall returns the same result.
        TestSupport.click(main, R.id.go_peremium);
        PremiumActivity closed = openPremium(main);
        withText(closed.findViewById(R.id.premiumViewContainer), "Close").performClick();
        assertFalse(result(closed).getBooleanExtra("isGetRewarded", true));
    }

    /** The editor on design 1 with one photo, its background loaded (the main screen creates the database first). */
    private static CreatePictureActivity editor() throws Exception {
        // Writes a 200x150 red photo, opens design 1 with it, and waits until the background frame
        // has loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        File photo = TestSupport.writePhoto(Environment.DIRECTORY_PICTURES + "/Trip", "a.png", 200, 150, Color.RED);
        CreatePictureActivity editor = TestSupport.openEditor(1, photo);
        TestSupport.waitFor(() -> ((ImageView) editor.findViewById(R.id.frame)).getDrawable() != null);
        return editor;
    }

    /** The row of a list at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewByPosition sees only rows that have been laid out, so the list is scrolled and
        // settled first.
        list.scrollToPosition(position);
        TestSupport.settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** A single tap on a list row, as RecyclerTouchListener sees it. */
    private static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // getLeft and getTop give the row centre in the list's own coordinates, where the touch is
        // dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle();
    }

    private static int lock(View item) {
        return item.findViewById(R.id.img_lock).getVisibility();
    }

    /** The grid of the sticker page on show (the art panel opened). */
    private static GridView stickerGrid(Activity editor) {
        TestSupport.settle();
        // Picks the sticker page that is both flagged visible and has a view, among the framework
        // fragments.
        for (android.app.Fragment f : editor.getFragmentManager().getFragments()) {
            if (f instanceof StickerFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.grid);
            }
        }
        throw new AssertionError("no sticker page");
    }

    private static View cell(GridView grid, int position) {
        // Turns an adapter position into a child index by subtracting the first visible position.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static int stickers(Activity editor) {
        return TestSupport.countChildren(editor.findViewById(R.id.txt_stkr_rel), StickerView.class);
    }

    /**
     * Back on a paywall opened for a reward: the dialog shows the type's texts; "No thanks" returns
     * no reward and the type; the caller receives it.
     */
    private void declineReward(Activity caller, PremiumActivity.RewardVideoDialogType type, int message, int no) {
        PremiumActivity premium = openPremium(caller);
        AlertDialog dialog = rewardDialog(premium);
        ShadowAlertDialog shown = shadowOf(dialog);
        // The title is remove_watermark only for WATERMARK; every other type, texture and
        // background included, expects useart.
        assertEquals(str(type == WATERMARK ? R.string.remove_watermark : R.string.useart), shown.getTitle().toString());
        assertEquals(str(message), shown.getMessage().toString());
        assertEquals(str(R.string.watchnow), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(str(no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        Intent data = result(premium);
        assertFalse(data.getBooleanExtra("isGetRewarded", true));
        assertEquals(type, data.getSerializableExtra("rewardVideoDialogType"));
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
        TestSupport.settle();
    }

    @Test
    public void lockedItemsOfferRewardDialogAndStayLocked() throws Exception {
        CreatePictureActivity editor = editor();
        RecyclerView textures = editor.findViewById(R.id.texture_listview);
        RecyclerView backgrounds = editor.findViewById(R.id.bg_listview);
        View watermark = editor.findViewById(R.id.watermark);
        Drawable background = ((ImageView) editor.findViewById(R.id.frame)).getDrawable();

        // "Watch now" asks the ad stand-in: no reward, the screen stays; back offers the dialog again.
        watermark.performClick();
        PremiumActivity premium = openPremium(editor);
        // "Watch now" brings no reward and the paywall stays open; back shows the dialog again,
        // and "No thanks" then finishes it unrewarded.
        rewardDialog(premium).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(premium.isFinishing());
        rewardDialog(premium).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertFalse(result(premium).getBooleanExtra("isGetRewarded", true));

        watermark.performClick();
        declineReward(editor, WATERMARK, R.string.remove_watermark_vid_msg, R.string.no_thanks);
        assertEquals(View.VISIBLE, watermark.getVisibility());

        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabtexture);
        // Texture 9 is free and texture 10 locked; declining the reward keeps 10 locked.
        assertEquals(View.GONE, lock(row(textures, 9)));
        tap(textures, 10);
        declineReward(editor, PremiumActivity.RewardVideoDialogType.TEXTURE, R.string.use_texture, R.string.no1);
        assertEquals(View.VISIBLE, lock(row(textures, 10)));

        TestSupport.click(editor, R.id.tabbg);
        tap(backgrounds, 10);
        declineReward(editor, PremiumActivity.RewardVideoDialogType.BACKGROUND, R.string.use_background, R.string.no_thanks);
        assertEquals(View.VISIBLE, lock(row(backgrounds, 10)));
        // Declining the background reward leaves the exact same drawable in place.
        assertSame(background, ((ImageView) editor.findViewById(R.id.frame)).getDrawable());

        TestSupport.click(editor, R.id.lay_art);
        GridView grid = stickerGrid(editor);
        // Sticker cell 8 is free and cell 9 locked; declining adds no sticker and the lock stays.
        assertEquals(View.GONE, lock(cell(grid, 8)));
        assertEquals(View.VISIBLE, lock(cell(grid, 9)));
        int before = stickers(editor);
        grid.performItemClick(cell(grid, 9), 9, 9);
        declineReward(editor, STICKER, R.string.useart_msg, R.string.no_thanks);
        assertEquals(before, stickers(editor));
        assertEquals(View.VISIBLE, lock(cell(stickerGrid(editor), 9)));
        assertFalse(((PostLabApplication) editor.getApplication()).hasActiveSubscription());
    }

    @Test
    public void paidUserLosesEveryGate() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = home.get().findViewById(R.id.txtgo_peremium);
        assertEquals(str(R.string.inapp_tittle), label.getText().toString());
        CreatePictureActivity editor = editor();
        RecyclerView backgrounds = editor.findViewById(R.id.bg_listview);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabbg);
        assertEquals(View.VISIBLE, lock(row(backgrounds, 10)));
        Drawable background = ((ImageView) editor.findViewById(R.id.frame)).getDrawable();

        editor.findViewById(R.id.watermark).performClick();
        PremiumActivity premium = openPremium(editor);
        // The purchase is made while the paywall is open; the result still says unrewarded, yet on
        // its arrival the editor drops the watermark and the locks.
        pay(R.string.yearly_subs, true);
        premium.onBackPressed();
        Intent data = result(premium);
        assertFalse(data.getBooleanExtra("isGetRewarded", true));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, data);
        TestSupport.settle();

        assertEquals(View.GONE, editor.findViewById(R.id.watermark).getVisibility());
        assertEquals(View.GONE, lock(row(backgrounds, 10)));
        // Subscribing from the watermark leaves the background as it was (SLIPS P6:452-461).
        assertSame(background, ((ImageView) editor.findViewById(R.id.frame)).getDrawable());
        TestSupport.click(editor, R.id.lay_art);
        GridView grid = stickerGrid(editor);
        assertEquals(View.GONE, lock(cell(grid, 9)));
        int before = stickers(editor);
        grid.performItemClick(cell(grid, 9), 9, 9);
        TestSupport.settle();
        // A paid tap on sticker 9 adds a sticker at once and starts no paywall.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(before + 1, stickers(editor));

        // Back on the main screen.
        home.pause().resume();
        assertEquals(str(R.string.manage_purchase), label.getText().toString());
    }

    @Test
    public void paidFromLockedBackgroundAppliesIt() throws Exception {
        CreatePictureActivity editor = editor();
        ImageView frame = editor.findViewById(R.id.frame);
        Drawable background = frame.getDrawable();
        RecyclerView backgrounds = editor.findViewById(R.id.bg_listview);
        TestSupport.click(editor, R.id.lay_bg);
        TestSupport.click(editor, R.id.tabbg);
        tap(backgrounds, 10);
        PremiumActivity premium = openPremium(editor);
        // A monthly subscription bought from a locked background returns the BACKGROUND type, and
        // the editor then applies that background, which loads asynchronously.
        pay(R.string.monthly_subs, true);
        // A subscriber who came for a reward is not offered the video.
        premium.onBackPressed();
        Intent data = result(premium);
        assertEquals(PremiumActivity.RewardVideoDialogType.BACKGROUND, data.getSerializableExtra("rewardVideoDialogType"));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, data);
        TestSupport.waitFor(() -> frame.getDrawable() != background);
        assertEquals(View.GONE, editor.findViewById(R.id.watermark).getVisibility());
    }

    @Test
    public void rewardTypeExtraOfAnotherKindFallsBackToWatermark() {
        // The type is put as the String "STICKER", not the enum value, so it is not read as
        // STICKER and the dialog shows the watermark title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", true).putExtra("rewardVideoDialogType", "STICKER");
        PremiumActivity premium = TestSupport.start(PremiumActivity.class, intent);
        assertEquals(str(R.string.remove_watermark), shadowOf(rewardDialog(premium)).getTitle().toString());
        // Without extras there is no reward offer: back leaves at once.
        PremiumActivity plain = TestSupport.start(PremiumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class));
        plain.onBackPressed();
        assertEquals(WATERMARK, result(plain).getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    @Config(application = Application.class)
    public void withoutAppObjectErrorDialogReportsByMail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", true);
        PremiumActivity premium = TestSupport.start(PremiumActivity.class, intent);
        // With a plain Application no paywall is inflated; the error dialog offers "no1" and a
        // visible report button.
        assertEquals(0, ((ViewGroup) premium.findViewById(R.id.premiumViewContainer)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.no_internet), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals(str(R.string.purchase_report_message), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals(str(R.string.no1), ((Button) dialog.findViewById(R.id.btn_ok)).getText().toString());
        Button report = dialog.findViewById(R.id.btn_conti);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals(str(R.string.report), report.getText().toString());

        // The report button starts an ACTION_SENDTO mailto: request with code 4444, addressed to
        // email_id, with the error code in the text. The paywall stays open until that request
        // returns, then finishes unrewarded even on RESULT_CANCELED.
        report.performClick();
        ShadowActivity.IntentForResult mail = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(4444, mail.requestCode);
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto:", mail.intent.getDataString());
        assertEquals(str(R.string.email_id), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR CODE:4444"));
        assertFalse(premium.isFinishing());
        shadowOf(premium).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertFalse(result(premium).getBooleanExtra("isGetRewarded", true));

        // "Cancel" closes; back closes too, with no reward offer without the app object.
        PremiumActivity second = TestSupport.start(PremiumActivity.class, intent);
        // The btn_ok button of a fresh error dialog finishes its paywall directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(second.isFinishing());
        PremiumActivity third = TestSupport.start(PremiumActivity.class, intent);
        third.onBackPressed();
        assertFalse(result(third).getBooleanExtra("isGetRewarded", true));
    }
}
