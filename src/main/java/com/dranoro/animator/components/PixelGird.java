/*
 * Edits a rows-by-columns grid of ARGB colors (mColorList, indexed [row][column]) by touch and
 * paints it on a TextureView through a background Render thread. onTouchEvent maps each touch
 * through the current zoom and pan to a cell. It then dispatches on mode: freehand strokes,
 * previewed figures, bucket fill, pipette, symmetry-axis placement, and rectangular copy and
 * paste. A second finger placed before the gesture moves switches to pan and zoom, which the two
 * gesture listeners apply. Edits go through drawer(), which compares the grid with the
 * previousColorList snapshot, reports changes to ListenerPixelGird and queues a clone for Render;
 * Render draws queued grids under the same transform and waits when none are left. Grid counts
 * must be set (XML attributes or initSize()) before the view is measured, and startRenderThread()
 * must be called before the surface becomes available, because until mRender exists drawer() does
 * nothing.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.dranoro.animator.R;
import com.dranoro.animator.util.UtilTools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Acts as its own SurfaceTextureListener: the first picture is drawn on the UI thread when the
 * surface appears, and every later frame comes from the Render thread.
 */
public class PixelGird extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Values for typeDelimiter, set by drawPixelDelimiter(). In drawField, DELIMITER_CIRCLE draws
     * dots at the inner cell corners, DELIMITER_GRID draws cell lines with every eighth line bold,
     * and DELIMITER_NONE draws nothing.
     */
    public static final int DELIMITER_CIRCLE = 10001;
    public static final int DELIMITER_GRID = 10002;
    public static final int DELIMITER_NONE = 10003;

    /**
     * Figure kinds kept in figureMode by drawFigure(). The FIGURE touch branch chooses
     * drawRectangle, drawLine or drawCircle from this value and previews the figure from the down
     * cell to the current cell.
     */
    public static final int RECTANGLE_FILLED = 100;
    public static final int RECTANGLE_OUTLINE = 101;
    public static final int LINE = 102;
    public static final int CIRCLE_FILLED = 103;
    public static final int CIRCLE_OUTLINE = 104;


    /**
     * Bucket variants kept in fillMode by fillOutlineColorList(). outlineFill first floods the
     * whole region, then, for every variant except FULL_FILL, returns a pattern of the flooded
     * cells to their old color.
     */
    public static final int FULL_FILL = 300;
    public static final int PARTIAL_FILL = 301;
    public static final int OUTLINE_FILL = 302;
    public static final int CHECKERBOARD_FILL = 303;

    /**
     * Values for typeCheckers. With CHECKERS, the rectangle renderer draws a checker bitmap under
     * the grid and shows white cells as transparent, so the pattern shows through them.
     */
    public static final int CHECKERS = 32001;
    public static final int CHECKERS_NONE = 32002;
    //
    public static final int VIEW = 2;
    /**
     * Touch modes chosen by setMode(). onTouchEvent has a branch for every one except VIEW, so in
     * VIEW a touch reports downEvent and passes through the gesture detectors but changes no cell.
     */
    public static final int DRAWING = 1;
    public static final int PIPETTE = 0;
    public static final int BUCKET = 3;
    public static final int FIGURE = 4;
    public static final int ZOOM = 5;
    public static final int COPY = 6;
    public static final int INSERT = 7;
    public static final int SYMMETRY = 8;
    /**
     * Starts in freehand drawing. A change through setMode() takes effect on the next touch event
     * and resets none of the gesture state.
     */
    private int mode = DRAWING;
    //ось
    public static final int Y_OFF = 704;//none
    /**
     * Per-axis symmetry switches held in symmetryModeX and symmetryModeY. drawSymmetry mirrors
     * across the vertical axis when X_ON, across the horizontal axis when Y_ON, and writes all
     * three mirror images when both are on.
     */
    public static final int Y_ON = 703;//y
    public static final int X_OFF = 702;//none
    public static final int X_ON = 701;//x
    //
    public static final int DRAW_RECT = 20001;
    /**
     * Values for drawMode. DRAW_RECT renders each cell as a square through a scaled bitmap, and
     * DRAW_CIRCLE paints one circle per cell directly on the canvas.
     */
    public static final int DRAW_CIRCLE = 20002;
    //
    private int symmetryModeX = X_OFF;
    /**
     * Both axes start off. Their positions are kept in symmetryLineX and symmetryLineY even while
     * an axis is off.
     */
    private int symmetryModeY = Y_OFF;
    //
    private int typeDelimiter = DELIMITER_NONE;
    private int typeCheckers = CHECKERS_NONE;
    /**
     * Chosen by setDrawMode() and read by drawField on every frame.
     */
    private int drawMode = DRAW_RECT;
    //
    private int checkersColor_1 = Color.rgb(240, 250, 240);//основной цвет шашек
    /**
     * Both checker colors feed initCheckersColorList. Cells whose row and column have the same
     * parity take the first color, and the others take the second.
     */
    private int checkersColor_2 = Color.rgb(230, 240, 230);//второй цвет шашек
    /**
     * Colors the cached mCheckersBitmap was last built with. Starting at 0 makes the first
     * CHECKERS frame rebuild the bitmap, because the default checker colors differ from 0.
     */
    private int oldCheckersColor_1 = 0;
    private int oldCheckersColor_2 = 0;

    /**
     * mRectCell is allocated in init().
     */
    private Rect mRectCell; //прямоугольник отображающий один пиксель
    /**
     * Block of colors taken by the COPY gesture, trimmed by removeUnnecessaryBorders, or set
     * through setCopyColorList(). A null value makes INSERT stamp nothing and makes
     * rotateCopyImage() and mirrorCopyImage() return at once.
     */
    private int[][] mCopyColorList = null;//список цветов копируемой картинки
    /**
     * Built from checkersColorsList, which has twice as many rows and columns as the grid. After
     * scaling to the grid's pixel size, each grid cell therefore shows a 2x2 block of checker
     * squares.
     */
    private Bitmap mCheckersBitmap;//картинка шаши покрывающая все поле
    private static final String TAG = "PixelGird";

    /**
     * Number of square rings drawSpotBrush adds around a painted cell. At 0 only the cell itself
     * changes; at 2 the stroke is 5 x 5 cells wide.
     */
    private int mBrushSize;//размер кисти
    //DELIMITER
    private int mOldDelimiterCircleColor = -1;
    /**
     * Cached bitmap of the corner dots and the dot color it was drawn with. drawField rebuilds it
     * when it is null or when paintDelimiterPoint's color no longer matches the stored color.
     */
    private Bitmap mDelimiterCircleBitmap = null;
    /**
     * Filtering and anti-aliasing are off so that scaled cell bitmaps keep hard pixel edges
     * instead of blurring.
     */
    private Paint paintBitmap;
    //заливка
    private int colorBackground;
    //сетка 8*8
    private float[] mPointsLines;
    /**
     * Point arrays for canvas.drawLines, four floats per line. init() sizes them, and drawField
     * refills them on every grid-delimiter frame.
     */
    private float[] mPointsLinesBold;
    //zoom
    private float mScaleFactor = 1.f;//масштабирование
    /**
     * Upper bound for mScaleFactor, set by calculateMaxScale. The lower bound of 0.5 is fixed in
     * ScaleListener.
     */
    private float mMaxScale = 10.f;
    /*смещение по осям*/
    private float zoomPositionX;
    /**
     * zoomPositionX and zoomPositionY are the pivot of canvas.scale. onMeasure sets them to the
     * view center, and the touch-to-cell formulas use the same pivot to undo the scale.
     */
    private float zoomPositionY;//
    /**
     * mMoveX and mMoveY are the pan, in grid pixels, applied as translate(-mMoveX, -mMoveY) after
     * scaling. onMeasure starts them at the values that center the grid in the view.
     */
    private float mMoveX;
    private float mMoveY;//смещение
    /**
     * mOffsetX and mOffsetY hold the scroll added by ScrollListener since the last measure. They
     * are compared against ±mStopX and ±mStopY to stop further panning in the same direction.
     */
    private float mOffsetY;
    private float mOffsetX;//смещение
    //фигуры квадрат
    private List<Point> rectangleAllPoint = new ArrayList<>();

    /**
     * Row and column of the last cell a stroke reached. For figures, copy and insert they hold the
     * cell where the finger went down, which serves as the anchor corner.
     */
    private int lastTouchI;
    private int lastTouchJ;
    /**
     * Truncated x + y of the down position in view pixels. A move event with the same sum counts
     * as no movement, so a finger resting still does not start a stroke.
     */
    private int lastTouchSum;
    /**
     * previousTouchI and previousTouchJ hold the last cell a preview was drawn for. The preview is
     * redrawn only when the finger enters a different cell.
     */
    private int previousTouchI;//предыдущие координаты списка цветов
    private int previousTouchJ;//предыдущие координаты списка цветов
    //кисть цвет
    private int color;
    /**
     * Drives ScrollListener, which pans only while scrollInProgress is set or in ZOOM mode.
     */
    private GestureDetector mScrollDetector;

    //toch
    private ListenerTouch listenerTouch;
    //список цветов
    private int[][] previousColorList;//копия настоящего списка цветов
    /**
     * Size of one cell in view pixels before zooming, chosen in onMeasure so the whole grid fits
     * the view.
     */
    private int cellSize;
    /**
     * cellSizeHalf is the radius of the per-cell circles in DRAW_CIRCLE mode. widthGird and
     * heightGird are the grid's pixel size, used for every scaled bitmap and for the default axis
     * positions.
     */
    private int cellSizeHalf;
    private int heightGird;
    private int widthGird;
    private Paint paintCircle;
    private Paint paintRect;
    private Paint paintLine;
    private Paint paintLineBold;
    /**
     * sizeW and sizeH hold the measured view size. It is used for centering and for drawing the
     * symmetry axes well past the visible area.
     */
    private int sizeW;
    private int sizeH;
    private ScaleGestureDetector mScaleDetector;
    //detection zooming/scrolling in progress
    private boolean scrollInProgress;
    /**
     * scrollInProgress is set when a second finger lands before the gesture moved. While it holds,
     * onTouchEvent only redraws and reports scale and location, and it is cleared on
     * ACTION_POINTER_UP. zoomInProgress stays set until the final ACTION_UP, so the remaining
     * finger cannot paint after a pinch.
     */
    private boolean zoomInProgress;
    //оси
    private int symmetryLineX;
    /**
     * Axis positions in unzoomed grid pixels. calculateSymmetryLine snaps them to a cell edge or a
     * cell center, and onMeasure resets them to the grid center.
     */
    private int symmetryLineY;
    /**
     * Half the grid width and height. ScrollListener stops adding pan in one direction once the
     * accumulated offset passes this bound.
     */
    private float mStopX;
    private float mStopY;

    /**
     * Created once, in the first onMeasure, because the dash and gap lengths depend on cellSize.
     */
    private DashPathEffect pathDashEffectDottedSymmetry;
    private Paint paintDottedSymmetry;
    private Path pathSymmetry;
    private Paint paintDelimiterPoint;

    /**
     * Grid size in cells, read from XML attributes or set by initSize(). Every array and index
     * check depends on these two counts.
     */
    private int quantityColumns;
    private int quantityRows;
    /**
     * The live grid, mutated on the UI thread. The render thread only sees clones queued by
     * resumeRender, so drawing never reads this array while it is being edited.
     */
    private int[][] mColorList;

    /**
     * Null until startRenderThread() is called and the surface becomes available. While it is
     * null, drawer() returns without drawing, notifying the listener or updating the snapshot.
     */
    private Render mRender;
    /**
     * Set at the first real move of a gesture. It decides whether a second finger starts pan and
     * zoom or is treated as another move, and whether ACTION_UP commits a stroke or a single tap.
     */
    private boolean gestureMoved;
    /**
     * Request flag set by startRenderThread(). onSurfaceTextureAvailable consumes it to create and
     * start a new Render.
     */
    private boolean mStartRenderThread = false;
    private Paint paintSymmetry;
    /**
     * Reused by drawLineTo for every segment it hands to drawLine.
     */
    private Point firstPoint = new Point();
    private Point twoPoint = new Point();

    /**
     * Scratch lists filled by drawLine and drawCircle with the on-grid cells to paint. Each is
     * cleared at the end of its call.
     */
    private List<Point> lineAllPoint = new LinkedList<>();
    private List<Point> circleAllPoint = new LinkedList<>();

    /**
     * Cached bitmap of the grid, scaled to widthGird by heightGird. drawField reuses it only when
     * asked to because the pan or zoom changed.
     */
    private Bitmap mFieldBitmap = null;

    /**
     * Receives color picks, zoom and pan reports, grid changes, down events and copied blocks.
     * Every use except the two in rotateCopyImage and mirrorCopyImage checks it for null first.
     */
    private ListenerPixelGird listenerPixelGird;

    /**
     * Request codes for drawer(). DRAW queues a frame and SEND reports the grid to the listener.
     * The CHECK variants act only when mColorList differs from previousColorList: they copy it
     * into the snapshot, then draw, send or both as their names combine.
     */
    private static final int DRAW_SEND = 1001;
    private static final int DRAW = 1004;
    private static final int SEND = 1005;
    private static final int CHECK = 1006;
    private static final int CHECK_SEND = 1003;
    private static final int CHECK_DRAW = 1002;
    private static final int CHECK_DRAW_SEND = 1000;


    /**
     * Leaves both counts at 0 and does not run init(), so initSize() must be called before this
     * view is measured or touched.
     */
    public PixelGird(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mScrollDetector = new GestureDetector(context, new ScrollListener());
        setSurfaceTextureListener(this);
    }

    public PixelGird(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The counts default to 0.
        TypedArray tAttribute = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PixelGird, 0, 0);
        // The attributes are read before init() because init() sizes every array from the counts.
        try {
            quantityColumns = tAttribute.getInteger(R.styleable.PixelGird_grid_columns, 0);
            quantityRows = tAttribute.getInteger(R.styleable.PixelGird_grid_rows, 0);
            colorBackground = tAttribute.getColor(R.styleable.PixelGird_grid_background_color, Color.WHITE);
        } finally {
            // The TypedArray is recycled in the finally block so it is returned even if reading an
            // attribute throws.
            tAttribute.recycle();
        }
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mScrollDetector = new GestureDetector(context, new ScrollListener());
        // init() runs after the detectors are created but before the listener is attached, so the
        // paints exist before any surface callback can draw.
        init();

        setSurfaceTextureListener(this);
    }


    /**
     * Allows zooming up to a quarter of a cell per grid unit of the larger side. For example, a 64
     * x 32 grid gives 64 / 8 * 2 = 16, and a 20-cell side gives 5. The float cast comes before the
     * division, so the result is not rounded.
     */
    private void calculateMaxScale(int maximum) {
        mMaxScale = (float) maximum / 8 * 2;
    }

    /**
     * Builds the checker bitmap and draws the first picture straight onto the surface, using the
     * same scale and translate order as Render. It then starts a Render thread if one was
     * requested. It needs onMeasure to have run, because the bitmaps are scaled to widthGird by
     * heightGird.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Log.d(TAG, "onSurfaceTextureAvailable");
        // The checker list is turned into a one-pixel-per-square bitmap and scaled without
        // filtering, so each square stays a sharp block.
        mCheckersBitmap = UtilTools.frameToBitmap(checkersColorsList, 1);
        mCheckersBitmap = Bitmap.createScaledBitmap(mCheckersBitmap, widthGird, heightGird, false);
        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            {
                canvas.save();
                canvas.scale(mScaleFactor, mScaleFactor,
                        zoomPositionX, zoomPositionY);
                canvas.translate(-mMoveX, -mMoveY);
                canvas.drawColor(colorBackground);
                // A clone is passed because in CHECKERS mode drawField rewrites white cells to
                // transparent in the array it receives.
                drawField(canvas, UtilTools.cloneColorList(mColorList), false);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockCanvasAndPost(canvas);
        }
        // The flag is cleared once the thread starts, so a later surface recreation starts a new
        // thread only after another startRenderThread() call. startRender() queues the current
        // grid before start(), so the first loop has a frame to draw.
        if (mStartRenderThread) {
            mRender = null;
            mRender = new Render();
            mRender.startRender();
            mRender.start();
            mStartRenderThread = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Runs on the UI thread when the surface goes away. The existing comment explains the wait;
     * the thread is polled once per millisecond.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Blocks the UI thread until the render thread is parked in wait() or has ended, so no
        // frame is being drawn while the surface goes away. Returning true lets the TextureView
        // release the SurfaceTexture.
        Log.d(TAG, "onSurfaceTextureDestroyed");
        //если рендер запушчен
        if (mRender != null) {
            while (mRender.isAlive() && mRender.getState() != Thread.State.WAITING) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Only records the request. The thread itself is created in onSurfaceTextureAvailable, so this
     * must be called before the surface appears to take effect.
     */
    public void startRenderThread() {
        mStartRenderThread = true;
    }

    /**
     * stopRender queues one more frame, wakes the thread and clears running, so the loop exits
     * after the pass it is on. Nothing happens if no thread was created.
     */
    public void stopRenderThread() {
        if (mRender != null) {
            mRender.stopRender();
        }
    }

    /**
     * Picks cellSize so the whole grid fits. A wide grid is first sized by width and shrunk if it
     * would be too tall, and a tall grid the other way round. For example, a 400 x 300 view with
     * 32 columns and 16 rows gives cellSize 12 and a 384 x 192 grid. mMoveX = (384 - 400) / 2 = -8
     * and mMoveY = -54, so translate(8, 54) centers the grid. Measuring also resets the axes, the
     * zoom pivot and the scroll bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        sizeW = MeasureSpec.getSize(widthMeasureSpec);
        sizeH = MeasureSpec.getSize(heightMeasureSpec);
        if (quantityColumns > quantityRows) {
            cellSize = sizeW / quantityColumns;
            if ((cellSize * quantityRows) > sizeH) {
                cellSize = sizeH / quantityRows;
            }
            Log.d(TAG, "quantityColumnsPL > quantityRowsPL");
        } else if (quantityColumns < quantityRows) {
            cellSize = sizeH / quantityRows;
            if ((cellSize * quantityColumns) > sizeW) {
                cellSize = sizeW / quantityColumns;
            }
            Log.d(TAG, "quantityColumnsPL < quantityRowsPL");
        } else {
            // Square grids use the shorter side, so the grid fits both ways.
            cellSize = Math.min(sizeW, sizeH) / quantityColumns;
            Log.d(TAG, "quantityColumnsPL == quantityRowsPL");
        }
        if (pathDashEffectDottedSymmetry == null) {
            // For example, cellSize 12 gives dash and gap lengths of 6 and 6, so the dotted axis
            // alternates every half cell.
            pathDashEffectDottedSymmetry = new DashPathEffect(new float[]{cellSize - cellSize / 2f, cellSize / 2f}, 0);
            paintDottedSymmetry.setPathEffect(pathDashEffectDottedSymmetry);
        }
        cellSizeHalf = (cellSize / 2);
        widthGird = quantityColumns * cellSize;
        heightGird = quantityRows * cellSize;
        // Every measure puts both symmetry axes back on the grid center.
        symmetryLineX = widthGird / 2;
        symmetryLineY = heightGird / 2;
        //scale
        zoomPositionX = sizeW / 2f;
        zoomPositionY = sizeH / 2f;
        //move
        mMoveX = (widthGird - sizeW) / 2f;
        mMoveY = (heightGird - sizeH) / 2f;

        mStopX = widthGird / 2f;
        mStopY = heightGird / 2f;
        // The scroll offsets restart at zero, matching the re-centered pan, so the ±mStopX bound
        // is measured from the centered position.
        mOffsetX = 0;
        mOffsetY = 0;

        // This draws nothing before the render thread exists.
        drawer(DRAW);
        // Asks for exactly the grid's pixel size, clipped by the parent's constraints through
        // resolveSize.
        setMeasuredDimension(resolveSize(widthGird, widthMeasureSpec),
                resolveSize(heightGird, heightMeasureSpec));
    }

    /**
     * Allocates every per-grid array and paint from the current counts, which replaces any colors
     * set earlier through the setters. The live grid starts white and the snapshot black, so the
     * first CHECK request finds a difference and copies the grid into the snapshot.
     */
    private void init() {
        mColorList = new int[quantityRows][quantityColumns];
        initArrayColor(mColorList, Color.WHITE);
        previousColorList = new int[quantityRows][quantityColumns];
        initArrayColor(previousColorList, Color.BLACK);
        // The checker list is twice the grid in each direction, which gives each cell a 2x2
        // checker block.
        checkersColorsList = new int[quantityRows * 2][quantityColumns * 2];
        initCheckersColorList();

        // The zoom limit is based on the larger side.
        calculateMaxScale(Math.max(quantityRows, quantityColumns));
        //
        color = Color.BLACK;
        //DRAW_CIRCLE
        paintCircle = new Paint();
        paintCircle.setColor(color);
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setAntiAlias(false);
        //FILL
        paintRect = new Paint();
        paintRect.setColor(color);
        paintRect.setStyle(Paint.Style.FILL);
        paintRect.setAntiAlias(false);
        //DELIMITER_GRID

        paintLine = new Paint();
        paintLine.setColor(Color.LTGRAY);
        paintLine.setAntiAlias(false);
        //DELIMITER_GRID BOLD
        paintLineBold = new Paint();
        paintLineBold.setColor(Color.BLACK);
        paintLineBold.setAntiAlias(false);

        //symmetry axis
        paintSymmetry = new Paint();
        paintSymmetry.setStyle(Paint.Style.STROKE);
        paintSymmetry.setColor(Color.LTGRAY);
        paintSymmetry.setAntiAlias(false);

        paintDottedSymmetry = new Paint();
        paintDottedSymmetry.setStyle(Paint.Style.STROKE);
        paintDottedSymmetry.setAntiAlias(false);
        paintDottedSymmetry.setColor(Color.DKGRAY);

        pathSymmetry = new Path();
        paintDelimiterPoint = new Paint();
        paintDelimiterPoint.setColor(Color.BLACK);
        paintDelimiterPoint.setAntiAlias(false);


        paintBitmap = new Paint();
        paintBitmap.setAntiAlias(false);
        paintBitmap.setFilterBitmap(false);

        mRectCell = new Rect();
        // Each line takes four floats. There are columns + 1 vertical and rows + 1 horizontal
        // lines, and every eighth one of each is bold. For a 32 x 32 grid that is 66 lines, 10 of
        // them bold: 40 bold floats and 224 normal ones.
        int lenghtArraybold = quantityColumns / 8 + quantityRows / 8 + 2;
        // Line arrays are sized here; the existing comment traces the 32 x 32 case. For a
        // 30-column side the bold lines are at 0, 8, 16 and 24, which is 30 / 8 + 1 = 4, so this
        // count matches what drawField writes for any size.
        lenghtArraybold *= 4;
        int lenghtArrayNormal = quantityColumns + quantityRows + 2;
        lenghtArrayNormal *= 4;
        mPointsLines = new float[(lenghtArrayNormal - lenghtArraybold)];

        mPointsLinesBold = new float[lenghtArraybold];
        //
        mBrushSize = 0;//Вес
        //
        Log.d(TAG, "init()");
    }

    /**
     * Filled by initCheckersColorList and read by both checker-bitmap builders. It is declared
     * here, after init(), but allocated inside init().
     */
    private int[][] checkersColorsList;


    /**
     * Every event first feeds both gesture detectors, so zoom and pan are updated before the cell
     * under the finger is computed. A pan or zoom in progress takes over all events. Otherwise the
     * current mode's branch handles DOWN, POINTER_DOWN, MOVE and UP. The method returns true in
     * every case, so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears about each first-finger touch, whatever the mode.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (listenerPixelGird != null) {
                listenerPixelGird.downEvent();
            }
        }

        mScrollDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        //расчет координат
        int i = (int) ((event.getY() + mMoveY * mScaleFactor +
                (zoomPositionY * mScaleFactor - zoomPositionY)) / cellSize / mScaleFactor);
        // Undoes the canvas transform: the grid pixel is (x + mMoveX * s + pivot * (s - 1)) / s,
        // which is then divided by cellSize. For example, with s = 1, mMoveX = -8 and cellSize 12,
        // a touch at x = 20 gives (20 - 8) / 12 = column 1. The int cast truncates toward zero, so
        // a touch up to one cell left of or above the grid still maps to index 0.
        int j = (int) ((event.getX() + mMoveX * mScaleFactor +
                (zoomPositionX * mScaleFactor - zoomPositionX)) / cellSize / mScaleFactor);
        // During a pan or zoom nothing is painted: the view is redrawn and reported with changed =
        // true, and a final report with changed = false is sent when a finger lifts.
        if (scrollInProgress) {
            if (listenerPixelGird != null) {
                listenerPixelGird.changedScaleAndLocation(mScaleFactor, mMoveX, mMoveY, true);
            }
            drawer(DRAW);
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                scrollInProgress = false;
                if (listenerPixelGird != null) {
                    listenerPixelGird.changedScaleAndLocation(mScaleFactor, mMoveX, mMoveY, false);
                }
            }
            return true;
        }
        switch (mode) {
            // In ZOOM mode, one-finger drags and pinches both move the view, because the detectors
            // act whenever mode is ZOOM.
            case ZOOM:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (listenerPixelGird != null) {
                            listenerPixelGird.changedScaleAndLocation(mScaleFactor, mMoveX, mMoveY, false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        drawer(DRAW);
                        if (listenerPixelGird != null) {
                            listenerPixelGird.changedScaleAndLocation(mScaleFactor, mMoveX, mMoveY, true);
                        }
                        break;
                }
                break;
            // Picks the color of the cell under the lifted finger. Off the grid the brush color
            // stays as it was, but it is still reported through selectedColor.
            case PIPETTE:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        zoomInProgress = true;
                        scrollInProgress = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Swallows the UP that ends a pinch, so lifting the last finger does not
                        // pick a color.
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (checkCoordinates(i, j)) {
                            color = mColorList[i][j];
                        }
                        if (listenerPixelGird != null) {
                            listenerPixelGird.selectedColor(color);
                        }
                        break;
                }
                break;
            // Fills on finger lift. outlineFill takes a Point of (column, row), which is why j and
            // i are swapped here.
            case BUCKET:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        zoomInProgress = true;
                        scrollInProgress = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (checkCoordinates(i, j)) {
                            int oldColor = mColorList[i][j];
                            if (outlineFill(
                                    new Point(j, i),
                                    oldColor, color)) {
                                // The grid is redrawn and reported only if a fill happened.
                                // outlineFill returns false when the tapped cell already has the
                                // brush color.
                                drawer(DRAW_SEND);
                            }
                        }
                        break;
                }
                break;
            // A drag paints line segments between successive cells; a tap without movement paints
            // the single down cell.
            case DRAWING:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchI = i;
                        lastTouchJ = j;
                        lastTouchSum = (int) (event.getY() + event.getX());
                        // gestureMoved turns true at the first real move. Until then a second finger
                        // starts a pan/zoom; after it, a second finger is handled as another move.
                        // On ACTION_UP it separates a stroke from a single tap.
                        gestureMoved = false;
                        // Breaking here keeps a plain DOWN from painting anything; painting starts
                        // at the first move or at UP.
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!gestureMoved) {
                            zoomInProgress = true;
                            scrollInProgress = true;
                        }
                        // once drawing has started a second pointer is handled like a move
                    case MotionEvent.ACTION_MOVE:
                        if (zoomInProgress) {
                            break;
                        }
                        // If x + y has not changed since DOWN, the event is treated as no
                        // movement. Without this, small jitter would mark the gesture as moved and
                        // block the single-tap path.
                        int sum = (int) (event.getY() + event.getX());
                        if (lastTouchSum == sum) {
                            break;
                        }
                        gestureMoved = true;

                        // The touch listener gets the current cell while it is on the grid, and
                        // onTouchEnd as soon as the finger leaves it.
                        if (listenerTouch != null && checkCoordinates(i, j)) {
                            listenerTouch.onTouchCoordinats(i, j);
                        } else {
                            if (listenerTouch != null) {
                                listenerTouch.onTouchEnd();
                            }
                        }
                        // Samples batched between events are joined by segments in order, so fast
                        // strokes do not leave gaps between cells.
                        if (event.getHistorySize() > 0) {
                            int historySize = event.getHistorySize();
                            for (int c = 0; c < historySize; c++) {
                                float y = event.getHistoricalY(c);
                                float x = event.getHistoricalX(c);
                                int hi = (int) ((y + mMoveY * mScaleFactor + (zoomPositionY * mScaleFactor - zoomPositionY)) / cellSize / mScaleFactor);
                                int hj = (int) ((x + mMoveX * mScaleFactor + (zoomPositionX * mScaleFactor - zoomPositionX)) / cellSize / mScaleFactor);
                                drawLineTo(hi, hj, lastTouchI, lastTouchJ);
                                lastTouchI = hi;
                                lastTouchJ = hj;
                            }
                        }
                        drawLineTo(i, j, lastTouchI, lastTouchJ);
                        lastTouchI = i;
                        lastTouchJ = j;
                        // CHECK_DRAW moves the snapshot forward and queues a frame only when the
                        // grid changed. The listener is not told until the stroke ends.
                        drawer(CHECK_DRAW);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (listenerTouch != null) {
                            listenerTouch.onTouchEnd();
                        }
                        // A stroke is already in both the grid and the snapshot, so DRAW_SEND only
                        // reports and redraws. A tap paints the down cell, its brush ring and its
                        // mirrors, then commits through CHECK_DRAW_SEND.
                        if (gestureMoved) {
                            drawer(DRAW_SEND);
                        } else {
                            if (checkCoordinates(lastTouchI, lastTouchJ)) {
                                mColorList[lastTouchI][lastTouchJ] = color;
                                drawSpotBrush(lastTouchI, lastTouchJ);
                                drawSymmetry(lastTouchI, lastTouchJ, true, color);
                                drawer(CHECK_DRAW_SEND);
                            }
                        }
                        break;
                }
                break;
            case FIGURE:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchI = i;
                        lastTouchJ = j;
                        lastTouchSum = (int) (event.getY() + event.getX());
                        gestureMoved = false;
                        // No cell is previewed yet, so the first moved cell always draws.
                        previousTouchI = Integer.MIN_VALUE;
                        // CHECK makes the snapshot equal the grid before the preview starts. Every
                        // preview is drawn over a copy of that state, so only the latest figure
                        // stays visible.
                        drawer(CHECK);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!gestureMoved) {
                            zoomInProgress = true;
                            scrollInProgress = true;
                        }
                        // once drawing has started a second pointer is handled like a move
                    case MotionEvent.ACTION_MOVE:
                        if (zoomInProgress) {
                            break;
                        }
                        int sum = (int) (event.getY() + event.getX());
                        if (lastTouchSum == sum) {
                            break;
                        }
                        gestureMoved = true;
                        if (listenerTouch != null && checkCoordinates(i, j)) {
                            listenerTouch.onTouchCoordinats(i, j);
                        } else {
                            if (listenerTouch != null) {
                                listenerTouch.onTouchEnd();
                            }
                        }
                        // Each time the finger enters a new cell, the grid is restored row by row
                        // from the snapshot and the figure is drawn again from the anchor to this
                        // cell. DRAW is used instead of a CHECK variant so the snapshot keeps the
                        // state from before the figure.
                        if (previousTouchI != i || previousTouchJ != j) {
                            for (int x = 0; x < previousColorList.length; x++) {
                                mColorList[x] = previousColorList[x].clone();
                            }
                            switch (figureMode) {
                                case RECTANGLE_OUTLINE:
                                    drawRectangle(new Point(lastTouchI, lastTouchJ), new Point(i, j), RECTANGLE_OUTLINE, mCalculateRectangle);
                                    break;
                                case RECTANGLE_FILLED:
                                    drawRectangle(new Point(lastTouchI, lastTouchJ), new Point(i, j), RECTANGLE_FILLED, mCalculateRectangle);
                                    break;
                                case LINE:
                                    drawLine(new Point(lastTouchI, lastTouchJ), new Point(i, j));
                                    break;
                                case CIRCLE_FILLED:
                                    drawCircle(new Point(lastTouchI, lastTouchJ), new Point(i, j), CIRCLE_FILLED);
                                    break;
                                case CIRCLE_OUTLINE:
                                    drawCircle(new Point(lastTouchI, lastTouchJ), new Point(i, j), CIRCLE_OUTLINE);
                                    break;
                            }
                            drawer(DRAW);
                        }
                        // Recorded on every move so the next event can tell whether the finger
                        // changed cells.
                        previousTouchI = i;
                        previousTouchJ = j;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (listenerTouch != null) {
                            listenerTouch.onTouchEnd();
                        }
                        if (gestureMoved) {
                            // The last preview is still in mColorList. CHECK_SEND commits it to
                            // the snapshot and reports it; its frame was already queued during the
                            // move.
                            drawer(CHECK_SEND);
                        } else {
                            // A tap in figure mode paints a single brush dot like DRAWING does.
                            if (checkCoordinates(lastTouchI, lastTouchJ)) {
                                mColorList[lastTouchI][lastTouchJ] = color;
                                drawSpotBrush(lastTouchI, lastTouchJ);
                                drawSymmetry(lastTouchI, lastTouchJ, true, color);
                                drawer(CHECK_DRAW_SEND);
                            }
                        }
                        break;
                }
                break;
            // Drags the enabled axes to the finger. Moves and the final lift both snap the axes
            // and redraw, and axis positions are not reported to the listener.
            case SYMMETRY:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchSum = (int) (event.getY() + event.getX());
                        gestureMoved = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!gestureMoved) {
                            zoomInProgress = true;
                            scrollInProgress = true;
                        }
                        // once the gesture has started a second pointer is handled like a move
                    case MotionEvent.ACTION_MOVE:
                        if (zoomInProgress) {
                            break;
                        }
                        int sum = (int) (event.getY() + event.getX());
                        if (lastTouchSum == sum) {
                            break;
                        }
                        gestureMoved = true;


                        if (listenerTouch != null && checkCoordinates(i, j)) {
                            listenerTouch.onTouchCoordinats(i, j);
                        } else {
                            if (listenerTouch != null) {
                                listenerTouch.onTouchEnd();
                            }
                        }

                        // The arguments are passed as column then row, matching
                        // calculateSymmetryLine's parameter order.
                        calculateSymmetryLine(symmetryModeX, symmetryModeY, j, i, event);
                        drawer(DRAW);

                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (listenerTouch != null) {
                            listenerTouch.onTouchEnd();
                        }
                        calculateSymmetryLine(symmetryModeX, symmetryModeY, j, i, event);
                        drawer(DRAW);
                        break;
                }
                break;
            case COPY:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchI = i;
                        lastTouchJ = j;
                        lastTouchSum = (int) (event.getY() + event.getX());
                        gestureMoved = false;
                        // CHECK syncs the snapshot with the grid, which the selection preview
                        // restores from after every frame.
                        drawer(CHECK);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!gestureMoved) {
                            zoomInProgress = true;
                            scrollInProgress = true;
                        }
                        // once the selection has started a second pointer is handled like a move
                    case MotionEvent.ACTION_MOVE:
                        if (zoomInProgress) {
                            break;
                        }
                        int sum = (int) (event.getY() + event.getX());
                        if (lastTouchSum == sum) {
                            break;
                        }
                        gestureMoved = true;

                        if (listenerTouch != null && checkCoordinates(i, j)) {
                            listenerTouch.onTouchCoordinats(i, j);
                        } else {
                            if (listenerTouch != null) {
                                listenerTouch.onTouchEnd();
                            }
                        }
                        // The dashed selection border is written into the grid and queued as a
                        // frame, and then the grid is restored from the snapshot. The order
                        // matters: resumeRender clones the grid when called, so the frame shows
                        // the border while the border never stays in the grid.
                        if (previousTouchI != i || previousTouchJ != j) {
                            drawRectangleForSelection(new Point(lastTouchI, lastTouchJ), new Point(i, j), mCalculateRectangleForSelection);
                            drawer(DRAW);
                            for (int x = 0; x < previousColorList.length; x++) {
                                mColorList[x] = previousColorList[x].clone();
                            }
                        }
                        previousTouchI = i;
                        previousTouchJ = j;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (listenerTouch != null) {
                            listenerTouch.onTouchEnd();
                        }
                        if (gestureMoved) {
                            // After the last preview, rectangleAllPoint holds the selection's
                            // interior cells, border excluded, in row-major order. Copying needs
                            // at least two of them, and at least one must be non-white.
                            if (rectangleAllPoint.size() > 1) {
                                if (checkListPoint(rectangleAllPoint)) {
                                    // Takes the bounding box of the interior cells to size the
                                    // copied block.
                                    int maxi = -1;
                                    int maxj = -1;
                                    int mini = Integer.MAX_VALUE;
                                    int minj = Integer.MAX_VALUE;
                                    for (Point point : rectangleAllPoint) {
                                        if (point.x < mini) {
                                            mini = point.x;
                                        }
                                        if (point.x > maxi) {
                                            maxi = point.x;
                                        }
                                        if (point.y < minj) {
                                            minj = point.y;
                                        }
                                        if (point.y > maxj) {
                                            maxj = point.y;
                                        }
                                    }
                                    // Cells are read back in the same row-major order in which the
                                    // selection calculator stored them. For example, corners (2,
                                    // 3) and (6, 8) give interior rows 3..5 and columns 4..7, a 3
                                    // x 4 block.
                                    mCopyColorList = new int[maxi + 1 - mini][maxj + 1 - minj];
                                    int pointIndex = 0;
                                    for (int x = 0; x < mCopyColorList.length; x++) {
                                        for (int y = 0; y < mCopyColorList[x].length; y++) {
                                            int sourceI = rectangleAllPoint.get(pointIndex).x;
                                            int sourceJ = rectangleAllPoint.get(pointIndex).y;
                                            mCopyColorList[x][y] = mColorList[sourceI][sourceJ];
                                            pointIndex++;
                                        }
                                    }
                                    rectangleAllPoint.clear();
                                    // This call replaces mCopyColorList with the trimmed block, or
                                    // with null when too little is left, so the null check below
                                    // sees the trimmed result.
                                    removeUnnecessaryBorders(mCopyColorList);
                                    if (listenerPixelGird != null) {
                                        if (mCopyColorList != null) {
                                            listenerPixelGird.copyEvent(mCopyColorList);
                                        }
                                    }
                                }
                            }
                            // Redraws the grid, which is already restored, so the last frame with
                            // the border is replaced.
                            drawer(DRAW);
                        }
                        break;
                }
                break;
            // Previews the copied block under the finger while dragging and stamps it at the lift
            // position.
            case INSERT:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchI = i;
                        lastTouchJ = j;
                        lastTouchSum = (int) (event.getY() + event.getX());
                        gestureMoved = false;
                        drawer(CHECK);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!gestureMoved) {
                            zoomInProgress = true;
                            scrollInProgress = true;
                        }
                        // once the insertion has started a second pointer is handled like a move
                    case MotionEvent.ACTION_MOVE:
                        if (zoomInProgress) {
                            break;
                        }
                        int sum = (int) (event.getY() + event.getX());
                        if (lastTouchSum == sum) {
                            break;
                        }
                        gestureMoved = true;

                        // Each new cell restores the grid from the snapshot and stamps the block
                        // so that it ends one row above and one column left of the finger.
                        if (previousTouchI != i || previousTouchJ != j) {
                            for (int x = 0; x < previousColorList.length; x++) {
                                mColorList[x] = previousColorList[x].clone();
                            }
                            if (mCopyColorList != null) {
                                drawCopyColorList(mCopyColorList, i, j);
                                drawer(DRAW);
                            }
                        }
                        previousTouchI = i;
                        previousTouchJ = j;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoomInProgress) {
                            zoomInProgress = false;
                            break;
                        }
                        if (gestureMoved) {
                            // The last preview is still in the grid. CHECK_SEND commits it to the
                            // snapshot and reports it.
                            drawer(CHECK_SEND);
                        } else {
                            // A tap stamps the block once at the lifted cell and commits it with
                            // CHECK_DRAW_SEND.
                            if (checkCoordinates(lastTouchI, lastTouchJ)) {
                                if (mCopyColorList != null) {
                                    drawCopyColorList(mCopyColorList, i, j);
                                    drawer(CHECK_DRAW_SEND);
                                }
                            }
                        }
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Mirrors a cell across the enabled axes and writes color into the mirror cells, adding brush
     * rings when spotBrush is true. a and b are the axis cell indexes. If an axis lies on a cell
     * edge, index j maps to 2a - 1 - j; if it lies on a cell center, j maps to 2a - j. For
     * example, with cellSize 12 an axis at 96 (a = 8, edge) sends column 7 to 8 and 5 to 10, and
     * an axis at 102 (center of cell 8) sends 6 to 10 and 8 to itself.
     */
    private void drawSymmetry(int i, int j, boolean spotBrush, int color) {
        int a = (symmetryLineX / cellSize);
        int b = (symmetryLineY / cellSize);
        int mirroredJ = (symmetryLineX % cellSize != 0) ? (a - (j - a)) : (a - (j - a + 1));
        int mirroredI = (symmetryLineY % cellSize != 0) ? (b - (i - b)) : (b - (i - b + 1));

        // With both axes on, three images are written: horizontal, vertical and both. Mirror cells
        // that fall off the grid are skipped.
        if (symmetryModeX == X_ON && symmetryModeY == Y_OFF) {
            if (checkCoordinates(i, mirroredJ)) {
                mColorList[i][mirroredJ] = color;
                if (spotBrush) {
                    drawSpotBrush(i, mirroredJ);
                }
            }
        } else if (symmetryModeX == X_OFF && symmetryModeY == Y_ON) {
            if (checkCoordinates(mirroredI, j)) {
                mColorList[mirroredI][j] = color;
                if (spotBrush) {
                    drawSpotBrush(mirroredI, j);
                }
            }
        } else if (symmetryModeX == X_ON && symmetryModeY == Y_ON) {
            if (checkCoordinates(mirroredI, mirroredJ)) {
                mColorList[mirroredI][mirroredJ] = color;
                if (spotBrush) {
                    drawSpotBrush(mirroredI, mirroredJ);
                }
            }
            if (checkCoordinates(i, mirroredJ)) {
                mColorList[i][mirroredJ] = color;
                if (spotBrush) {
                    drawSpotBrush(i, mirroredJ);
                }
            }
            if (checkCoordinates(mirroredI, j)) {
                mColorList[mirroredI][j] = color;
                if (spotBrush) {
                    drawSpotBrush(mirroredI, j);
                }
            }
        }
    }

    /**
     * The single entry point from edits to the listener and the render thread; the request codes
     * decide what happens. A CHECK request followed by a later edit compares against the state
     * copied at the last CHECK, not against the last drawn frame.
     */
    private void drawer(int request) {
        // Before the render thread exists, every request is dropped, including SEND and CHECK, so
        // neither the listener nor the snapshot is updated.
        if (mRender == null) {
            Log.d(TAG, "drawer mRender is not ready");
            return;
        }
        switch (request) {
            case DRAW_SEND:
                if (listenerPixelGird != null) {
                    listenerPixelGird.changedArrayGrid(mColorList);
                }
                mRender.resumeRender(mColorList);
                break;
            case DRAW:
                mRender.resumeRender(mColorList);
                break;
            case CHECK_DRAW_SEND:
                // deepEquals compares every cell. The rows are cloned into the snapshot so that
                // later edits to the live rows cannot change it.
                if (!Arrays.deepEquals(mColorList, previousColorList)) {
                    for (int x = 0; x < mColorList.length; x++) {
                        previousColorList[x] = mColorList[x].clone();
                    }
                    if (listenerPixelGird != null) {
                        listenerPixelGird.changedArrayGrid(mColorList);
                    }
                    mRender.resumeRender(mColorList);
                }
                break;
            case CHECK_DRAW:
                if (!Arrays.deepEquals(mColorList, previousColorList)) {
                    for (int x = 0; x < mColorList.length; x++) {
                        previousColorList[x] = mColorList[x].clone();
                    }
                    mRender.resumeRender(mColorList);
                }
                break;
            case SEND:
                if (listenerPixelGird != null) {
                    listenerPixelGird.changedArrayGrid(mColorList);
                }
                break;
            case CHECK_SEND:
                if (!Arrays.deepEquals(mColorList, previousColorList)) {
                    for (int x = 0; x < mColorList.length; x++) {
                        previousColorList[x] = mColorList[x].clone();
                    }
                    if (listenerPixelGird != null) {
                        listenerPixelGird.changedArrayGrid(mColorList);
                    }
                }
                break;
            case CHECK:
                if (!Arrays.deepEquals(mColorList, previousColorList)) {
                    for (int x = 0; x < mColorList.length; x++) {
                        previousColorList[x] = mColorList[x].clone();
                    }
                }
                break;
        }
    }

    /**
     * True only for a cell inside rows 0..quantityRows-1 and columns 0..quantityColumns-1. Every
     * write into the grid in this file goes through this check or through explicit bounds.
     */
    private boolean checkCoordinates(int i, int j) {
        return (i >= 0 && j >= 0) && (i < quantityRows && j < quantityColumns);
    }

    /**
     * Draws a line from the current cell back to the last one using the shared point objects.
     * drawLine includes both ends, so consecutive segments overlap by one cell.
     */
    private void drawLineTo(int i, int j, int lastI, int lastJ) {
        firstPoint.set(i, j);
        twoPoint.set(lastI, lastJ);
        drawLine(firstPoint, twoPoint);
    }

    /**
     * Paints the square rings at distances 1..mBrushSize around row i, column j, but not the
     * center, which callers paint themselves. Each ring paints its full top and bottom rows, then
     * its side columns without the corners. For example, brush size 1 around (5, 5) paints (4,
     * 4..6), (6, 4..6), (5, 4) and (5, 6), which makes a 3 x 3 block with the center.
     */
    private void drawSpotBrush(int i, int j) {
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point p4 = new Point();
        int x;
        int y;
        for (int num = 1; num <= mBrushSize; num++) {//Вес
            // corners of the square ring at distance num around (i, j)
            p1.x = i - num;
            // In each point, x is the row and y the column: p1 is top-left, p2 top-right, p3
            // bottom-right and p4 bottom-left.
            p1.y = j - num;
            p2.x = p1.x;
            p2.y = j + num;
            p3.x = i + num;
            p3.y = j + num;
            p4.x = i + num;
            p4.y = j - num;
            for (y = p1.y; y <= p2.y; y++) {
                if (checkCoordinates(p1.x, y)) {
                    mColorList[p1.x][y] = color;
                }
            }
            for (y = p4.y; y <= p3.y; y++) {
                if (checkCoordinates(p4.x, y)) {
                    mColorList[p4.x][y] = color;
                }
            }
            for (x = p1.x + 1; x < p4.x; x++) {
                if (checkCoordinates(x, p1.y)) {
                    mColorList[x][p1.y] = color;
                }
            }
            for (x = p2.x + 1; x < p3.x; x++) {
                if (checkCoordinates(x, p2.y)) {
                    mColorList[x][p2.y] = color;
                }
            }
        }
    }

    /**
     * Moves each enabled axis to the finger. The touch is converted to an unzoomed grid pixel and
     * snapped to the cell's left or top edge if it is in the first half of the cell, or to the
     * cell center otherwise. For example, with cellSize 12, pixel 101 (101 % 12 = 5 < 6) snaps to
     * 96, and pixel 103 snaps to 96 + 6 = 102. A finger off the grid clamps the axis to 0 or to
     * the full grid size.
     */
    private void calculateSymmetryLine(int modeX, int modeY, int j, int i, MotionEvent event) {
        if (modeX == X_ON) {
            if (j >= 0 && j < quantityColumns) {
                symmetryLineX = (int) ((event.getX() + mMoveX *
                        mScaleFactor + (zoomPositionX * mScaleFactor - zoomPositionX)) / mScaleFactor);
                if (symmetryLineX % cellSize < cellSize / 2) {
                    symmetryLineX = (j * cellSize);
                } else {
                    symmetryLineX = (j * cellSize) + (int) Math.floor(cellSize / 2f);

                }
            } else {
                if (j < 0) {
                    symmetryLineX = 0;
                } else {
                    if (j >= quantityColumns) {
                        symmetryLineX = (cellSize * quantityColumns);
                    }
                }
            }
        }
        if (modeY == Y_ON) {
            if (i >= 0 && i < quantityRows) {
                symmetryLineY = (int) ((event.getY() + mMoveY *
                        mScaleFactor + (zoomPositionY * mScaleFactor - zoomPositionY)) / mScaleFactor);
                if (symmetryLineY % cellSize < cellSize / 2) {
                    symmetryLineY = (i * cellSize);
                } else {
                    symmetryLineY = (i * cellSize) + (int) Math.floor(cellSize / 2f);

                }
            } else {
                if (i < 0) {
                    symmetryLineY = (0);
                } else {
                    if (i >= quantityRows) {
                        symmetryLineY = (cellSize * quantityRows);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any listed cell is not white; an empty list gives false. COPY uses this to
     * skip a selection that holds only white.
     */
    private boolean checkListPoint(List<Point> pointList) {
        for (Point point :
                pointList) {
            if (mColorList[point.x][point.y] != Color.WHITE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pasted block ends one row above and one column left of the touched cell. Example: a 3 x
     * 4 block at (10, 10) covers rows 7..9 and columns 6..9. Cells equal to Color.WHITE are
     * skipped, so white acts as transparent. Off-grid cells are dropped.
     */
    private void drawCopyColorList(int[][] copyColorList, int i, int j) {

        // The start offsets place the block's last row at i - 1 and its last column at j - 1.
        int targetI = i - copyColorList.length;
        for (int x = 0; x < copyColorList.length; x++) {
            int targetJ = j - copyColorList[0].length;
            for (int y = 0; y < copyColorList[x].length; y++) {
                if (checkCoordinates(targetI, targetJ)) {
                    if (copyColorList[x][y] != Color.WHITE) {
                        mColorList[targetI][targetJ] = copyColorList[x][y];
                        drawSymmetry(targetI, targetJ, false, copyColorList[x][y]);
                    }
                }
                targetJ++;
            }
            targetI++;
        }
    }

    /**
     * Trims the copied block and stores the result in mCopyColorList. Fully white outer rows and
     * then outer columns are overwritten with 0, and the first non-zero cell in row-major order
     * gives the new size. Then each row's non-zero cells are packed to the left. For example,
     * [[W,W,W,W],[W,R,R,W],[W,R,B,W]] becomes [[R,R],[R,B]]. A cell whose value is 0
     * (Color.TRANSPARENT) counts as trimmed, and a white cell that is not on a trimmed row or
     * column stays, to act as transparent when pasted.
     */
    private void removeUnnecessaryBorders(int[][] copyColorList) {
        for (int x = 0; x < copyColorList.length; x++) {
            boolean hasColor = false;
            for (int y = 0; y < copyColorList[x].length; y++) {
                if (copyColorList[x][y] != Color.WHITE) {
                    hasColor = true;
                }
            }
            if (hasColor) {
                break;
            }
            for (int y = 0; y < copyColorList[x].length; y++) {
                copyColorList[x][y] = 0;
            }
        }

        // Rows already zeroed from the top are not white, so this pass stops at them instead of
        // re-clearing them.
        for (int x = copyColorList.length - 1; x >= 0; x--) {
            boolean hasColor = false;
            for (int y = 0; y < copyColorList[x].length; y++) {
                if (copyColorList[x][y] != Color.WHITE) {
                    hasColor = true;
                }
            }
            if (hasColor) {
                break;
            }
            for (int y = 0; y < copyColorList[x].length; y++) {
                copyColorList[x][y] = 0;
            }
        }
        // The column passes treat both white and 0 as empty, so rows zeroed above do not stop the
        // trim.
        for (int y = 0; y < copyColorList[0].length; y++) {
            boolean hasColor = false;
            for (int x = 0; x < copyColorList.length; x++) {
                if (copyColorList[x][y] != Color.WHITE && copyColorList[x][y] != 0) {
                    hasColor = true;
                }
            }
            if (hasColor) {
                break;
            }
            for (int x = 0; x < copyColorList.length; x++) {
                copyColorList[x][y] = 0;
            }
        }
        for (int y = copyColorList[0].length - 1; y >= 0; y--) {
            boolean hasColor = false;
            for (int x = 0; x < copyColorList.length; x++) {
                if (copyColorList[x][y] != Color.WHITE && copyColorList[x][y] != 0) {
                    hasColor = true;
                }
            }
            if (hasColor) {
                break;
            }
            for (int x = 0; x < copyColorList.length; x++) {
                copyColorList[x][y] = 0;
            }
        }
        // The size is taken from the first non-zero cell: the non-zero cells to its right in its
        // row give the width, and those below it in its column give the height.
        int lenghtRows = 0;
        int lenghtColumns = 0;
        boolean found = false;
        for (int x = 0; x < copyColorList.length; x++) {
            for (int y = 0; y < copyColorList[x].length; y++) {
                if (copyColorList[x][y] != 0) {
                    found = true;
                    for (int z = y; z < copyColorList[x].length; z++) {
                        if (copyColorList[x][z] != 0) {
                            lenghtColumns++;
                        }
                    }
                    for (int z = x; z < copyColorList.length; z++) {
                        if (copyColorList[z][y] != 0) {
                            lenghtRows++;
                        }
                    }
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // A result no bigger than one cell in both directions is discarded, so a single pixel
        // cannot be copied.
        if (lenghtRows < 2 && lenghtColumns < 2) {
            mCopyColorList = null;
        } else {
            int[][] newArray = new int[lenghtRows][lenghtColumns];
            int x = 0;
            for (int row[] : copyColorList) {
                int y = 0;
                boolean rowKept = false;
                for (int cell : row) {
                    if (cell != 0) {
                        newArray[x][y] = cell;
                        y++;
                        rowKept = true;
                    }
                }
                if (rowKept) {
                    x++;
                }
            }
            mCopyColorList = newArray;
        }
    }

    /**
     * Fills rectangleAllPoint with the on-grid border cells and paints them dark gray and white by
     * the parity of row plus column: equal parity gives white, so (2, 4) is white and (2, 3) is
     * dark gray. The list is then replaced with the interior cells, row by row, which is the order
     * the COPY branch reads them in.
     */
    private CalculateRectangle mCalculateRectangleForSelection = new CalculateRectangle() {
        @Override
        public void calculate(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int type) {
            rectangleAllPoint.clear();
            if (checkCoordinates(topLeft.x, topLeft.y)) {
                rectangleAllPoint.add(new Point(topLeft.x, topLeft.y));
            }
            if (checkCoordinates(topRight.x, topRight.y)) {
                rectangleAllPoint.add(new Point(topRight.x, topRight.y));
            }
            if (checkCoordinates(bottomLeft.x, bottomLeft.y)) {
                rectangleAllPoint.add(new Point(bottomLeft.x, bottomLeft.y));
            }
            if (checkCoordinates(bottomRight.x, bottomRight.y)) {
                rectangleAllPoint.add(new Point(bottomRight.x, bottomRight.y));
            }
            for (int y = topLeft.y + 1; y <= topRight.y; y++) {
                if (checkCoordinates(topLeft.x, y)) {
                    rectangleAllPoint.add(new Point(topLeft.x, y));
                }
            }
            for (int y = bottomLeft.y + 1; y <= bottomRight.y; y++) {
                if (checkCoordinates(bottomLeft.x, y)) {
                    rectangleAllPoint.add(new Point(bottomLeft.x, y));
                }
            }
            for (int x = topLeft.x + 1; x < bottomLeft.x; x++) {
                if (checkCoordinates(x, topLeft.y)) {
                    rectangleAllPoint.add(new Point(x, topLeft.y));
                }
            }
            for (int x = topRight.x + 1; x < bottomRight.x; x++) {
                if (checkCoordinates(x, topRight.y)) {
                    rectangleAllPoint.add(new Point(x, topRight.y));
                }
            }
            for (Point point : rectangleAllPoint) {
                if ((point.x % 2 != 0 && point.y % 2 != 0) || (point.x % 2 == 0 && point.y % 2 == 0)) {
                    mColorList[point.x][point.y] = Color.WHITE;
                } else {
                    mColorList[point.x][point.y] = Color.DKGRAY;
                }
            }
            // After this point rectangleAllPoint holds the interior cells, which stay in the list
            // until the next selection or a successful copy.
            rectangleAllPoint.clear();
            for (int x = topLeft.x + 1; x <= bottomLeft.x - 1; x++) {
                for (int y = topLeft.y + 1; y <= topRight.y - 1; y++) {
                    if (checkCoordinates(x, y)) {
                        rectangleAllPoint.add(new Point(x, y));
                    }
                }
            }
        }
    };

    /**
     * Collects the on-grid cells of an outline or filled rectangle, then paints each one with
     * color and its mirrors. Outline cells also get the brush ring, both at the cell and at its
     * mirrors; filled cells do not. The list is cleared afterwards, so it does not carry cells
     * into the next preview.
     */
    private CalculateRectangle mCalculateRectangle = new CalculateRectangle() {
        @Override
        public void calculate(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int type) {
            if (checkCoordinates(topLeft.x, topLeft.y)) {
                rectangleAllPoint.add(new Point(topLeft.x, topLeft.y));
            }
            if (checkCoordinates(topRight.x, topRight.y)) {
                rectangleAllPoint.add(new Point(topRight.x, topRight.y));
            }
            if (checkCoordinates(bottomLeft.x, bottomLeft.y)) {
                rectangleAllPoint.add(new Point(bottomLeft.x, bottomLeft.y));
            }
            if (checkCoordinates(bottomRight.x, bottomRight.y)) {
                rectangleAllPoint.add(new Point(bottomRight.x, bottomRight.y));
            }
            switch (type) {
                case RECTANGLE_OUTLINE:
                    drawSpotBrush(topLeft.x, topLeft.y);
                    drawSpotBrush(bottomLeft.x, bottomLeft.y);
                    for (int y = topLeft.y + 1; y <= topRight.y; y++) {
                        if (checkCoordinates(topLeft.x, y)) {
                            rectangleAllPoint.add(new Point(topLeft.x, y));
                        }
                    }
                    for (int y = bottomLeft.y + 1; y <= bottomRight.y; y++) {
                        if (checkCoordinates(bottomLeft.x, y)) {
                            rectangleAllPoint.add(new Point(bottomLeft.x, y));
                        }
                    }
                    for (int x = topLeft.x + 1; x < bottomLeft.x; x++) {
                        if (checkCoordinates(x, topLeft.y)) {
                            rectangleAllPoint.add(new Point(x, topLeft.y));
                        }
                    }
                    for (int x = topRight.x + 1; x < bottomRight.x; x++) {
                        if (checkCoordinates(x, topRight.y)) {
                            rectangleAllPoint.add(new Point(x, topRight.y));
                        }
                    }
                    break;
                case RECTANGLE_FILLED:
                    // Here the outer loop walks columns and the inner loop walks rows, and the
                    // points are stored as (row, column) like everywhere else.
                    for (int x = topLeft.y; x <= topRight.y; x++) {
                        for (int y = topLeft.x; y <= bottomLeft.x; y++) {
                            if (checkCoordinates(y, x)) {
                                rectangleAllPoint.add(new Point(y, x));
                            }
                        }
                    }
                    break;
            }
            for (Point point :
                    rectangleAllPoint) {
                mColorList[point.x][point.y] = color;
                drawSymmetry(point.x, point.y, false, color);
                if (type == RECTANGLE_OUTLINE) {
                    drawSpotBrush(point.x, point.y);
                    drawSymmetry(point.x, point.y, true, color);
                }
            }
            rectangleAllPoint.clear();
        }
    };

    /**
     * Draws the selection through drawRectangle, always with type 0 and
     * mCalculateRectangleForSelection.
     */
    private void drawRectangleForSelection(Point one, Point two,
                                           CalculateRectangle calculateRectangle) {
        drawRectangle(one, two, 0, mCalculateRectangleForSelection);
    }

    /**
     * Orders the two corners into topLeft, topRight, bottomLeft and bottomRight, as
     * (row, column). Identical corners match no branch, so a drag that stays in one cell draws
     * nothing. The type is passed through unchanged; selection passes 0.
     */
    private void drawRectangle(Point one, Point two, int type,
                               CalculateRectangle calculateRectangle) {
        Point topLeft = new Point();
        Point topRight = new Point();
        Point bottomLeft = new Point();
        Point bottomRight = new Point();
        // For example, one = (5, 2) and two = (3, 7) take the second branch: topLeft (3, 2),
        // topRight (3, 7), bottomLeft (5, 2) and bottomRight (5, 7). A single-row or single-column
        // drag still matches one branch.
        if (one.x >= two.x && one.y > two.y) {
            topLeft.set(two.x, two.y);
            topRight.set(two.x, one.y);
            bottomLeft.set(one.x, two.y);
            bottomRight.set(one.x, one.y);
            calculateRectangle.calculate(topLeft, topRight, bottomLeft, bottomRight, type);
        } else if (one.x > two.x && one.y <= two.y) {
            topLeft.set(two.x, one.y);
            topRight.set(two.x, two.y);
            bottomLeft.set(one.x, one.y);
            bottomRight.set(one.x, two.y);
            calculateRectangle.calculate(topLeft, topRight, bottomLeft, bottomRight, type);
        } else if (one.x < two.x && one.y >= two.y) {
            topLeft.set(one.x, two.y);
            topRight.set(one.x, one.y);
            bottomLeft.set(two.x, two.y);
            bottomRight.set(two.x, one.y);
            calculateRectangle.calculate(topLeft, topRight, bottomLeft, bottomRight, type);
        } else if (one.x <= two.x && one.y < two.y) {
            topLeft.set(one.x, one.y);
            topRight.set(one.x, two.y);
            bottomLeft.set(two.x, one.y);
            bottomRight.set(two.x, two.y);
            calculateRectangle.calculate(topLeft, topRight, bottomLeft, bottomRight, type);
        }
    }

    /**
     * Receives the four ordered corners plus the figure type. The two implementations either paint
     * a figure or build a selection.
     */
    private interface CalculateRectangle {
        void calculate(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int type);
    }

    /**
     * Bresenham line between two cells. Each step moves along the row, the column or both,
     * depending on 2 * err against -dy and dx, so the walk ends exactly on end. Example: (0, 0) to
     * (2, 1) visits (0, 0), (1, 0), (2, 1). Off-grid cells are skipped but the walk goes on. Each
     * kept cell gets its mirrors and the brush ring.
     */
    private void drawLine(Point start, Point end) {
        int x0 = start.x;
        int x1 = end.x;
        int y0 = start.y;
        int y1 = end.y;
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            if (checkCoordinates(x0, y0)) {
                lineAllPoint.add(new Point(x0, y0));
            }
            // The end check comes after the cell is added, so the end cell is always part of the
            // line.
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err += -dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
        // Each kept cell gets the color, its mirrors with brush rings, and its own brush ring.
        for (Point point : lineAllPoint) {
            mColorList[point.x][point.y] = color;
            drawSymmetry(point.x, point.y, true, color);
            drawSpotBrush(point.x, point.y);
        }
        lineAllPoint.clear();
    }

    /**
     * The circle's center is the integer midpoint of the drag corners, and its radius is the
     * truncated distance from that center to the end corner. For example, (2, 2) to (6, 8) gives
     * center (4, 5) and r = (int) sqrt(4 + 9) = 3. A midpoint-style walk then raises x from 0 and
     * lowers y from r, adding four symmetric cells at each step. Radius 1 yields the 8 cells
     * around the center as an outline, or the full 3 x 3 block when filled.
     */
    private void drawCircle(Point start, Point end, int type) {
        Point p = new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
        int x0 = p.x;
        int y0 = p.y;
        int r = (int) Math.sqrt(Math.pow(x0 - end.x, 2) + Math.pow(y0 - end.y, 2));
        int x = 0;
        int y = r;
        int delta = 1 - 2 * r;
        int error = 0;
        while (y >= 0) {
            if (checkCoordinates(x0 + x, y0 + y))
                circleAllPoint.add(new Point(x0 + x, y0 + y));
            if (checkCoordinates(x0 + x, y0 - y))
                circleAllPoint.add(new Point(x0 + x, y0 - y));
            if (checkCoordinates(x0 - x, y0 + y))
                circleAllPoint.add(new Point(x0 - x, y0 + y));
            if (checkCoordinates(x0 - x, y0 - y))
                circleAllPoint.add(new Point(x0 - x, y0 - y));
            // Filling adds, for rows x0 - x and x0 + x, the columns from y0 - y up to y0 + y - 1;
            // the last column is already added as a plotted point.
            if (type == CIRCLE_FILLED) {
                for (int j = y0 - y; j < y0 + y; j++) {
                    if (checkCoordinates(x0 - x, j))
                        circleAllPoint.add(new Point(x0 - x, j));
                }
                for (int j = y0 - y; j < y0 + y; j++) {
                    if (checkCoordinates(x0 + x, j))
                        circleAllPoint.add(new Point(x0 + x, j));
                }
            }
            // The error terms choose between a step in x, a step down in y, or a diagonal step,
            // and the walk ends once y drops below 0.
            error = 2 * (delta + y) - 1;
            if (delta < 0 && error <= 0) {
                ++x;
                delta += 2 * x + 1;
                continue;
            }
            error = 2 * (delta - x) - 1;
            if (delta > 0 && error > 0) {
                --y;
                delta += 1 - 2 * y;
                continue;
            }
            ++x;
            delta += 2 * (x - y + 2);
            --y;
        }
        // Every collected cell is painted with its mirrors. Outline cells also get brush rings, so
        // the brush size thickens only the outline.
        for (Point point : circleAllPoint) {
            mColorList[point.x][point.y] = color;
            drawSymmetry(point.x, point.y, false, color);
            if (type == CIRCLE_OUTLINE) {
                drawSpotBrush(point.x, point.y);
                drawSymmetry(point.x, point.y, true, color);
            }
        }
        circleAllPoint.clear();
    }

    /**
     * Draws one grid state in grid-pixel space, with the caller's scale and translate already
     * applied. Cells go first, then the delimiters, then the symmetry axes. colorList may be
     * changed in CHECKERS mode, so callers pass clones. When scaleAndMoveChanged is true and a
     * field bitmap exists, the cached bitmap is drawn and colorList is not turned into a new
     * bitmap.
     */
    private void drawField(Canvas canvas, int[][] colorList, boolean scaleAndMoveChanged) {
        Log.d(TAG, "drawField");
        switch (drawMode) {
            case DRAW_RECT:
                switch (typeCheckers) {
                    case CHECKERS:
                        // The checker bitmap is rebuilt only when the checker colors differ from
                        // the ones it was built with.
                        if (oldCheckersColor_1 == checkersColor_1 && oldCheckersColor_2 == checkersColor_2) {
                            canvas.drawBitmap(mCheckersBitmap, 0, 0, paintBitmap);
                        } else {
                            mCheckersBitmap = UtilTools.frameToBitmap(checkersColorsList, 1);
                            mCheckersBitmap = Bitmap.createScaledBitmap(mCheckersBitmap, widthGird, heightGird, false);
                            oldCheckersColor_1 = checkersColor_1;
                            oldCheckersColor_2 = checkersColor_2;
                            canvas.drawBitmap(mCheckersBitmap, 0, 0, paintBitmap);
                        }
                        // Turning white cells transparent lets the checker bitmap drawn underneath
                        // show through them.
                        for (int x = 0; x < colorList.length; x++) {
                            for (int y = 0; y < colorList[x].length; y++) {
                                if (colorList[x][y] == Color.WHITE) {
                                    colorList[x][y] = Color.TRANSPARENT;
                                }
                            }
                        }
                        if (mFieldBitmap != null && scaleAndMoveChanged) {
                            canvas.drawBitmap(mFieldBitmap, 0, 0, paintBitmap);
                        } else {
                            mFieldBitmap = UtilTools.frameToBitmap(colorList, 1);
                            mFieldBitmap = Bitmap.createScaledBitmap(mFieldBitmap, widthGird, heightGird, false);
                            canvas.drawBitmap(mFieldBitmap, 0, 0, paintBitmap);
                        }
                        break;
                    default:
                        if (mFieldBitmap != null && scaleAndMoveChanged) {
                            canvas.drawBitmap(mFieldBitmap, 0, 0, paintBitmap);
                        } else {
                            mFieldBitmap = UtilTools.frameToBitmap(colorList, 1);
                            mFieldBitmap = Bitmap.createScaledBitmap(mFieldBitmap, widthGird, heightGird, false);
                            canvas.drawBitmap(mFieldBitmap, 0, 0, paintBitmap);
                        }
                        break;
                }
                break;
            case DRAW_CIRCLE:
                // Centers start half a cell before the origin and advance one cell before use, so
                // they sit at cell centers: with cellSize 12 they fall at 6, 18, 30 and so on.
                // This mode does not use the checker bitmap.
                int centerY = 0 - cellSizeHalf;
                for (int x = 0; x < quantityRows; x++) {
                    int centerX = 0 - cellSizeHalf;
                    centerY += cellSize;
                    for (int b = 0; b < quantityColumns; b++) {
                        centerX += cellSize;
                        paintCircle.setColor(colorList[x][b]);
                        canvas.drawCircle(centerX, centerY, cellSizeHalf, paintCircle);
                    }
                }
                break;
        }
        switch (typeDelimiter) {
            case DELIMITER_CIRCLE:
                // The dot bitmap is drawn once and reused until paintDelimiterPoint's color
                // changes.
                if (mDelimiterCircleBitmap == null || paintDelimiterPoint.getColor() != mOldDelimiterCircleColor) {

                    mDelimiterCircleBitmap = Bitmap.createBitmap(widthGird, heightGird, Bitmap.Config.ARGB_8888);
                    Canvas delimeterCircleCanvas = new Canvas(mDelimiterCircleBitmap);

                    delimeterCircleCanvas.drawColor(Color.TRANSPARENT);

                    paintDelimiterPoint.setStrokeWidth(cellSize / 10F);

                    int y = 0;
                    // The loops stop one short of the counts, so dots go only on inner corners. A
                    // 4 x 4 grid gets 3 x 3 = 9 dots at multiples of cellSize, each a tenth of a
                    // cell wide.
                    for (int i = 0; i < quantityRows - 1; i++) {
                        y += cellSize;
                        int x = 0;
                        for (int j = 0; j < quantityColumns - 1; j++) {
                            x += cellSize;
                            delimeterCircleCanvas.drawPoint(x, y, paintDelimiterPoint);
                        }
                    }
                    mOldDelimiterCircleColor = paintDelimiterPoint.getColor();
                    Log.d(TAG, "created delimiter bitmap");
                }
                canvas.drawBitmap(mDelimiterCircleBitmap, -0.25f, -0.25f, paintBitmap);


                break;
            case DELIMITER_GRID:
                float lineStartX = -cellSize;
                float lineStartY = -cellSize;
                float lineEnd = -cellSize;
                float lineLength = quantityRows * cellSize;
                int normalIndex = 0;
                int boldIndex = 0;

                // Refills the line arrays on every frame. It writes columns + 1 vertical lines at
                // x = i * cellSize across the full height, putting i = 0, 8, 16 and so on into the
                // bold array. Both start values begin one cell before 0 and are advanced before
                // use, so the first line sits at 0.
                for (int i = 0; i < quantityColumns + 1; i++) {
                    lineStartX += cellSize;
                    lineEnd += cellSize;
                    if (i % 8 != 0) {
                        mPointsLines[normalIndex++] = lineStartX;
                        mPointsLines[normalIndex++] = 0;
                        mPointsLines[normalIndex++] = lineEnd;
                        mPointsLines[normalIndex++] = lineLength;
                    } else {
                        mPointsLinesBold[boldIndex++] = lineStartX;
                        mPointsLinesBold[boldIndex++] = 0;
                        mPointsLinesBold[boldIndex++] = lineEnd;
                        mPointsLinesBold[boldIndex++] = lineLength;
                    }
                }
                lineLength = quantityColumns * cellSize;
                lineEnd = -cellSize;
                // Then the rows + 1 horizontal lines are added with the same rule for every eighth
                // line. Together they fill both arrays exactly to the sizes init() gave them.
                for (int i = 0; i < quantityRows + 1; i++) {
                    lineStartY += cellSize;
                    lineEnd += cellSize;
                    if (i % 8 != 0) {
                        mPointsLines[normalIndex++] = 0;
                        mPointsLines[normalIndex++] = lineStartY;
                        mPointsLines[normalIndex++] = lineLength;
                        mPointsLines[normalIndex++] = lineEnd;
                    } else {
                        mPointsLinesBold[boldIndex++] = 0;
                        mPointsLinesBold[boldIndex++] = lineStartY;
                        mPointsLinesBold[boldIndex++] = lineLength;
                        mPointsLinesBold[boldIndex++] = lineEnd;
                    }
                }
                canvas.drawLines(mPointsLines, paintLine);
                canvas.drawLines(mPointsLinesBold, paintLineBold);
                break;
            case DELIMITER_NONE:
                break;
        }
        pathSymmetry.reset();
        if (symmetryModeX == X_ON) {//рисуем оси
            // The stroke width is divided by the zoom, so the axis stays 8 screen pixels wide: at
            // zoom 2 it is 4 grid pixels. The solid line is drawn first and the dashed path over
            // it, and both extend ten view sizes each way so they cross the whole visible area.
            paintSymmetry.setStrokeWidth(8 / mScaleFactor);
            canvas.drawLine(symmetryLineX, -sizeH * 10, symmetryLineX, sizeH * 10, paintSymmetry);
            paintDottedSymmetry.setStrokeWidth(8 / mScaleFactor);
            pathSymmetry.moveTo(symmetryLineX, -sizeH * 10);
            pathSymmetry.lineTo(symmetryLineX, sizeH * 10);
            canvas.drawPath(pathSymmetry, paintDottedSymmetry);
        }
        pathSymmetry.reset();
        if (symmetryModeY == Y_ON) {
            paintSymmetry.setStrokeWidth(8 / mScaleFactor);
            canvas.drawLine(-sizeW * 10, symmetryLineY, sizeW * 10, symmetryLineY, paintSymmetry);
            paintDottedSymmetry.setStrokeWidth(8 / mScaleFactor);
            pathSymmetry.moveTo(-sizeW * 10, symmetryLineY);
            pathSymmetry.lineTo(sizeW * 10, symmetryLineY);
            canvas.drawPath(pathSymmetry, paintDottedSymmetry);
        }
    }

    /**
     * Sets every cell of the array to the given color.
     */
    private void initArrayColor(int[][] arrayColor, int color) {
        for (int i = 0; i < arrayColor.length; i++) {
            for (int j = 0; j < arrayColor[i].length; j++) {
                arrayColor[i][j] = color;
            }
        }
    }

    private void initCheckersColorList() {
        // alternate the two checker colors cell by cell
        for (int i = 0; i < checkersColorsList.length; i++) {
            // The parity test sets cells whose row and column are both even or both odd to the
            // first color, so (0, 0) takes color 1 and (0, 1) color 2.
            for (int j = 0; j < checkersColorsList[i].length; j++) {
                if (((i % 2) == 0 && (j % 2) == 0) || ((i % 2) != 0 && (j % 2) != 0)) {
                    checkersColorsList[i][j] = checkersColor_1;
                } else {
                    checkersColorsList[i][j] = checkersColor_2;
                }

            }
        }
    }

    /**
     * Scanline flood fill from a seed Point of (column, row). For each queued seed that still has
     * colorToReplace, it fills leftwards from the seed and rightwards from the next cell, queuing
     * matching cells above and below. Afterwards the variant for fillMode restores some filled
     * cells. It returns true whenever it ran; a fillMode outside the four constants, including the
     * initial 0, leaves the full fill.
     */
    private boolean outlineFill(Point clickCoordinate, int colorToReplace,
                                int newColor) {
        ArrayDeque<Point> queue = new ArrayDeque<>();
        ArrayDeque<Point> filledPoints = new ArrayDeque<>();
        // With equal colors, painted cells would still match colorToReplace and be queued again
        // without end, so the method returns early.
        if (colorToReplace == newColor) {
            return false;
        }
        Point rightCursor = new Point();
        Point leftCursor = new Point();

        queue.addLast(clickCoordinate);
        while (!queue.isEmpty()) {
            Point seed = queue.pollFirst();
            // Seeds are queued more than once. Any seed already filled by an earlier scan is
            // skipped here.
            if (mColorList[seed.y][seed.x] != colorToReplace) {
                continue;
            }
            leftCursor.x = seed.x;
            leftCursor.y = seed.y;
            rightCursor.x = seed.x + 1;
            rightCursor.y = seed.y;
            while ((leftCursor.x >= 0) && (mColorList[leftCursor.y][leftCursor.x]
                    == colorToReplace)) {
                if ((leftCursor.y > 0) &&
                        (mColorList[leftCursor.y - 1][leftCursor.x] ==
                                colorToReplace)) {
                    queue.addLast(new Point(leftCursor.x, leftCursor.y - 1));
                }
                if ((leftCursor.y < mColorList.length - 1) &&
                        (mColorList[leftCursor.y + 1][leftCursor.x] ==
                                colorToReplace)) {
                    queue.addLast(new Point(leftCursor.x, leftCursor.y + 1));
                }
                mColorList[leftCursor.y][leftCursor.x] = newColor;
                // Filled cells are recorded only when a later pass may restore some of them.
                if (!(fillMode == FULL_FILL)) {
                    filledPoints.addLast(new Point(leftCursor.x, leftCursor.y));
                }
                leftCursor.x--;
            }
            while ((rightCursor.x < mColorList[0].length) &&
                    (mColorList[rightCursor.y][rightCursor.x] == colorToReplace)) {
                if ((rightCursor.y > 0) &&
                        (mColorList[rightCursor.y - 1][rightCursor.x] == colorToReplace)) {
                    queue.addLast(new Point(rightCursor.x, rightCursor.y - 1));
                }
                if ((rightCursor.y < mColorList.length - 1) &&
                        (mColorList[rightCursor.y + 1][rightCursor.x] ==
                                colorToReplace)) {
                    queue.addLast(new Point(rightCursor.x, rightCursor.y + 1));
                }
                mColorList[rightCursor.y][rightCursor.x] = newColor;
                if (!(fillMode == FULL_FILL)) {
                    filledPoints.addLast(new Point(rightCursor.x, rightCursor.y));
                }
                rightCursor.x++;
            }
        }
        switch (fillMode) {
            case FULL_FILL:
                break;
            // Restores cells whose row and column are both even. For example, (0, 0), (0, 2) and
            // (2, 0) revert, leaving three of every 2x2 block filled.
            case PARTIAL_FILL:
                ArrayDeque<Point> restorePoints = new ArrayDeque<>();
                while (!filledPoints.isEmpty()) {
                    Point filledPoint = filledPoints.pollFirst();
                    if (filledPoint.x % 2 == 0 &&
                            filledPoint.y % 2 == 0) {
                        restorePoints.addLast(filledPoint);
                    }
                }
                while (!restorePoints.isEmpty()) {
                    Point restorePoint = restorePoints.pollFirst();
                    mColorList[restorePoint.y][restorePoint.x] = colorToReplace;
                }
                break;
            // Restores cells whose four neighbors all hold newColor, whether just filled or
            // already that color, which leaves only the region's border. The candidates are
            // collected before any cell reverts, so each test sees the fully filled grid. Cells on
            // the grid edge fail the bounds test and keep the fill.
            case OUTLINE_FILL:
                restorePoints = new ArrayDeque<>();
                while (!filledPoints.isEmpty()) {
                    Point filledPoint = filledPoints.pollFirst();
                    if (checkCoordinates(filledPoint.y, filledPoint.x - 1) &&
                            checkCoordinates(filledPoint.y, filledPoint.x + 1) &&
                            checkCoordinates(filledPoint.y - 1, filledPoint.x - 1) &&
                            checkCoordinates(filledPoint.y + 1, filledPoint.x - 1)) {
                        if ((mColorList[filledPoint.y][filledPoint.x - 1] == newColor) &&
                                (mColorList[filledPoint.y][filledPoint.x + 1] == newColor) &&
                                (mColorList[filledPoint.y - 1][filledPoint.x] == newColor) &&
                                (mColorList[filledPoint.y + 1][filledPoint.x] == newColor)) {
                            restorePoints.addLast(filledPoint);
                        }
                    }
                }
                while (!restorePoints.isEmpty()) {
                    Point restorePoint = restorePoints.pollFirst();
                    mColorList[restorePoint.y][restorePoint.x] = colorToReplace;
                }
                break;
            // Restores cells where row plus column is odd, so the fill remains only on cells with
            // an even sum, in a checkerboard.
            case CHECKERBOARD_FILL:
                restorePoints = new ArrayDeque<>();
                while (!filledPoints.isEmpty()) {
                    Point filledPoint = filledPoints.pollFirst();
                    if ((filledPoint.x % 2 == 0 && filledPoint.y % 2 != 0) ||
                            (filledPoint.x % 2 != 0 && filledPoint.y % 2 == 0)) {
                        restorePoints.addLast(filledPoint);
                    }
                }
                while (!restorePoints.isEmpty()) {
                    Point restorePoint = restorePoints.pollFirst();
                    mColorList[restorePoint.y][restorePoint.x] = colorToReplace;
                }
                break;
        }
        return true;
    }

    /**
     * Replaces the listener; passing null silences the callbacks that check it.
     */
    public void setListenerPixelGird(ListenerPixelGird listenerPixelGird) {
        this.listenerPixelGird = listenerPixelGird;
        Log.d(TAG, "setListenerPixelGird()");
    }

    /**
     * Stores the delimiter style only; the change appears with the next frame drawn.
     */
    public void drawPixelDelimiter(int delimiterType) {
        Log.d(TAG, "drawPixelDelimiter " + delimiterType);
        typeDelimiter = delimiterType;
    }

    /**
     * Changes the two grid-line paints. This shows up on the next frame, because the line paints
     * are used directly in every delimiter frame.
     */
    public void setDelimiterLineColor(int colorBold, int colorNormal) {
        Log.d(TAG, "setDelimiterLineColor colorBold " + colorBold + "  colorNormal " + colorNormal);
        paintLineBold.setColor(colorBold);
        paintLine.setColor(colorNormal);
    }

    /**
     * A new dot color makes drawField rebuild the dot bitmap on its next frame, because the color
     * no longer matches the stored one.
     */
    public void setDelimiterCircleColor(int dotColor) {
        Log.d(TAG, "setDelimiterCircleColor " + dotColor);
        paintDelimiterPoint.setColor(dotColor);
    }

    /**
     * Switches between bitmap squares and per-cell circles and asks for a redraw at once.
     */
    public void setDrawMode(int mode) {
        Log.d(TAG, "setDrawMode " + mode);
        drawMode = mode;
        drawer(DRAW);
    }

    /**
     * Sets the brush for every later edit. The pipette also overwrites it.
     */
    public void setColor(int color) {
        Log.d(TAG, "setColor " + color);
        this.color = color;
    }

    /**
     * Stores the checker setting without redrawing.
     */
    public void setCheckersType(int checkersType) {
        Log.d(TAG, "checkersType " + checkersType);
        typeCheckers = checkersType;
    }

    /**
     * Rebuilds the checker list and queues a frame. The checker bitmap is rebuilt in that frame,
     * since the new colors differ from the remembered ones.
     */
    public void setCheckersColor(int color_1, int color_2) {
        checkersColor_1 = color_1;
        checkersColor_2 = color_2;
        initCheckersColorList();
        drawer(DRAW);
    }

    //работаем с массивом
    public void fillColorList(int color) {
        // Paints the whole grid one color. The listener is told only if that changed at least one
        // cell.
        Log.d(TAG, "fillColorList  color:" + color);
        initArrayColor(mColorList, color);
        drawer(CHECK_DRAW_SEND);
    }

    /**
     * Both are set by the public setters below and read only on the touch path. figureMode starts
     * at 0, which matches no figure, so FIGURE previews nothing until drawFigure() is called.
     */
    private int fillMode;
    private int figureMode;

    /**
     * Chooses the bucket variant for later fills without changing the grid.
     */
    public void fillOutlineColorList(int fillMode) {
        Log.d(TAG, "fillOutlineColorList " + fillMode);
        this.fillMode = fillMode;
    }

    public void drawFigure(int type) {
        Log.d(TAG, "drawFigure " + type);
        figureMode = type;
    }

    //ось
    public void setSymmetryModeX(int mode) {
        // Enables or disables the vertical axis and redraws. The axis position is kept, so turning
        // it back on shows it where it was.
        symmetryModeX = mode;
        drawer(DRAW);
    }

    public void setSymmetryModeY(int mode) {
        symmetryModeY = mode;
        drawer(DRAW);
    }

    //путь(размер) кисти
    public void setBrushSize(int size) {
        // Negative sizes act like 0, because drawSpotBrush's ring loop does not run.
        Log.d(TAG, "setBrushSize " + size);
        mBrushSize = size;
    }

    /**
     * Copies the given array into the existing grid cell by cell, so it must be at least
     * quantityRows by quantityColumns. The snapshot is not updated here, so the next CHECK request
     * sees the difference.
     */
    public void setColorList(int[][] array) {
        Log.d(TAG, "setColorList");
        for (int x = 0; x < mColorList.length; x++) {
            for (int y = 0; y < mColorList[x].length; y++) {
                mColorList[x][y] = array[x][y];
            }
        }
        drawer(DRAW_SEND);
    }

    /**
     * Takes effect on the next touch event.
     */
    public void setMode(int mode) {
        Log.d(TAG, "setMode " + mode);
        this.mode = mode;
    }

    public int getMode() {
        Log.d(TAG, "getMode " + mode);
        return mode;
    }

    public int getColor() {
        Log.d(TAG, "getColor " + color);
        return color;
    }

    /**
     * Returns the live grid itself; changes made through it are not reported or drawn until the
     * next drawer() request.
     */
    public int[][] getColorList() {
        Log.d(TAG, "getColorList");
        return mColorList;
    }

    /**
     * Rotates the copied block a quarter turn clockwise: source row i becomes column rows - 1 - i.
     * For example, [[1,2,3],[4,5,6]] becomes [[4,1],[5,2],[6,3]]. The result goes to copyEvent,
     * and listenerPixelGird must be set for that call.
     */
    public void rotateCopyImage() {
        if (mCopyColorList == null) {
            return;
        }
        int[][] copy = new int[mCopyColorList[0].length][mCopyColorList.length];
        int a = copy[0].length - 1;
        for (int i = 0; i < mCopyColorList.length; i++) {
            int b = 0;
            for (int j = 0; j < mCopyColorList[i].length; j++) {
                copy[b++][a] = mCopyColorList[i][j];
            }
            a--;
        }
        mCopyColorList = copy;
        listenerPixelGird.copyEvent(copy);
    }

    /**
     * Reverses every row of the copied block, for example [[1,2,3]] to [[3,2,1]], and reports it
     * through copyEvent on listenerPixelGird, which must be set.
     */
    public void mirrorCopyImage() {
        if (mCopyColorList == null) {
            return;
        }
        int[][] copy = new int[mCopyColorList.length][mCopyColorList[0].length];
        for (int i = 0; i < mCopyColorList.length; i++) {
            int b = copy[0].length - 1;
            for (int j = 0; j < mCopyColorList[i].length; j++) {
                copy[i][b--] = mCopyColorList[i][j];
            }
        }
        mCopyColorList = copy;
        listenerPixelGird.copyEvent(copy);
    }

    public int[][] getCopyColorList() {
        return mCopyColorList;
    }

    /**
     * The block is stored as given and used by the next INSERT gesture; null disables pasting.
     */
    public void setCopyColorList(int[][] copyColorList) {
        this.mCopyColorList = copyColorList;
    }


    /**
     * Applies zoom and pan given from outside and redraws. mOffsetX and mOffsetY are left alone,
     * so scroll limits still count from the earlier offsets.
     */
    public void drawLocationAndScale(float scaleFactor, float moveX, float moveY) {
        mScaleFactor = scaleFactor;
        mMoveX = moveX;
        mMoveY = moveY;
        drawer(DRAW);
    }

    /**
     * Resizes the grid and reallocates every array and paint through init(). This resets colors
     * set earlier through the setters, and cellSize is recomputed only when the view is measured
     * again.
     */
    public void initSize(int w, int h) {
        quantityColumns = w;
        quantityRows = h;
        init();
    }


    /**
     * Replaces the listener that receives the cell under the finger.
     */
    public void setListenerTouch(ListenerTouch listenerTouch) {
        this.listenerTouch = listenerTouch;

    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the zoom by the pinch factor only during a two-finger gesture or in ZOOM
         * mode, then clamps it to 0.5..mMaxScale; for example, 9 times 1.5 with a limit of 10
         * becomes 10.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (scrollInProgress || mode == ZOOM) {
                mScaleFactor *= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, mMaxScale));
            }
            return true;
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Pans only during a two-finger gesture or in ZOOM mode. The finger distance is divided by
         * the zoom so the grid tracks the finger at any scale. Each axis keeps moving while its
         * offset is inside ±mStop and may overshoot by one step; further motion the same way is
         * ignored until a reverse scroll. For example, a 384-pixel-wide grid stops adding leftward
         * pan once mOffsetX passes 192.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (scrollInProgress || mode == ZOOM) {
                float scrollX = distanceX / mScaleFactor;
                if (distanceX >= 0 && mOffsetX < mStopX) {
                    mOffsetX += scrollX;
                    mMoveX += scrollX;
                } else if (distanceX < 0 && mOffsetX > -mStopX) {
                    mOffsetX += scrollX;
                    mMoveX += scrollX;
                } else {
                    Log.d(TAG, "mStopX=" + mStopX + " mOffsetX="
                            + mOffsetX + " mMoveX=" + mMoveX);
                }
                float scrollY = distanceY / mScaleFactor;
                if (distanceY >= 0 && mOffsetY < mStopY) {
                    mOffsetY += scrollY;
                    mMoveY += scrollY;
                } else if (distanceY < 0 && mOffsetY > -mStopY) {
                    mOffsetY += scrollY;
                    mMoveY += scrollY;
                } else {
                    Log.d(TAG, "mStopY=" + mStopY + " mOffsetY="
                            + mOffsetY + " mMoveY=" + mMoveY);
                }
            }
            return true;
        }
    }

    public interface ListenerTouch {
        void onTouchCoordinats(int i, int j);

        void onTouchEnd();
    }

    public interface ListenerPixelGird {
        void selectedColor(int color);

        void changedScaleAndLocation(float scale, float moveX, float moveY, boolean changed);

        void changedArrayGrid(int[][] colorArray);

        void downEvent();

        void copyEvent(int[][] copyArrayColor);
    }

    /**
     * Background thread that draws queued grid clones onto the surface and then waits. The UI
     * thread feeds it through resumeRender(), and the shared pause flag is read and written under
     * mLock.
     */
    private class Render extends Thread {
        /**
         * The frame period is 1000 / 60, about 16.7 ms; a frame is delayed until that much time
         * has passed since the last post.
         */
        private static final long FPS = 60;//кадры в секунду
        /**
         * At most three queued grids are kept. Older ones are dropped, so a burst of edits is
         * drawn at most three frames behind.
         */
        private static final long SIZE_COLOR_LIST_DEQUE = 3;
        /**
         * Set by startRender() and cleared by stopRender(); the loop checks it once per pass.
         */
        private boolean running;

        /**
         * Each entry is a clone made when it was queued, so later edits to the live grid cannot
         * change a queued frame.
         */
        private ConcurrentLinkedDeque<int[][]> arrayDequeMessage = new ConcurrentLinkedDeque<>();

        private boolean pause;
        private final Object mLock = new Object();
        /**
         * Time of the last posted frame, used to work out how long to sleep before the next one.
         */
        private long previousTime;//для подсчёта времени с предыдущего кадра
        /**
         * Pan and zoom the last frame was drawn with; they start at fixed float extremes. A
         * difference makes drawField reuse the cached field bitmap.
         */
        private float oldMoveX = Float.MIN_VALUE;
        private float oldMoveY = Float.MAX_VALUE;
        private float oldScaleFactor = Float.MIN_VALUE;

        /**
         * Each pass waits while paused, sleeps out the rest of the frame period, locks the canvas
         * and applies the same scale and translate as the UI-thread drawing. It then trims the
         * queue, draws the oldest remaining grid and posts it. Finally it pauses if nothing else
         * is queued.
         */
        @Override
        public void run() {
            long sleepTime;
            Canvas canvas;
            while (running) {
                synchronized (mLock) {
                    while (pause) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // For example, if the last frame was posted 5 ms ago, 16.67 - 5 gives a sleep of
                // 11 ms. The sleep happens while the canvas is locked.
                sleepTime = (long) (1000F / FPS - (System.currentTimeMillis() - previousTime));
                canvas = null;
                try {
                    canvas = lockCanvas();
                    if (canvas != null) {
                        if (sleepTime > 0) {
                            Thread.sleep(sleepTime);
                            Log.d(TAG, "sleep time = " + sleepTime);
                        }
                        canvas.save();
                        canvas.scale(mScaleFactor, mScaleFactor,
                                zoomPositionX, zoomPositionY);
                        canvas.translate(-mMoveX, -mMoveY);

                        canvas.drawColor(colorBackground);

                        while (arrayDequeMessage.size() > SIZE_COLOR_LIST_DEQUE) {
                            arrayDequeMessage.removeFirst();
                        }
                        // The flag passed to drawField is true only when pan or zoom changed since
                        // the previous frame, and the stored values are updated at that point.
                        if (mMoveX == oldMoveX &&
                                mMoveY == oldMoveY &&
                                mScaleFactor == oldScaleFactor) {
                            drawField(canvas, arrayDequeMessage.pollFirst(), false);
                        } else {
                            drawField(canvas, arrayDequeMessage.pollFirst(), true);
                            oldMoveX = mMoveX;
                            oldMoveY = mMoveY;
                            oldScaleFactor = mScaleFactor;
                        }
                        canvas.restore();

                    } else {
                        Thread.sleep(1);
                        // no surface yet: retry without pausing
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // The time is stamped only after a frame is actually posted, so the next
                        // sleep counts from that post.
                        unlockCanvasAndPost(canvas);
                        previousTime = System.currentTimeMillis();
                    }
                }

                // The thread keeps looping without waiting while grids remain queued, so every one
                // left after trimming is drawn.
                pauseRender();
            }
            Log.d(TAG, "render stopped");
        }

        /**
         * The pause is taken under the same lock resumeRender() uses and only when the queue is
         * empty. A grid queued during the last frame therefore keeps the thread running instead of
         * being left behind.
         */
        public void pauseRender() {
            synchronized (mLock) {
                if (arrayDequeMessage.isEmpty()) {
                    pause = true;
                    Log.d(TAG, "pauseRender");
                }
            }
        }

        /**
         * Queues a clone of the given grid, clears the pause and wakes a waiting thread, all under
         * mLock so the pause decision cannot miss the new entry.
         */
        public void resumeRender(int[][] arrayColor) {
            synchronized (mLock) {
                arrayDequeMessage.offerLast(UtilTools.cloneColorList(arrayColor));
                pause = false;
                mLock.notify();
            }
            Log.d(TAG, "resumeRender");
        }

        /**
         * Must be called before start(): it enables the loop and queues the current grid as the
         * first frame.
         */
        public void startRender() {
            running = true;
            arrayDequeMessage.offerLast(UtilTools.cloneColorList(mColorList));
            Log.d(TAG, "startRender");
        }

        /**
         * Queues the current grid and wakes the thread before clearing running, so a waiting
         * thread returns to the loop check and exits.
         */
        public void stopRender() {
            resumeRender(UtilTools.cloneColorList(mColorList));
            running = false;
            Log.d(TAG, "stopRender");
        }
    }
}
