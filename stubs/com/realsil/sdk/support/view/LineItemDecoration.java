// Stand-in for the vendor support library's LineItemDecoration: a 1px line between RecyclerView items.
package com.realsil.sdk.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mInset;
    private final Paint mPaint = new Paint();

    /** orientation: LinearLayout.VERTICAL or HORIZONTAL (the list's); insetDp: space left free at the line's start. */
    public LineItemDecoration(Context context, int orientation, int insetDp) {
        mOrientation = orientation;
        mInset = Math.round(insetDp * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayout.VERTICAL) {
                c.drawRect(parent.getPaddingLeft() + mInset, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop() + mInset,
                        child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
