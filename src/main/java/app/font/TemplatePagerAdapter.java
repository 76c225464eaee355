/*
 * Supplies three template tabs, each a MyTemplateFragment that receives its category through a
 * "categoryName" argument, with tab titles read from string resources.
 */
package app.font;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.torrolin.postlab.R;

import app.layout.MyTemplateFragment;

public class TemplatePagerAdapter extends FragmentPagerAdapter {

    /**
     * These are indexed in step with titles: 0 is UserTemp under temp1, 1 is MagazineTemp under
     * temp2, and 2 is DefaultTemp under temp3.
     */
    String[] categoryNames = new String[]{"UserTemp", "MagazineTemp", "DefaultTemp"};
    private String[] titles;
    private Context context;

    public TemplatePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        titles = new String[]{context.getResources().getString(R.string.temp1), context.getResources().getString(R.string.temp2), context.getResources().getString(R.string.temp3)};
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so a
        // new fragment with fresh arguments is built on each call.
        Fragment myTemplateFragment;
        String categoryName = categoryNames[position];
        Bundle bundle;
        myTemplateFragment = new MyTemplateFragment();
        bundle = new Bundle();
        bundle.putString("categoryName", categoryName);
        myTemplateFragment.setArguments(bundle);
        return myTemplateFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
