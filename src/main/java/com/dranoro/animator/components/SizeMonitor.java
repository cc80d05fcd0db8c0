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

    private final float minimum_size = 0.2F;
    private final float maximum_size = 0.6F;

    private final int border_thick = 2;

    // Last requested size factors, shared so new instances start with the same proportions
    private static float mH;
    private static float mW;

    private int param_h, param_w;

    private int mHeight, mWidth;

    private boolean first_time = true;

    private Rect front, border, center;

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
            // Styleable indices follow the attribute order in R.styleable.SizeMonitor: 1 is the
            // rectangle color, 0 the background.
            rect_color = a.getColor(1, 0xffffffff);
            background = a.getColor(0, 0xff000000);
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
        front = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Insets depend on mHeight and mWidth, so the stored factors are applied only after the
        // first size is read. Later measures keep the old insets.
        if (first_time) {
            setParams(mH, mW);
            first_time = false;
        }

        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
                resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw background
        front.top = 0;
        front.left = 0;
        front.right = mWidth;
        front.bottom = mHeight;
        canvas.drawRect(front, bg);

        // Draw border
        border.top = param_h - border_thick;
        border.bottom = mHeight - param_h + border_thick;
        border.right = mWidth - param_w + border_thick;
        border.left = param_w - border_thick;
        canvas.drawRect(border, borderPaint);

        // Draw rectangle
        center.top = param_h;
        center.left = param_w;
        center.right = mWidth - param_w;
        center.bottom = mHeight - param_h;
        canvas.drawRect(center, active);
    }

    public void setParams(float par_h, float par_w) {
        // Stored before computing so later instances start from these factors.
        mW = par_w;
        mH = par_h;
        // Inset per side. The rectangle covers 0.2 + par_h*0.4 of the height, so par_h from 0 to 1
        // gives 20% to 60%. With mHeight 500 and par_h 0.5 it is 200 tall, leaving a 150 inset.
        param_h = (int) (mHeight - (mHeight * (minimum_size + par_h * 100 * 0.004F))) / 2;
        param_w = (int) (mWidth - (mWidth * (minimum_size + par_w * 100 * 0.004F))) / 2;
        invalidate();
    }
}
