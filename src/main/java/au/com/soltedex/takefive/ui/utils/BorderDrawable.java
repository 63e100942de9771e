/*
 * Paints an optional background over the whole bounds, then up to four filled rectangles inside
 * those bounds, one per edge. One shared Paint is recoloured before each rectangle is drawn. Alpha
 * and the colour filter are set only on that Paint, so they change the borders and never the
 * background.
 */
package au.com.soltedex.takefive.ui.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a background and then a border along each edge, each with its own width (px) and colour.
 * A width of 0 draws no border on that edge.
 */
public class BorderDrawable extends Drawable {

    private final Drawable mBackground;
    private final int mTop, mLeft, mBottom, mRight;
    private final int mColorTop, mColorLeft, mColorBottom, mColorRight;
    /**
     * Fill style is set in the constructor; only the colour changes between edges.
     */
    private final Paint mPaint = new Paint();

    public BorderDrawable(Drawable background, int top, int left, int bottom, int right,
                          int colorTop, int colorLeft, int colorBottom, int colorRight) {
        mBackground = background;
        mTop = top;
        mLeft = left;
        mBottom = bottom;
        mRight = right;
        mColorTop = colorTop;
        mColorLeft = colorLeft;
        mColorBottom = colorBottom;
        mColorRight = colorRight;
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeping the background's bounds equal to ours makes it fill the same area the borders
        // sit in.
        if (mBackground != null) {
            mBackground.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        Rect b = getBounds();
        // Edges are drawn top, left, bottom, right, so at each corner the later edge paints over
        // the earlier one. With bounds 0,0,100,50 and mTop 2, the top strip is the rectangle
        // 0,0,100,2.
        drawEdge(canvas, mTop, mColorTop, b.left, b.top, b.right, b.top + mTop);
        drawEdge(canvas, mLeft, mColorLeft, b.left, b.top, b.left + mLeft, b.bottom);
        drawEdge(canvas, mBottom, mColorBottom, b.left, b.bottom - mBottom, b.right, b.bottom);
        drawEdge(canvas, mRight, mColorRight, b.right - mRight, b.top, b.right, b.bottom);
    }

    private void drawEdge(Canvas canvas, int width, int color, int left, int top, int right, int bottom) {
        // Any width of zero or below skips the edge, and the Paint colour is then left unchanged.
        if (width > 0) {
            mPaint.setColor(color);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Borders with alpha, or a see-through background, can leave pixels uncovered, so opacity
        // is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
