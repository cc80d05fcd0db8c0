/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed frame whose aspect ratio matches a
 * pixel grid. It previews the framed part downsampled to the grid resolution and returns that part
 * as a grid-sized bitmap. setBitmapLoaded must come first: it stores the bitmap and grid size,
 * centers the bitmap, and builds the frame, the bitmap-bounds and overlap rects, the dimming path
 * and the preview. Touches feed a scale detector and a scroll detector that change mScaleFactor
 * and mMoveX/mMoveY. Move and up events then rebuild the rects and preview, and onDraw paints
 * everything under one canvas scale.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ImageDecoderView extends View {
    private static final String TAG = "ImageDecoderView";
    /**
     * Percent of the frame's size taken off it, split between both sides; at 0 the frame keeps the
     * full fitted size.
     */
    private static final int SCALING_FACTOR_OUT_RECT_PERCENT = 0;

    /**
     * Drawn at one canvas unit per pixel, so a canvas x plus mMoveX is the bitmap's pixel x.
     */
    private Bitmap mBitmapLoaded;
    private Bitmap mCutBitmap;
    /**
     * The framed part of the bitmap at grid resolution; onDraw stretches it over mResultRect and
     * getResultBitmap copies it.
     */
    private Bitmap mScaledBitmap;
    private float mScaleFactor = 1.f;
    private final float mMaxScale = 10f;
    /**
     * mOffset sums the pan since the last reset only to enforce the mStop limits; mMove is the pan
     * itself, and the bitmap is drawn at minus this value.
     */
    private float mOffsetX, mOffsetY;
    private float mMoveX, mMoveY;

    private float zoomPositionX, zoomPositionY;
    private float mStopX, mStopY;
    private int mSizeWidthView;
    private int mSizeHeightView;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mScrollDetector;
    private Paint mPaintBitmap;
    private Paint mWhiteRectPaint, mRedRectPaint, mBlackRectPaint, mAlphaPaint;
    /**
     * All in canvas units before scaling: mOutRect is the frame, mInRect the bitmap bounds,
     * mResultRect their overlap.
     */
    private Rect mInRect, mOutRect, mResultRect;
    private Path mAlphaPath;
    private int mOutLeft, mOutTop, mOutRight, mOutBottom;
    /**
     * The center of the unzoomed frame; calculateOutRect keeps the frame centered here at every
     * zoom.
     */
    private int mCenterX, mCenterY;
    private int mPixelGirdWidth, mPixelGirdHeight;

    public ImageDecoderView(Context context) {
        super(context);
        init(context);
    }

    public ImageDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaintBitmap = new Paint();
        // With anti-aliasing and filtering off, scaled bitmaps keep hard pixel edges, so each grid
        // cell of the preview shows as a solid block.
        mPaintBitmap.setAntiAlias(false);
        mPaintBitmap.setFilterBitmap(false);
        mWhiteRectPaint = new Paint();
        mWhiteRectPaint.setColor(Color.WHITE);
        mWhiteRectPaint.setStyle(Paint.Style.STROKE);
        mRedRectPaint = new Paint();
        mRedRectPaint.setColor(Color.RED);
        mRedRectPaint.setStyle(Paint.Style.STROKE);
        mBlackRectPaint = new Paint();
        mBlackRectPaint.setColor(Color.BLACK);
        mBlackRectPaint.setStyle(Paint.Style.STROKE);
        mAlphaPaint = new Paint();
        mAlphaPaint.setColor(Color.WHITE);
        mAlphaPaint.setStyle(Paint.Style.FILL);
        mAlphaPaint.setAlpha(128);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mScrollDetector = new GestureDetector(context, new ScrollListener());
        mScrollDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mSizeWidthView = MeasureSpec.getSize(widthMeasureSpec);
        mSizeHeightView = MeasureSpec.getSize(heightMeasureSpec);
        // Every measure pass resets zoom and pan and recenters the bitmap, and the preview follows.
        calculateDragScrollPosition();
        if (mBitmapLoaded != null) {
            updatePreview();
        }
        setMeasuredDimension(mSizeWidthView, mSizeHeightView);
    }

    private void calculateDragScrollPosition() {
        mScaleFactor = 1.f;
        zoomPositionX = mSizeWidthView / 2.0f;
        zoomPositionY = mSizeHeightView / 2.0f;
        // Dividing by 0.5 doubles the size, so a 500 px wide view allows a pan of about ±1000
        // canvas units.
        mStopX = (mSizeWidthView / 0.5f);
        mStopY = (mSizeHeightView / 0.5f);
        mOffsetX = 0f;
        mOffsetY = 0f;
        if (mBitmapLoaded != null) {
            // Centers the bitmap on the view; for example, a bitmap 1000 wide in a view 600 wide
            // gets mMoveX 200 and spans -200..800, centered at 300.
            mMoveX = (float) (mBitmapLoaded.getWidth() - mSizeWidthView) / 2;
            mMoveY = (float) (mBitmapLoaded.getHeight() - mSizeHeightView) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmapLoaded != null) {
            canvas.save();
            canvas.scale(mScaleFactor, mScaleFactor, zoomPositionX, zoomPositionY);
            canvas.drawBitmap(mBitmapLoaded, -mMoveX, -mMoveY, mPaintBitmap);
            calculateOutRect();
            canvas.drawRect(mOutRect, mBlackRectPaint);
            calculateInRect();
            canvas.drawRect(mInRect, mWhiteRectPaint);
            calculateResultRect();
            // The preview covers the overlap, so inside the frame the user sees the downsampled
            // result instead of the original pixels.
            if (mScaledBitmap != null) {
                canvas.drawBitmap(mScaledBitmap, null, mResultRect, mPaintBitmap);
            }
            calculateAlphaPath();
            canvas.drawPath(mAlphaPath, mAlphaPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mScrollDetector.onTouchEvent(event);
        // Down events return true so the rest of the gesture is delivered here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (mBitmapLoaded == null) {
                    // Before setBitmapLoaded the rects do not exist, so nothing can be rebuilt.
                    return (false);
                }
                // The rects follow this event's pan and zoom, not the last drawn frame's.
                updatePreview();
                invalidate();
                return (true);
            default:
                return (true);
        }
    }

    /**
     * The view size is passed in rather than taken from measuring, and the frame and its center
     * are fixed in those coordinates. mOutRect must exist before initOutRect fills it, and
     * calculateInRect needs mBitmapLoaded set.
     */
    public void setBitmapLoaded(Bitmap bmp, int pixelgirdHeight, int pixelgirdWidth, int viewHeight, int viewWidth) {
        mPixelGirdHeight = pixelgirdHeight;
        mPixelGirdWidth = pixelgirdWidth;
        mBitmapLoaded = bmp;
        calculateDragScrollPosition();
        mOutRect = new Rect();
        initOutRect(pixelgirdHeight, pixelgirdWidth, viewHeight, viewWidth);
        mCenterX = (mOutRect.right + mOutRect.left) / 2;
        mCenterY = (mOutRect.bottom + mOutRect.top) / 2;
        mInRect = new Rect();
        calculateInRect();
        mResultRect = new Rect();
        calculateResultRect();
        mAlphaPath = new Path();
        calculateAlphaPath();
        createScaledBitmap();
        invalidate();
    }

    private void initOutRect(int pixelgirdHeight, int pixelgirdWidth, int viewHeight, int viewWidth) {
        // Fits the grid's aspect ratio inside the view; for a 600x800 view and a 32x16 grid, ratio
        // = min(18.75, 50) = 18.75, giving a 600x300 frame at top 250 and left 0.
        double ratio = Math.min((float) viewWidth / pixelgirdWidth, (float) viewHeight / pixelgirdHeight);
        int calcWidthView = (int) (Math.ceil(pixelgirdWidth * ratio));
        int calcHeightView = (int) (Math.ceil(pixelgirdHeight * ratio));
        mOutTop = (viewHeight - calcHeightView) / 2;
        mOutLeft = (viewWidth - calcWidthView) / 2;
        mOutRight = mOutLeft + calcWidthView;
        mOutBottom = mOutTop + calcHeightView;
        int delta_width = Math.round(((mOutRight - mOutLeft) / 100.0f * SCALING_FACTOR_OUT_RECT_PERCENT) / 2.0f);
        int delta_height = Math.round(((mOutBottom - mOutTop) / 100.0f * SCALING_FACTOR_OUT_RECT_PERCENT) / 2.0f);
        mOutLeft += delta_width;
        mOutTop += delta_height;
        mOutRight -= delta_width;
        mOutBottom -= delta_height;
        Log.d(TAG, "initOutRect() " + mOutLeft + "," + mOutTop + "," + mOutRight + "," + mOutBottom + " pgW/h -> " + pixelgirdWidth + "/" + pixelgirdHeight + " vW/h -> " + viewWidth + "/" + viewHeight);
        mOutRect.set(mOutLeft, mOutTop, mOutRight, mOutBottom);
    }

    private void calculateAlphaPath() {
        mAlphaPath.reset();
        // The four strips overlap at the corners and reach from -size to 2*size, because at the
        // minimum scale of 0.5 around the view center the visible canvas spans -w/2..3w/2.
        mAlphaPath.addRect(-mSizeWidthView, -mSizeHeightView, mOutRect.left, (mSizeHeightView * 2), Path.Direction.CW);
        mAlphaPath.addRect(-mSizeWidthView, -mSizeHeightView, (mSizeWidthView * 2), mOutRect.top, Path.Direction.CW);
        mAlphaPath.addRect(mOutRect.right, -mSizeHeightView, (mSizeWidthView * 2), (mSizeHeightView * 2), Path.Direction.CW);
        mAlphaPath.addRect(-mSizeWidthView, mOutRect.bottom, (mSizeWidthView * 2), (mSizeHeightView * 2), Path.Direction.CW);
    }

    private void calculateOutRect() {
        // Dividing by the zoom shrinks the frame in canvas units so it keeps its screen size after
        // canvas.scale; a 400-unit frame at zoom 2 becomes 200 units, drawn as 400 px.
        int left = (int) (mCenterX - (mOutRight - mOutLeft) / mScaleFactor / 2);
        int top = (int) (mCenterY + (mOutTop - mOutBottom) / mScaleFactor / 2);
        int right = (int) (mCenterX + (mOutRight - mOutLeft) / mScaleFactor / 2);
        int bottom = (int) (mCenterY - (mOutTop - mOutBottom) / mScaleFactor / 2);
        mOutRect.set(left, top, right, bottom);
    }

    private void calculateResultRect() {
        // The intersection of frame and bitmap bounds; when they do not overlap, right falls below
        // left and createScaledBitmap clears the preview.
        mResultRect.set(Math.max(mOutRect.left, mInRect.left), Math.max(mOutRect.top, mInRect.top), Math.min(mOutRect.right, mInRect.right), Math.min(mOutRect.bottom, mInRect.bottom));
    }

    private void calculateInRect() {
        mInRect.set((int) -mMoveX, (int) -mMoveY, (int) (-mMoveX + mBitmapLoaded.getWidth()), (int) (-mMoveY + mBitmapLoaded.getHeight()));
    }

    /**
     * Rebuilds the rects from the current pan and zoom, in onDraw's order, then the preview.
     */
    private void updatePreview() {
        calculateOutRect();
        calculateInRect();
        calculateResultRect();
        createScaledBitmap();
    }

    private void createScaledBitmap() {
        int resultWidth = mResultRect.right - mResultRect.left;
        int resultHeight = mResultRect.bottom - mResultRect.top;
        if ((resultWidth > 0) && (resultHeight > 0)) {
            // Where the frame starts inside the bitmap, in pixels, or 0 when the bitmap edge lies
            // inside the frame; a frame left of 100 with the bitmap at -200 gives x = 300.
            int x = Math.max(mOutRect.left - mInRect.left, 0);
            int y = Math.max(mOutRect.top - mInRect.top, 0);
            mCutBitmap = Bitmap.createBitmap(mBitmapLoaded, x, y, resultWidth, resultHeight);
            int outrect_width = mOutRect.right - mOutRect.left;
            int outrect_height = mOutRect.bottom - mOutRect.top;
            resultWidth = mResultRect.right - mResultRect.left;
            resultHeight = mResultRect.bottom - mResultRect.top;
            float scale_factor_width = (float) outrect_width / resultWidth;
            float scale_factor_height = (float) outrect_height / resultHeight;
            if ((scale_factor_width > 0) && (scale_factor_height > 0)) {
                // The overlap gets its share of grid columns; with a 32-column grid, a 320-unit
                // frame and a 160-unit overlap, the factor is 2 and newWidth is 16.
                int newWidth = (int) Math.ceil(mPixelGirdWidth / scale_factor_width);
                // Bitmap.createScaledBitmap rejects sizes of zero or less, so a thin overlap is
                // kept at 1 pixel.
                if (newWidth <= 0) newWidth = 1;
                int newHeight = (int) Math.ceil(mPixelGirdHeight / scale_factor_height);
                if (newHeight <= 0) newHeight = 1;
                mScaledBitmap = Bitmap.createScaledBitmap(mCutBitmap, newWidth, newHeight, false);
            } else {
                mScaledBitmap = null;
            }
        } else {
            mCutBitmap = null;
            mScaledBitmap = null;
        }
    }

    public Bitmap getResultBitmap() {
        // A new ARGB_8888 bitmap starts transparent, so grid cells the bitmap does not reach stay
        // transparent.
        Bitmap bmp = Bitmap.createBitmap(mPixelGirdWidth, mPixelGirdHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        float scale_factor_width = ((float) mPixelGirdWidth) / (mOutRect.right - mOutRect.left);
        float scale_factor_height = ((float) mPixelGirdHeight) / (mOutRect.bottom - mOutRect.top);
        // The overlap's offset inside the frame, converted to grid pixels below; with a frame left
        // of 100, overlap left of 260, frame width 320 and 32 columns, the x offset is 160 × 0.1 =
        // 16.
        int delta_x = Math.abs(mOutRect.left - mResultRect.left);
        int delta_y = Math.abs(mOutRect.top - mResultRect.top);
        if (mScaledBitmap != null) {
            canvas.drawBitmap(mScaledBitmap, Math.round(delta_x * scale_factor_width), Math.round(delta_y * scale_factor_height), mPaintBitmap);
            Log.d(TAG, "getResultBitmap w/h -> " + bmp.getWidth() + "/" + bmp.getHeight() + " with ScaledBitmap");
        } else {
            // With no overlap, the whole result is white.
            canvas.drawColor(Color.WHITE);
            Log.d(TAG, "getResultBitmap w/h -> " + bmp.getWidth() + "/" + bmp.getHeight() + " without ScaledBitmap");
        }
        return (bmp);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Keeps the zoom within 0.5..10; for example, 8 × 1.5 = 12 is clamped to 10.
            mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, mMaxScale));
            return (true);
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Finger distance is divided by the zoom so the bitmap follows the finger on screen;
            // at zoom 2, a 100 px drag moves 50 canvas units.
            float dx = distanceX / mScaleFactor;
            // A positive distance means the finger moved left or up, which raises mMove and shifts
            // the bitmap the same way. The limit is checked before adding, so the last step can
            // pass mStop.
            if ((distanceX >= 0) && (mOffsetX < mStopX)) {
                mOffsetX += dx;
                mMoveX += dx;
            } else if ((distanceX < 0) && (mOffsetX > -mStopX)) {
                mOffsetX += dx;
                mMoveX += dx;
            } else {
                Log.d(TAG, "mStopX=" + mStopX + " mOffsetX=" + mOffsetX + " mMoveX=" + mMoveX);
            }
            float dy = distanceY / mScaleFactor;
            if ((distanceY >= 0) && (mOffsetY < mStopY)) {
                mOffsetY += dy;
                mMoveY += dy;
            } else if ((distanceY < 0) && (mOffsetY > -mStopY)) {
                mOffsetY += dy;
                mMoveY += dy;
            } else {
                Log.d(TAG, "mStopY=" + mStopY + " mOffsetY=" + mOffsetY + " mMoveY=" + mMoveY);
            }
            return (true);
        }
    }
}
