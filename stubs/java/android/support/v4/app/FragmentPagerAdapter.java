// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter: the page shown by
// the ViewPager is the fragment that getItem returns for it.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Replaces the container's content every time; the library keeps each page's fragment and
        // reuses it.
        mFragmentManager.replace(container.getId(), fragment);
        return fragment;
    }
}
