/*
 * Draws a sizing preview: a filled background, a centered rectangle spanning between 20% and 60%
 * of each dimension, and a thin black frame around it. Colors come from the SizeMonitor styled
 * attributes, defaulting to a white rectangle on black. Callers set the proportions through
 * setParams, which stores them in static fields and recomputes the per-side insets that onDraw
 * reads. The first onMeasure re-applies the stored factors once the real size is known.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranoro.animator.R;

public class SizeMonitor extends View {
    private final String TAG = "SizeMonitor";

    /**
     * Fraction of each dimension the rectangle covers at factor 0.
     */
    private final float minimum_size = 0.2F;
    private final float maximum_size = 0.6F;

    private final int border_thick = 2;

    // Last requested size factors, shared so new instances start with the same proportions
    private static float mFactorH;
    private static float mFactorW;

    /**
     * Pixel gap between each view edge and the rectangle, per side; only setParams assigns these.
     */
    private int inset_h, inset_w;

    /**
     * Taken straight from the measure spec sizes, so the view asks to be as large as its parent
     * allows.
     */
    private int mHeight, mWidth;

    private boolean first_time = true;

    private Rect back, border, center;

    private Paint borderPaint, active, bg;

    private int rect_color, background;

    public SizeMonitor(Context context) {
        this(context, null);
    }

    public SizeMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SizeMonitor,
                0, 0);
        try {
            rect_color = a.getColor(R.styleable.SizeMonitor_monitor_rect_color, Color.WHITE);
            background = a.getColor(R.styleable.SizeMonitor_monitor_background_color, Color.BLACK);
        } finally {
            a.recycle();
        }

        active = new Paint(Paint.ANTI_ALIAS_FLAG);
        active.setColor(rect_color);
        active.setStyle(Paint.Style.FILL);

        bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(background);
        bg.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.FILL);

        border = new Rect();
        center = new Rect();
        back = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Before the first measure mHeight and mWidth are 0, so any earlier setParams call yields
        // 0 insets; this recomputes them from the static factors once, and later size changes do
        // not recompute them.
        if (first_time) {
            setParams(mFactorH, mFactorW);
            first_time = false;
        }

        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
                resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw background
        back.top = 0;
        back.left = 0;
        back.right = mWidth;
        back.bottom = mHeight;
        canvas.drawRect(back, bg);

        // Draw border
        border.top = inset_h - border_thick;
        border.bottom = mHeight - inset_h + border_thick;
        border.right = mWidth - inset_w + border_thick;
        border.left = inset_w - border_thick;
        canvas.drawRect(border, borderPaint);

        // Draw rectangle
        center.top = inset_h;
        center.left = inset_w;
        center.right = mWidth - inset_w;
        center.bottom = mHeight - inset_h;
        canvas.drawRect(center, active);
    }

    /**
     * Factors are expected in 0 to 1; they update the static values every instance starts from,
     * then trigger a redraw.
     */
    public void setParams(float factor_h, float factor_w) {
        mFactorW = factor_w;
        mFactorH = factor_h;
        // Inset per side. The rectangle covers 0.2 + factor_h*0.4 of the height, so factor_h from 0
        // to 1 gives 20% to 60%. With mHeight 500 and factor_h 0.5 it is 200 tall, leaving a 150
        // inset.
        inset_h = (int) (mHeight - (mHeight * (minimum_size + factor_h * 100 * 0.004F))) / 2;
        // With mWidth 300 and factor_w 1, the rectangle is 180 wide, so the inset is (300 - 180) /
        // 2 = 60.
        inset_w = (int) (mWidth - (mWidth * (minimum_size + factor_w * 100 * 0.004F))) / 2;
        invalidate();
    }
}
