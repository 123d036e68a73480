// Stand-in for the vpbs library's BottomSheetUtils: re-lays out the bottom sheet when the pager's page changes.
package biz.laenger.android.vpbs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetUtils {

    /** On each page change the sheet holding the pager lays out again, so it measures the current page. */
    public static void setupViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (ViewParent p = viewPager.getParent(); p instanceof View; p = p.getParent()) {
                    ViewGroup.LayoutParams lp = ((View) p).getLayoutParams();
                    if (lp instanceof CoordinatorLayout.LayoutParams
                            && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof BottomSheetBehavior) {
                        ((View) p).requestLayout();
                        return;
                    }
                }
            }
        });
    }
}
