/*
 * Supplies the pages and titles for a tabbed pager. Position 0 builds a RotationFragment and every
 * other position an AboutFragment, while titles come from TabTitles by position. The count is
 * TabTitles' length, so adding a title without a matching getItem branch gives another
 * AboutFragment.
 */
package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.about.AboutFragment;
import app.overlay.settings.RotationFragment;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public final Context context;

    public TabPagerAdapter(final Context context, final FragmentManager fm) {
        // With this behavior, only the visible fragment reaches the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new RotationFragment() : new AboutFragment();
    }

    @Override
    public int getCount() {
        return TabTitles.TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TabTitles.TAB_TITLES[position]);
    }
}
