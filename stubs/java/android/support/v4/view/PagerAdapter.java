// Stand-in for the support library's android.support.v4.view.PagerAdapter.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the page for the position into the container. */
    public abstract Object instantiateItem(ViewGroup container, int position);
}
