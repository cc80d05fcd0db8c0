/*
 * Draws a horizontal row of evenly spaced circles and marks one of them with its own color and
 * radius. The attribute constructor reads the colors, dot count and both radii from the layout.
 * onMeasure records the size and creates the two paints, so onDraw needs a measure pass first.
 * setSelected takes a zero-based index and setNumberDots changes the count; both trigger a redraw.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dranoro.animator.R;

public class DotsProgress extends View {
    private float selectedDotSize;
    private int selectedColor;
    /**
     * One-based, to match onDraw's loop index that runs from 1 to numberDots; the default of 1
     * marks the first dot.
     */
    private int selected=1;
    private int numberDots;
    private Paint dot,selectedDot;
    private int height,width;
    private int dotColor;
    private float dotSize;

        public DotsProgress(Context context) {
            super(context);
        }
        public DotsProgress(Context context, AttributeSet attrs) { super(context, attrs);
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DotsProgress,
                    0, 0);
            try {
                selectedColor = a.getColor(R.styleable.DotsProgress_selectedColor, Color.DKGRAY);
                dotColor = a.getColor(R.styleable.DotsProgress_dotColor, Color.GRAY);
                numberDots = a.getInteger(R.styleable.DotsProgress_numberDots, 1);
                // Both sizes are radii in pixels passed straight to drawCircle, so the default dot
                // is 0.8 px and the marked dot is 1 px.
                dotSize = a.getFloat(R.styleable.DotsProgress_dotSize, 0.8f);
                selectedDotSize = a.getFloat(R.styleable.DotsProgress_selectedDotSize, 1f);
            } finally {
                a.recycle();
            }
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            height = MeasureSpec.getSize(heightMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);



            dot=new Paint();
            selectedDot=new Paint();
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }
        @Override
        protected void onDraw(Canvas canvas) {
            Log.d("BUG","ondraw");
            super.onDraw(canvas);
            // The width is split into numberDots+1 equal steps so both ends get the same margin;
            // for example, a width of 300 with 2 dots gives a step of 100 and dots at x=100 and
            // x=200.
            float xcen=(float) width/(numberDots+1),ycen=height/2f;
            float step=xcen;
            dot.setColor(dotColor);
            selectedDot.setColor(selectedColor);
            for(int i=1;i<=numberDots;i++) {
                Log.d("BUG","i"+i);
                if(i!=selected) {
                    Log.d("BUG","steps"+xcen + "ycen"+ ycen);
                    canvas.drawCircle(xcen, ycen,
                            dotSize, dot);
                }else{
                    Log.d("BUG","select");
                    canvas.drawCircle(xcen, ycen,
                            selectedDotSize, selectedDot);
                }
                xcen+=step;
            }
        }

    public void setSelected(int selected) {
        // Converts from zero-based to one-based, so setSelected(0) marks the first dot; a value
        // outside 0..numberDots-1 matches no loop index and marks no dot.
        this.selected=selected+1;
        invalidate();
    }

    public void setNumberDots(int numberDots) {
        this.numberDots=numberDots;
        invalidate();
    }
}
