/*
 * Holds title string resource IDs in tab order, and TabPagerAdapter takes its tab count from their
 * number.
 */
package app.main;

import com.c4x.quickreplyplus.R;

public final class TabTitles {

    public static final Integer[] TAB_TITLES = new Integer[]{
            R.string.tab_text_settings,
            R.string.tab_text_about
    };

}
