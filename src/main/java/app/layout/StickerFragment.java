/*
 * Shows one category of stickers in a grid and hands the chosen sticker to the hosting activity
 * through PickCallback. onCreateView picks the sticker array and colour scheme from the
 * "categoryName" argument and wires the grid. Tapping position 9 or later without an active
 * subscription opens PremiumActivity with request code 1111, and the tapped index waits in
 * pendingPosition. onActivityResult delivers that pending sticker after a subscription or an
 * earned reward of the STICKER type, then resets the index to -1. onDestroyView clears Glide's
 * caches and drops the view references.
 */
package app.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.image.ErrorLogger;
import app.image.FontUtils;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.PostLabApplication;
import com.torrolin.postlab.PremiumActivity;
import com.torrolin.postlab.R;

import java.io.Serializable;

public class StickerFragment extends Fragment {
    GridView gridView;
    SharedPreferences prefs;
    PickCallback callback;
    String categoryName, colorScheme;
    StickerAdapter adapter;
    String[] stickers;
    Typeface typeface, boldTypeface;
    private PostLabApplication app = null;
    /**
     * -1 means no locked sticker is waiting for a PremiumActivity result; any other value is an
     * index into stickers, set by the last tap.
     */
    private int pendingPosition = -1;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Only a RESULT_OK from the PremiumActivity request started by the item click (code
            // 1111) is handled; every other result is ignored.
            if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
                PremiumActivity.RewardVideoDialogType type = null;
                // The type returns as a Serializable extra; the instanceof check leaves type null
                // when the extra is missing or of another class, and then neither delivery branch
                // runs.
                Serializable typeExtra = data.getSerializableExtra("rewardVideoDialogType");
                if (typeExtra instanceof PremiumActivity.RewardVideoDialogType) {
                    type = (PremiumActivity.RewardVideoDialogType) typeExtra;
                }
                // With an active subscription, the ad manager is told the premium state. For
                // STICKER, the adapter is rebuilt so the cells redraw without locks, then the
                // pending sticker is delivered with true as the third argument.
                if (app != null && app.hasActiveSubscription()) {
                    app.adManager.setPremium(app.hasActiveSubscription());
                    if (type != null && type == PremiumActivity.RewardVideoDialogType.STICKER) {
                        adapter = new StickerAdapter(getActivity(), prefs, stickers, app);
                        gridView.setAdapter(adapter);

                        if (pendingPosition != -1) {
                            callback.onSelected(stickers[pendingPosition], colorScheme, true);
                            // Reset so that a later result without a new tap cannot deliver the
                            // same sticker again.
                            pendingPosition = -1;
                        }
                    }

                } else {

                    // Without a subscription, a sticker is delivered only when the result reports
                    // an earned reward. It then goes out with false as the third argument, and the
                    // grid keeps its locks.
                    boolean isGetRewarded = data.getBooleanExtra("isGetRewarded", false);
                    if (isGetRewarded) {

                        if (type != null && type == PremiumActivity.RewardVideoDialogType.STICKER) {

                            if (pendingPosition != -1) {
                                callback.onSelected(stickers[pendingPosition], colorScheme, false);
                                pendingPosition = -1;
                            }
                        }
                    }
                }

            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_frag, container, false);
        // Each category name maps to one FontUtils array and a colour scheme: "sports", "shape"
        // and "white" use "white", and every other listed name uses "colored". Matching is exact,
        // so "decorat" and "hallow" must arrive spelled as written.
        categoryName = getArguments().getString("categoryName");
        // The hosting activity is cast to PickCallback, so it has to implement that interface for
        // taps and results to be delivered.
        callback = (PickCallback) getActivity();
        gridView = view.findViewById(R.id.grid);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        typeface = FontUtils.getTypeface(getActivity());
        boldTypeface = FontUtils.getBoldTypeface(getActivity());
        // app stays null when the application is not a PostLabApplication; here and in the
        // adapter, a null app is treated as having no subscription.
        if (getActivity() != null && getActivity().getApplication() instanceof PostLabApplication) {
            app = (PostLabApplication) getActivity().getApplication();
        }

        if (categoryName.equals("offer")) {
            stickers = FontUtils.offerStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("sale")) {
            stickers = FontUtils.saleStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("banner")) {
            stickers = FontUtils.bannerStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("sports")) {
            stickers = FontUtils.sportsStickers;
            colorScheme = "white";

        } else if (categoryName.equals("ribbon")) {
            stickers = FontUtils.ribbonStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("birth")) {
            stickers = FontUtils.birthdayStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("decorat")) {
            stickers = FontUtils.decorationStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("party")) {
            stickers = FontUtils.partyStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("music")) {
            stickers = FontUtils.musicStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("festival")) {
            stickers = FontUtils.festivalStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("love")) {
            stickers = FontUtils.loveStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("college")) {
            stickers = FontUtils.collegeStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("circle")) {
            stickers = FontUtils.circleStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("coffee")) {
            stickers = FontUtils.coffeeStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("cares")) {
            stickers = FontUtils.caresStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("nature")) {
            stickers = FontUtils.natureStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("word")) {
            stickers = FontUtils.wordStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("hallow")) {
            stickers = FontUtils.halloweenStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("animal")) {
            stickers = FontUtils.animalStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("cartoon")) {
            stickers = FontUtils.cartoonStickers;
            colorScheme = "colored";

        } else if (categoryName.equals("shape")) {
            stickers = FontUtils.shapeStickers;
            colorScheme = "white";

        } else if (categoryName.equals("white")) {
            stickers = FontUtils.whiteStickers;
            colorScheme = "white";
        }

        // An empty array leaves the grid without an adapter, so it shows no cells.
        if (stickers.length > 0) {
            adapter = new StickerAdapter(getActivity(), prefs, stickers, app);
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Recorded on every tap, but only onActivityResult reads it, after PremiumActivity
                // returns.
                pendingPosition = position;
                // This uses the same threshold as the adapter's lock, so position 9 (the tenth
                // sticker) is the first one gated. For example, tapping position 12 without a
                // subscription opens PremiumActivity, while with a subscription stickers[12] is
                // delivered at once.
                if (position > 8) {
                    if (getActivity() != null && (app == null || !app.hasActiveSubscription())) {
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        // Asks PremiumActivity to show its reward video dialog for STICKER. That
                        // type comes back in the result extras and decides whether
                        // onActivityResult delivers the pending sticker.
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.STICKER);
                        startActivityForResult(intent, 1111);
                    } else {
                        callback.onSelected(stickers[position], colorScheme, false);
                    }
                } else {
                    callback.onSelected(stickers[position], colorScheme, false);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            // One Glide call runs on this background thread and the other on the main thread
            // below. The thread sleeps 100 ms after its call. Glide is looked up here, as the
            // fragment may be detached by the time the thread runs.
            final Glide glide = Glide.get(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        glide.clearDiskCache();

                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        new ErrorLogger().log(e, "Exception");
                    }
                }
            }).start();

            glide.clearMemory();
            // The fragment stops holding the destroyed grid, its adapter and the activity cast as
            // callback; onCreateView assigns all three again for a new view.
            gridView = null;
            adapter = null;
            callback = null;

        } catch (OutOfMemoryError | Exception e) {

            // Any failure, including OutOfMemoryError, is logged and swallowed so that the font
            // cache below is still cleared.
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
        }

        // This runs after the try block, so it happens even when clearing Glide fails.
        FontUtils.clearCache();
    }
}
