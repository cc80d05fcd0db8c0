/*
 * Draws a hue-saturation color wheel with draggable markers and reports each marker's color to a
 * listener. A marker's polar position encodes its color: the angle from the positive x axis
 * (clockwise on screen) is the HSV hue, and the distance from the center divided by the wheel
 * radius is the saturation. A shared brightness setting supplies the HSV value and darkens the
 * wheel. onMeasure fixes the center and radii, onSizeChanged builds the shaders and lays out
 * markers for the current mode, onTouchEvent moves markers, and onDraw paints everything and then
 * pushes one color per marker to the ListenerColor. Picker mode uses one marker; in generator mode
 * a layout constant sets how many markers exist and how dragging one moves the others.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MultiColorPicker extends View {

    /**
     * Values for setMode: picker mode keeps a single marker, and generator mode keeps a set of
     * linked markers chosen by modeGenerator.
     */
    public static final int COLOR_PICKER = 1;
    public static final int COLOR_GENERATOR = 2;

    /**
     * Layouts for setModeGenerator, which initMarkersGenerator turns into a marker count and
     * starting angles: FREE has 5 evenly spaced, SQUARE 4, TRIAD 3, COMPLIMENTARY 2, MONOCHROMATIC
     * 5 along one radius, and ANALOGOUS 5 at 20-degree steps.
     */
    public static final int FREE = 101;
    public static final int SQUARE = 102;
    public static final int TRIAD = 103;
    public static final int COMPLIMENTARY = 104;
    public static final int MONOCHROMATIC = 105;
    public static final int ANALOGOUS = 106;

    /**
     * These paints are shared by all markers, and each draw call sets the color just before use,
     * so only the stroke width and style set in init persist.
     */
    private final Paint mPaintFillMarker = new Paint();
    private final Paint mPaintBorderMarker = new Paint();
    private final Paint mPaintBorderMainMarker = new Paint();
    private final Paint mPaintLine = new Paint();
    private final Paint mPaintMainLine = new Paint();
    /**
     * The default Paint color is black, so painting it over the wheel with an alpha darkens the
     * wheel in step with the brightness setting.
     */
    private final Paint mPaintBrightness = new Paint();

    /**
     * Defaults to picker mode, with the FREE layout ready for when generator mode is chosen.
     */
    private int mode = COLOR_PICKER;
    private int modeGenerator = FREE;

    private static final String TAG = "MultiColorPicker";
    /**
     * The wheel radius is the smaller half-dimension less 20 percent, which leaves a margin for
     * markers at the rim; the marker radius is 15 percent of the wheel radius.
     */
    private static final float COEFFICIENT_CIRCLE_RADIUS = 0.2f;
    private static final float COEFFICIENT_MARKER_RADIUS = 0.15f;
    /**
     * mAngleTouch is recomputed from every touch event, in degrees from 0 up to 360, measured
     * clockwise on screen from the positive x axis.
     */
    private float mCenterX, mCenterY, mAngleTouch, mRadiusCircle, mRadiusMarker;
    /**
     * mCountColor records how many markers the last layout created.
     */
    private int mWidth, mHeight, mCountColor = 5;
    private Paint mRadialPaint, mSweepPaint;
    private RadialGradient mRadialGradient;
    private SweepGradient mSweepGradient;
    /**
     * Seven stops with null positions are spread evenly, 60 degrees apart, so the gradient color
     * at each angle matches the HSV hue of that angle; red is repeated to close the loop at 360.
     */
    protected static final int[] sCOLORS = new int[]{
            Color.RED,
            Color.YELLOW,
            Color.GREEN,
            Color.CYAN,
            Color.BLUE,
            Color.MAGENTA,
            Color.RED
    };
    /**
     * List index equals numberMarker for every marker built here, and the touch code relies on
     * this when it uses the selected number as an index.
     */
    private ArrayList<Marker> mMarkers;
    /**
     * Number of the marker being dragged in generator mode, or -1 when the last press hit none; it
     * is reset only on the next press.
     */
    private int mSelectedMarker = -1;
    private ListenerColor mListenerColor;
    /**
     * Set on press in picker mode; later move and up events move the marker only while it is true.
     */
    private boolean isTapCircle = false;
    /**
     * Brightness as a percentage from 0 to 100; markers get an HSV value of 1 minus this over 100,
     * so 0 means full brightness.
     */
    private int brightness = 0;
    /**
     * Colors from setColors, read when the picker marker is rebuilt so that a given color survives
     * a relayout.
     */
    private int[] iniColors;


    public MultiColorPicker(Context context) {
        super(context);
        init(context);
    }

    public MultiColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates the paints and the marker list; both constructors run it before any geometry is
     * known.
     */
    private void init(Context context) {

        mRadialPaint = new Paint();
        mRadialPaint.setAntiAlias(true);
        mSweepPaint = new Paint();
        mSweepPaint.setAntiAlias(true);

        mMarkers = new ArrayList<>();

        // Stroke widths are 2 and 1 dp converted to pixels, e.g. 4 and 2 px at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        float radiusMainMarkerStroke = 2 * density;
        float radiusMarkerStroke = 1 * density;

        mPaintBorderMarker.setColor(Color.LTGRAY);
        mPaintBorderMarker.setStyle(Paint.Style.STROKE);
        mPaintBorderMarker.setStrokeWidth(radiusMarkerStroke);
        mPaintBorderMarker.setAntiAlias(true);

        mPaintLine.setColor(Color.LTGRAY);
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintLine.setStrokeWidth(radiusMarkerStroke);
        mPaintLine.setAntiAlias(true);

        mPaintBorderMainMarker.setStrokeWidth(radiusMainMarkerStroke);
        mPaintBorderMainMarker.setColor(Color.DKGRAY);
        mPaintBorderMainMarker.setStyle(Paint.Style.STROKE);
        mPaintBorderMainMarker.setAntiAlias(true);

        mPaintMainLine.setStrokeWidth(radiusMainMarkerStroke);
        mPaintMainLine.setColor(Color.DKGRAY);
        mPaintMainLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintMainLine.setAntiAlias(true);

        mPaintBrightness.setAntiAlias(true);
        // brightness is still 0 here, so alpha is 0 and the overlay starts invisible; onDraw
        // recomputes it each frame.
        int alpha = (int) ((brightness / 100f) * 255);
        mPaintBrightness.setAlpha(alpha);

    }

    /**
     * Takes the offered sizes as they are and derives the geometry: for 400 by 600, minRadius is
     * 200, the wheel radius 160, the marker radius 24 and the center (200, 300). onSizeChanged
     * reads these fields, so they must be set before it builds the shaders.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        float minRadius = Math.min((mWidth / 2f), (mHeight / 2f));
        mRadiusCircle = minRadius - minRadius * COEFFICIENT_CIRCLE_RADIUS;
        mRadiusMarker = mRadiusCircle * COEFFICIENT_MARKER_RADIUS;
        mCenterX = mWidth / 2f;
        mCenterY = mHeight / 2f;

        setMeasuredDimension(
                resolveSize(mWidth, widthMeasureSpec),
                resolveSize(mHeight, heightMeasureSpec));
    }

    /**
     * Builds the shaders from the geometry fixed in onMeasure, then rebuilds the markers for the
     * current mode, which replaces any positions the user had dragged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // White at the center fading to transparent at the rim lightens the hue ring toward the
        // middle, matching markers whose saturation is their distance over the radius.
        mRadialGradient = new RadialGradient(
                mCenterX, mCenterY, mRadiusCircle,
                Color.WHITE,
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
        );
        mRadialPaint.setShader(mRadialGradient);

        mSweepGradient = new SweepGradient(
                mCenterX, mCenterY,
                sCOLORS,
                null);
        mSweepPaint.setShader(mSweepGradient);

        Log.d(TAG, "init shader");

        // Markers built by setMode before layout used a zero radius and center, so they are
        // rebuilt here with the real geometry.
        if (mode == COLOR_PICKER) {
            initMarkerColorPicker();
        } else if (mode == COLOR_GENERATOR) {
            initMarkersGenerator(modeGenerator);
        }

    }

    /**
     * Creates the single picker marker. With iniColors, the marker takes that color's hue and
     * saturation as its position, and brightness comes from its value, e.g. value 0.75 gives
     * brightness 25. Without it, a red marker at the rim (hue 0, saturation 1) gets the current
     * brightness. Only the first entry of iniColors is used.
     */
    private void initMarkerColorPicker() {
        mMarkers.clear();
        mCountColor = 1;
            if (iniColors != null) {
                mMarkers.add(new Marker(
                        0,
                        mRadiusCircle, mCenterX, mCenterY,
                        iniColors[0]));

                float[] hsv = new float[3];
                Color.colorToHSV(iniColors[0], hsv);
                brightness = Math.round((1 - hsv[2]) * 100);

            } else {
                Marker marker = new Marker(
                        0,
                        mRadiusCircle, mCenterX, mCenterY,
                        Color.RED);
                marker.setBrightnessMarker(brightness);
                mMarkers.add(marker);
            }

        Log.d(TAG, "create " + mCountColor + " markers");
    }

    /**
     * Clears and rebuilds the markers for a layout constant, numbering each by its index. The
     * five-argument constructor puts marker i on the rim at angle 360 over the count times i, e.g.
     * TRIAD gives 0, 120 and 240 degrees, all at full saturation. An unknown constant matches no
     * case and leaves the list empty, with mCountColor unchanged.
     */
    private void initMarkersGenerator(int modeGenerator) {
        mMarkers.clear();

        switch (modeGenerator) {

            case FREE:
                mCountColor = 5;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                }
                break;

            case SQUARE:
                mCountColor = 4;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                }
                break;

            case TRIAD:
                mCountColor = 3;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                }
                break;

            case COMPLIMENTARY:
                mCountColor = 2;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                }
                break;

            case MONOCHROMATIC:
                mCountColor = 5;
                // Each marker is moved to angle 0 at a shrinking distance. With radius 160,
                // subRadius is 32, so distances 160, 128, 96, 64 and 32 give saturations 1, 0.8,
                // 0.6, 0.4 and 0.2 of one hue.
                float subRadius = mRadiusCircle / mCountColor;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                    marker.move(0f, (mRadiusCircle - i * subRadius), mCenterX, mCenterY, mRadiusCircle);
                }
                break;

            case ANALOGOUS:
                mCountColor = 5;
                for (int i = 0; i < mCountColor; i++) {
                    Marker marker = new Marker(i, mRadiusCircle, mCountColor, mCenterX, mCenterY);
                    marker.setBrightnessMarker(brightness);
                    mMarkers.add(i, marker);
                }
                // Marker 0 was built at angle 0, so the layout ends as 0, 340, 320, 20 and 40
                // degrees. Markers 1 and 3 sit 20 degrees either side of marker 0, and markers 2
                // and 4 sit 40 degrees out.
                float startAngle = mMarkers.get(0).angle;
                float stepAngle = 20f;
                // markers 1 and 2 sit at fixed angles, 3 and 4 are offset from the main marker
                for (int i = 0; i < mCountColor; i++) {
                    if (i == 0) {
                        mMarkers.get(i).move(startAngle, mRadiusCircle, mCenterX, mCenterY, mRadiusCircle);
                    } else if (i == 1) {
                        mMarkers.get(i).move(340f, mRadiusCircle, mCenterX, mCenterY, mRadiusCircle);
                    } else if (i == 2) {
                        mMarkers.get(i).move(320f, mRadiusCircle, mCenterX, mCenterY, mRadiusCircle);
                    } else if (i == 3) {
                        mMarkers.get(i).move(startAngle + stepAngle, mRadiusCircle, mCenterX, mCenterY, mRadiusCircle);
                    } else if (i == 4) {
                        mMarkers.get(i).move(startAngle + stepAngle * 2, mRadiusCircle, mCenterX, mCenterY, mRadiusCircle);
                    }
                }
                break;
        }

        Log.d(TAG, "create " + mCountColor + " markers");
    }


    /**
     * Always returns true so the view keeps receiving the rest of each gesture. Angles are
     * measured from the wheel center with screen y pointing down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        mAngleTouch = getAngle((eventX - mCenterX), (eventY - mCenterY));
        if (mode == COLOR_PICKER) {

            switch (event.getAction()) {


                case MotionEvent.ACTION_DOWN: {
                    float distance = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                    // A press up to a quarter radius beyond the rim still counts, e.g. within 200
                    // px for a 160 px wheel, so the marker can be grabbed at the edge.
                    if (distance >= mRadiusCircle + mRadiusCircle / 4f) {
                        isTapCircle = false;
                    } else {
                        isTapCircle = true;
                    }
                    return true;
                }


                // Up is handled like move, so the final lift point also places the marker.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE: {

                    if (isTapCircle) {

                        float distance = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);

                        float shortDistance;
                        // A touch outside the wheel is clamped to the rim, which keeps the
                        // saturation at most 1 while the angle still follows the finger.
                        if (isOutOfBounds(distance)) {
                            shortDistance = mRadiusCircle;
                        } else {
                            shortDistance = distance;
                        }
                        Marker marker = mMarkers.get(0);


                        marker.move(mAngleTouch, shortDistance, mCenterX, mCenterY, mRadiusCircle);

                        invalidate();

                    }

                    break;
                }
            }

        } else if (mode == COLOR_GENERATOR) {

            // Every layout except ANALOGOUS shares this handling; ANALOGOUS links its markers in
            // mirrored pairs below.
            if (modeGenerator != ANALOGOUS) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {

                        mSelectedMarker = -1;

                        // Searching from the last marker picks the one drawn on top where markers
                        // overlap, since onDraw paints in list order.
                        for (int i = mMarkers.size() - 1; i >= 0; i--) {

                            if (Math.hypot(mMarkers.get(i).X - eventX, mMarkers.get(i).Y - eventY) <= mRadiusMarker) {
                                mSelectedMarker = mMarkers.get(i).numberMarker;
                                Log.d(TAG, "number selected marker -> " + mSelectedMarker);
                                break;
                            }
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // Moves with no selected marker are ignored.
                        if (mSelectedMarker > -1) {

                            if (mSelectedMarker == 0) {

                                Marker marker = mMarkers.get(mSelectedMarker);
                                float distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                float shortDistance;

                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                // Marker 0 acts as the anchor: the change in its angle and
                                // distance is added to every other marker, so the layout rotates
                                // and scales as one. For example, moving the anchor from 0 to 30
                                // degrees moves a marker at 120 to 150.
                                float deltaAngle = normalizeAngle(mAngleTouch - marker.angle);
                                float deltaDistance = shortDistance - marker.distanceFromCenter;

                                marker.move(mAngleTouch, shortDistance, mCenterX, mCenterY, mRadiusCircle);

                                for (int i = 1; i < mMarkers.size(); i++) {
                                    Marker m = mMarkers.get(i);
                                    // normalizeMove lets the shifted distance leave the wheel and
                                    // maps it back for drawing, where move would need a clamped
                                    // distance.
                                    m.normalizeMove(
                                            normalizeAngle(m.angle + deltaAngle),
                                            m.distanceFromCenter + deltaDistance,
                                            mCenterX,
                                            mCenterY, mRadiusCircle);
                                }

                            } else {

                                float distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                float shortDistance;

                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                Marker marker = mMarkers.get(mSelectedMarker);

                                // A non-anchor marker in FREE mode follows the finger in angle
                                // too. In the other layouts it keeps its angle and only its
                                // distance, that is its saturation, changes, so the spacing of
                                // hues stays fixed.
                                if (modeGenerator == FREE) {
                                    marker.move(mAngleTouch, shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                } else {
                                    marker.move(marker.angle, shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                }

                            }
                            invalidate();
                        }
                        break;
                    }
                }

            } else {

                // For ANALOGOUS, marker 0 again drags the whole set, while dragging any other
                // marker widens or narrows the fan symmetrically.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {

                        mSelectedMarker = -1;

                        for (int i = mMarkers.size() - 1; i >= 0; i--) {

                            if (Math.hypot(mMarkers.get(i).X - eventX, mMarkers.get(i).Y - eventY) <= mRadiusMarker) {
                                mSelectedMarker = mMarkers.get(i).numberMarker;
                                Log.d(TAG, "number selected marker -> " + mSelectedMarker);
                                break;
                            }
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        float deltaAngle, deltaDistance, direction;

                        Marker marker0 = mMarkers.get(0);
                        Marker marker1 = mMarkers.get(1);
                        // Indices 1 and 3 sit one step either side of marker 0, and
                        // indices 2 and 4 sit two steps out. So the inner pair moves by the drag
                        // delta and the outer pair by twice it, in mirrored directions. This block
                        // reads index 4, so it needs all five analogous markers.
                        Marker marker3 = mMarkers.get(3);
                        Marker marker2 = mMarkers.get(2);
                        Marker marker4 = mMarkers.get(4);


                        // A selection of -1 matches no case, so the move only triggers a redraw.
                        switch (mSelectedMarker) {
                            case 0:

                                float distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                float shortDistance;

                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                deltaAngle = normalizeAngle(mAngleTouch - marker0.angle);
                                deltaDistance = shortDistance - marker0.distanceFromCenter;

                                marker0.move(mAngleTouch, shortDistance, mCenterX, mCenterY, mRadiusCircle);

                                for (int i = 1; i < mMarkers.size(); i++) {
                                    Marker m = mMarkers.get(i);
                                    m.normalizeMove(
                                            normalizeAngle(m.angle + deltaAngle),
                                            m.distanceFromCenter + deltaDistance,
                                            mCenterX,
                                            mCenterY, mRadiusCircle);
                                }

                                break;
                            case 1:

                                distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                // The sign comes from getDirection and the size from
                                // distanceAngle, the shortest arc, so crossing the 0/360 seam
                                // gives a small step rather than a jump of nearly a full turn.
                                direction = getDirection(marker1.angle, mAngleTouch);
                                if (direction > 0) {
                                    deltaAngle = distanceAngle(mAngleTouch, marker1.angle);
                                } else {
                                    deltaAngle = -distanceAngle(mAngleTouch, marker1.angle);
                                }

                                marker1.move(normalizeAngle(marker1.angle + deltaAngle), shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                // The partners keep their distance, read back from the saturation
                                // of their current color, and turn by mirrored amounts. For
                                // example, marker 1 moving from 340 to 330 gives a delta of -10,
                                // so marker 3 goes to 30, marker 2 to 300 and marker 4 to 60.
                                marker3.move(normalizeAngle(marker3.angle - deltaAngle),
                                        getDistanceCenterToMarker(marker3), mCenterX, mCenterY, mRadiusCircle);
                                marker2.move(normalizeAngle(marker2.angle + deltaAngle * 2),
                                        getDistanceCenterToMarker(marker2), mCenterX, mCenterY, mRadiusCircle);
                                marker4.move(normalizeAngle(marker4.angle - deltaAngle * 2),
                                        getDistanceCenterToMarker(marker4), mCenterX, mCenterY, mRadiusCircle);

                                break;
                            case 2:

                                distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                direction = getDirection(marker2.angle, mAngleTouch);
                                if (direction > 0) {
                                    deltaAngle = distanceAngle(mAngleTouch, marker2.angle);
                                } else {
                                    deltaAngle = -distanceAngle(mAngleTouch, marker2.angle);
                                }

                                // Dragging an outer marker moves the inner pair by half as much.
                                // For example, marker 2 moving from 320 to 310 gives a delta of
                                // -10, so marker 1 goes to 335, marker 3 to 25 and marker 4 to 50.
                                marker2.move(normalizeAngle(marker2.angle + deltaAngle), shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                marker1.move(normalizeAngle(marker1.angle + deltaAngle / 2),
                                        getDistanceCenterToMarker(marker1), mCenterX, mCenterY, mRadiusCircle);
                                marker3.move(normalizeAngle(marker3.angle - deltaAngle / 2),
                                        getDistanceCenterToMarker(marker3), mCenterX, mCenterY, mRadiusCircle);
                                marker4.move(normalizeAngle(marker4.angle - deltaAngle),
                                        getDistanceCenterToMarker(marker4), mCenterX, mCenterY, mRadiusCircle);

                                break;
                            case 3:

                                distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                direction = getDirection(marker3.angle, mAngleTouch);
                                if (direction > 0) {
                                    deltaAngle = distanceAngle(mAngleTouch, marker3.angle);
                                } else {
                                    deltaAngle = -distanceAngle(mAngleTouch, marker3.angle);
                                }

                                // Marker 3 repeats the case for marker 1 with the signs reversed.
                                marker3.move(normalizeAngle(marker3.angle + deltaAngle), shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                marker1.move(normalizeAngle(marker1.angle - deltaAngle),
                                        getDistanceCenterToMarker(marker1), mCenterX, mCenterY, mRadiusCircle);
                                marker2.move(normalizeAngle(marker2.angle - deltaAngle * 2),
                                        getDistanceCenterToMarker(marker2), mCenterX, mCenterY, mRadiusCircle);
                                marker4.move(normalizeAngle(marker4.angle + deltaAngle * 2),
                                        getDistanceCenterToMarker(marker4), mCenterX, mCenterY, mRadiusCircle);

                                break;
                            case 4:
                                distanceToCircle = (float) Math.hypot(eventX - mCenterX, eventY - mCenterY);
                                if (isOutOfBounds(distanceToCircle)) {
                                    shortDistance = mRadiusCircle;
                                } else {
                                    shortDistance = distanceToCircle;
                                }

                                direction = getDirection(marker4.angle, mAngleTouch);
                                if (direction > 0) {
                                    deltaAngle = distanceAngle(mAngleTouch, marker4.angle);
                                } else {
                                    deltaAngle = -distanceAngle(mAngleTouch, marker4.angle);
                                }

                                // Marker 4 repeats the case for marker 2 with the signs reversed.
                                marker4.move(normalizeAngle(marker4.angle + deltaAngle), shortDistance, mCenterX, mCenterY, mRadiusCircle);
                                marker1.move(normalizeAngle(marker1.angle - deltaAngle / 2),
                                        getDistanceCenterToMarker(marker1), mCenterX, mCenterY, mRadiusCircle);
                                marker3.move(normalizeAngle(marker3.angle + deltaAngle / 2),
                                        getDistanceCenterToMarker(marker3), mCenterX, mCenterY, mRadiusCircle);
                                marker2.move(normalizeAngle(marker2.angle - deltaAngle),
                                        getDistanceCenterToMarker(marker2), mCenterX, mCenterY, mRadiusCircle);
                                break;
                        }

                        invalidate();
                    }

                }

            }

        }

        return true;
    }


    /**
     * Returns the shorter arc between two angles in degrees, from 0 to 180, whichever angle is
     * larger. For example, 350 and 10 give arcs of 340 and 20, so the result is 20.
     */
    private float distanceAngle(float angle1, float angle2) {

        double radians1 = Math.toRadians(angle1);
        double radians2 = Math.toRadians(angle2);
        double distance1, distance2;

        if (radians1 > radians2) {
            distance1 = radians1 - radians2;
            distance2 = (radians2 + Math.PI * 2) - radians1;
        } else {
            distance1 = radians2 - radians1;
            distance2 = (radians1 + Math.PI * 2) - radians2;

        }

        return (float) Math.toDegrees((Math.min(distance1, distance2)));
    }

    /**
     * Paints three stacked circles: the hue sweep, the white radial fade for saturation, and the
     * black brightness overlay (brightness 40 gives alpha 102). Spokes from the center appear only
     * outside picker mode and are drawn before all markers, so the markers sit on top. Every draw
     * ends by sending colors to the listener, so it is called on each redraw and not only when a
     * color changes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(mCenterX, mCenterY, mRadiusCircle, mSweepPaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadiusCircle, mRadialPaint);

        int alpha = (int) ((brightness / 100f) * 255);
        mPaintBrightness.setAlpha(alpha);
        canvas.drawCircle(mCenterX, mCenterY, mRadiusCircle, mPaintBrightness);

        if (mode != COLOR_PICKER) {
            for (int i = 0; i < mMarkers.size(); i++) {
                mMarkers.get(i).drawLine(canvas, mCenterX, mCenterY);
            }
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            mMarkers.get(i).drawMarker(canvas, mRadiusMarker);
        }

        sentResultColors();

    }

    /**
     * Converts an offset from the wheel center into degrees from 0 up to 360, growing clockwise on
     * screen because y points down. atan covers only -90 to 90, so the signs fix the quadrant:
     * (-1, -1) gives 45 plus 180, that is 225, and (1, -1) gives -45 plus 360, that is 315. A zero
     * offset gives 0.
     */
    private float getAngle(float xTouch, float yTouch) {
        float angle;
        float absAngle;
        if (xTouch == 0) {
            absAngle = yTouch < 0 ? 270 : yTouch > 0 ? 90 : 0;
        } else {
            absAngle = (float) Math.toDegrees(Math.atan(yTouch / xTouch));
        }
        if (xTouch < 0) {
            angle = 180 + absAngle;
        } else {
            if (xTouch > 0 && yTouch < 0) {
                angle = 360 + absAngle;
            } else {
                angle = absAngle;
            }
        }

        return angle;
    }

    /**
     * Wraps an angle by adding or subtracting one full turn, e.g. 370 becomes 10 and -20 becomes
     * 340, so inputs are expected within one turn of the 0 to 360 range. Exactly 360 is left as
     * is.
     */
    private float normalizeAngle(float angle) {
        double rad = Math.toRadians(angle);
        if (rad > Math.PI * 2) {
            rad -= Math.PI * 2;
        } else if (rad < 0) {
            rad += Math.PI * 2;
        }
        return (float) Math.toDegrees(rad);
    }

    /**
     * Returns markerB minus markerA, and the analogous drag uses its sign as the turning
     * direction. When both cosines are positive, the angles lie on the side that holds the 0/360
     * seam, so both are first turned 180 degrees to move the seam away: 350 and 10 become 170 and
     * 190, giving +20 rather than -340.
     */
    private float getDirection(float markerA, float markerB) {
        double a = Math.toRadians(markerA);
        double b = Math.toRadians(markerB);
        if (Math.cos(a) > 0 && Math.cos(b) > 0) {
            markerB = normalizeAngle(markerB + 180);
            markerA = normalizeAngle(markerA + 180);
        }
        return markerB - markerA;
    }

    /**
     * True for distances at or beyond the wheel radius; callers then clamp to the radius.
     */
    private boolean isOutOfBounds(float distance) {
        if (distance >= mRadiusCircle) {
            return true;
        }
        return false;
    }

    /**
     * Recovers a marker's distance from its color rather than from its stored field, e.g.
     * saturation 0.5 on a 160 px wheel gives 80. For a marker last placed by normalizeMove, this
     * follows normalizedDis, which can differ from distanceFromCenter.
     */
    private float getDistanceCenterToMarker(Marker marker) {

        float[] hsv = new float[3];
        Color.colorToHSV(marker.color, hsv);
        float saturation = hsv[1];

        return saturation * mRadiusCircle;

    }

    /**
     * Holds a marker's polar position about the wheel center, its absolute view coordinates and
     * its color. It is an inner class so it can draw with the view's shared paints.
     */
    private class Marker {
        float distanceFromCenter, angle, X, Y;
        int numberMarker;
        /**
         * path starts at the first distance and changes by the opposite of each later distance
         * change; normalizeMove uses it to place a marker whose distance has left the wheel.
         * normalizedDis is the distance actually drawn after normalizeMove.
         */
        private float path, normalizedDis;
        /**
         * HSV value from 0 to 1 used in each color that move, normalizeMove and
         * setBrightnessMarker build.
         */
        private float brightnessMarker = 1;
        int color;

        /**
         * Builds a marker from a color: the hue gives the angle, the saturation times the wheel
         * radius gives the distance, and the value gives the brightness. For example, pure red on
         * a 160 px wheel sits at angle 0, 160 px right of center. The given color is stored
         * unchanged.
         */
        public Marker(int numberMarker, float radiusCircle, float centerX, float centerY, int color) {
            this.numberMarker = numberMarker;

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            distanceFromCenter = radiusCircle * hsv[1];

            path = distanceFromCenter;
            angle = hsv[0];
            X = centerX + (float) (distanceFromCenter * Math.cos(Math.toRadians(angle)));
            Y = centerY + (float) (distanceFromCenter * Math.sin(Math.toRadians(angle)));

            brightnessMarker = hsv[2];
            this.color = color;

        }

        /**
         * Builds a rim marker at full saturation, spread evenly by its number; its color uses
         * brightness 1 until setBrightnessMarker is called.
         */
        public Marker(int numberMarker, float radiusCircle, int countColor, float centerX, float centerY) {
            this.numberMarker = numberMarker;
            distanceFromCenter = radiusCircle;
            path = distanceFromCenter;
            angle = (360f / countColor) * numberMarker;


            if (angle > 360) {
                angle -= 360 + 1;
            }

            if (angle < 0) {
                angle += 360 + 1;
            }

            X = centerX + (float) (radiusCircle * Math.cos(Math.toRadians(angle)));
            Y = centerY + (float) (distanceFromCenter * Math.sin(Math.toRadians(angle)));

            color = Color.HSVToColor(new float[]{angle, 1, brightnessMarker});
        }

        /**
         * Sets the polar position and rebuilds the color from it. Callers here clamp or derive the
         * distance so it does not exceed the wheel radius, which keeps the saturation between 0
         * and 1. For example, angle 90 and distance 80 on a 160 px wheel put the marker straight
         * below center with hue 90 and saturation 0.5.
         */
        public void move(float angleTouch, float distance, float centerX, float centerY, float radiusCircle) {

            angle = angleTouch;
            path += distanceFromCenter - distance;
            distanceFromCenter = distance;

            float x = (float) (distanceFromCenter * Math.cos(Math.toRadians(angle)));
            float y = (float) (distanceFromCenter * Math.sin(Math.toRadians(angle)));

            X = centerX + x;
            Y = centerY + y;

            color = Color.HSVToColor(new float[]{angle, distanceFromCenter / radiusCircle, brightnessMarker});
        }

        /**
         * Like move, except the distance may fall outside the wheel after an anchor drag. The raw
         * value stays in distanceFromCenter so later deltas keep adding up, while drawing and
         * color use normalizedDis: the distance itself when in range, otherwise path modulo the
         * radius. For example, with path 160 and a new distance of 200 on a 160 px wheel, path
         * becomes 120 and the marker is drawn 120 px out.
         */
        public void normalizeMove(float angle, float distance, float centerX, float centerY, float radiusCircle) {

            this.angle = angle;
            path += distanceFromCenter - distance;
            distanceFromCenter = distance;

            if (distance < 0 || distance > radiusCircle) {
                normalizedDis = path % radiusCircle;
            } else {
                normalizedDis = distance;
            }

            float x = (float) (normalizedDis * Math.cos(Math.toRadians(this.angle)));
            float y = (float) (normalizedDis * Math.sin(Math.toRadians(this.angle)));

            X = centerX + x;
            Y = centerY + y;

            color = Color.HSVToColor(new float[]{this.angle, normalizedDis / radiusCircle, brightnessMarker});

        }

        /**
         * Repositions the marker from a color, as the color constructor does, and resets path to
         * the new distance. The color is rebuilt from its HSV parts.
         */
        public void setColorMarker(int color, float radiusCircle, float centerX, float centerY) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            distanceFromCenter = radiusCircle * hsv[1];

            path = distanceFromCenter;
            angle = hsv[0];

            brightnessMarker = hsv[2];

            float x = (float) (distanceFromCenter * Math.cos(Math.toRadians(angle)));
            float y = (float) (distanceFromCenter * Math.sin(Math.toRadians(angle)));

            X = centerX + x;
            Y = centerY + y;

            this.color = Color.HSVToColor(hsv);

        }


        /**
         * Converts the percentage to an HSV value, e.g. 30 gives 0.7, and replaces only the value
         * of the current color, keeping its hue and saturation.
         */
        public void setBrightnessMarker(int brightness) {

            brightnessMarker = (1f - brightness / 100f);

            // Exact 0 and 1 become 0.01 and 0.99. At value 0 the color would be black, and a later
            // colorToHSV on it could not recover the hue or saturation.
            if (brightnessMarker == 0) {
                brightnessMarker = 0.01f;
            } else if (brightnessMarker == 1) {
                brightnessMarker = 0.99f;
            }

            float[] hsv = new float[3];
            Color.colorToHSV(color,hsv);
            hsv[2] = brightnessMarker;

            color = Color.HSVToColor(hsv);

        }


        /**
         * Fills the marker with its color and outlines it in a gray that contrasts with it; marker
         * 0 uses the thicker border paint so the anchor stands out.
         */
        public void drawMarker(Canvas canvas, float radiusMarker) {

            mPaintFillMarker.setColor(this.color);

            canvas.drawCircle(X, Y, radiusMarker, mPaintFillMarker);

            if (numberMarker == 0) {

                mPaintBorderMainMarker.setColor(getDrawColor());

                canvas.drawCircle(X, Y, radiusMarker, mPaintBorderMainMarker);

            } else {

                mPaintBorderMarker.setColor(getDrawColor());

                canvas.drawCircle(X, Y, radiusMarker, mPaintBorderMarker);
            }


        }

        /**
         * Draws a spoke from the wheel center to the marker in the same contrasting gray, thicker
         * for marker 0.
         */
        public void drawLine(Canvas canvas, float startX, float startY) {

            if (this.numberMarker == 0) {
                mPaintMainLine.setColor(getDrawColor());
                canvas.drawLine(startX, startY, X, Y, mPaintMainLine);
            } else {
                mPaintLine.setColor(getDrawColor());
                canvas.drawLine(startX, startY, X, Y, mPaintLine);
            }

        }

        /**
         * Returns a gray whose value is the inverse of the marker's. White has hue and saturation
         * 0, so replacing its value yields a gray; a marker of value 0.8 gets a gray of value 0.2.
         */
        private int getDrawColor() {

            float[] hsv = new float[3];
            Color.colorToHSV(this.color, hsv);

            float inverse_color = 1f - hsv[2];

            Color.colorToHSV(Color.WHITE, hsv);

            hsv[2] = inverse_color;

            return Color.HSVToColor(hsv);
        }

    }

    /**
     * Sends one color per marker, in list order, to the listener on every draw. The listener must
     * be set before the view first draws, since it is called without a check. Pure white is sent
     * as (255, 255, 254) instead.
     */
    private void sentResultColors() {

        int[] colors = new int[mMarkers.size()];

        for (int i = 0; i < colors.length; i++) {
            Marker marker = mMarkers.get(i);

            if (marker.color == Color.WHITE) {
                colors[i] = Color.rgb(255, 255, 254);
            } else {
                colors[i] = marker.color;
            }
        }

        mListenerColor.colors(colors);

    }

    /**
     * Stores the percentage for the overlay in onDraw and for markers built later, and re-values
     * the existing markers at once.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        for (Marker m : mMarkers) {
            m.setBrightnessMarker(brightness);
        }
        invalidate();
    }

    /**
     * Acts only in picker mode. The array is kept for the next rebuild. If markers already exist,
     * each entry recolors the marker at the same index, so the array must be non-empty and no
     * longer than the marker list, which holds one marker in this mode. Brightness is then taken
     * from the first color.
     */
    public void setColors(int[] colors) {
        if (mode == COLOR_PICKER) {
            iniColors = colors;

            if (mMarkers.size() > 0) {
                for (int i = 0; i < colors.length; i++) {
                    mMarkers.get(i).setColorMarker(colors[i], mRadiusCircle, mCenterX, mCenterY);
                }
                float[] hsv = new float[3];
                Color.colorToHSV(colors[0], hsv);
                brightness = Math.round((1 - hsv[2]) * 100);
            }

            Log.d(TAG, "setColors(int[] colors) length -> " + colors.length);

            invalidate();
        } else {
            Log.d(TAG, "Not available for COLOR_GENERATOR mode");
        }
    }

    /**
     * Stores the mode and, for the two known values, rebuilds the markers at once. Any other value
     * keeps the old markers, and onTouchEvent then ignores touches, since it handles only the two
     * known modes. Before layout the geometry is zero, so onSizeChanged rebuilds the markers
     * again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == COLOR_PICKER) {
            initMarkerColorPicker();
            Log.d(TAG, "setMode -> COLOR_PICKER");
        } else if (mode == COLOR_GENERATOR) {
            initMarkersGenerator(modeGenerator);
            Log.d(TAG, "setMode -> COLOR_GENERATOR");
        }
        invalidate();
    }

    /**
     * Does nothing unless the view is already in generator mode, so setMode(COLOR_GENERATOR) must
     * come first. The switch only logs; the value is then stored and the markers are rebuilt for
     * it.
     */
    public void setModeGenerator(int modeGenerator) {
        if (mode == COLOR_GENERATOR) {
            switch (modeGenerator) {

                case FREE:
                    Log.d(TAG, "modeGenerator -> FREE");
                    break;

                case SQUARE:
                    Log.d(TAG, "modeGenerator -> SQUARE");
                    break;

                case TRIAD:
                    Log.d(TAG, "modeGenerator -> TRIAD");
                    break;

                case COMPLIMENTARY:
                    Log.d(TAG, "modeGenerator -> COMPLIMENTARY");
                    break;

                case MONOCHROMATIC:
                    Log.d(TAG, "modeGenerator -> MONOCHROMATIC");
                    break;

                case ANALOGOUS:
                    Log.d(TAG, "modeGenerator -> ANALOGOUS");
                    break;
            }

            this.modeGenerator = modeGenerator;
            initMarkersGenerator(modeGenerator);
            invalidate();
        }
    }

    /**
     * Receives a new array on each draw, with one color per marker in marker order.
     */
    public interface ListenerColor {
        void colors(int[] colors);
    }

    public void setListenerColor(ListenerColor listenerColor) {
        this.mListenerColor = listenerColor;
    }
}
