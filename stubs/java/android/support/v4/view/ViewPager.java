// Stand-in for the support library's android.support.v4.view.ViewPager: shows one page at a time
// (the current one) below an optional PagerTabStrip child; no swipe animation.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ViewPager extends LinearLayout {

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final FrameLayout mPage;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPage = new FrameLayout(context);
        mPage.setId(View.generateViewId());
        addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The page goes below the children from the layout (the tab strip)
        removeView(mPage);
        addView(mPage);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mCurItem = 0;
        showPage();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here, while the real ViewPager clamps them to the first
        // or last page.
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        mCurItem = item;
        showPage();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    private void showPage() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PagerTabStrip) {
                ((PagerTabStrip) getChildAt(i)).update(this);
            }
        }
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mAdapter.instantiateItem(mPage, mCurItem);
        }
    }
}
