/*
 * Pager adapter whose category keys and titles are two parallel arrays indexed by page position;
 * each page's key reaches its fragment through the arguments Bundle.
 */
package app.font;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import app.layout.StickerFragment;

/**
 * One StickerFragment page per sticker category. The keys are the ones StickerFragment knows, in
 * its order; titles are read at the same position.
 */
public class StickerPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount uses categoryNames, so titles needs an entry at every one of its indices or
     * getPageTitle throws.
     */
    String[] categoryNames = new String[]{"offer", "sale", "banner", "sports", "ribbon", "birth", "decorat", "party", "music", "festival", "love", "college", "circle", "coffee", "cares", "nature", "word", "hallow", "animal", "cartoon", "shape", "white"};
    String[] titles = new String[]{"Offer", "Sale", "Banner", "Sports", "Ribbon", "Birthday", "Decoration", "Party", "Music", "Festival", "Love", "College", "Circle", "Coffee", "Care", "Nature", "Words", "Halloween", "Animal", "Cartoon", "Shape", "White"};

    /**
     * The Context argument is not kept.
     */
    public StickerPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categoryNames.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment; the key travels in the arguments Bundle, so it is
        // still there when the fragment is recreated.
        Fragment stickerFragment = new StickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", categoryNames[position]);
        stickerFragment.setArguments(bundle);
        return stickerFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
