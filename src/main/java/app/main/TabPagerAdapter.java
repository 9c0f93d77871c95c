package app.main;

import android.content.Context;

import g.k.d.r;
import g.k.d.w;

public final class TabPagerAdapter extends w {

    public final Context context;

    /**
     * fm goes to the superclass; the context is kept on the instance.
     */
    public TabPagerAdapter(final Context context, final r fm) {
        super(fm, 1);
        this.context = context;
    }
}
