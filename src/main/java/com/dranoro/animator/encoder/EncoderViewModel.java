/*
 * Exports a project's pixel frames as JPEG, PNG or animated GIF images into the shared
 * Pictures/Artpix folder, and holds the export settings and progress as observable state for the
 * UI. Each save turns a frame's color grid into a bitmap with UtilTools.frameToBitmap. It stamps
 * the watermark only when mPremium is false and watermark is true. On Android Q and later it
 * writes through a MediaStore insert; before Q it writes a file directly and sends a media-scan
 * broadcast. GIF export runs on its own thread, posting encoder states and per-frame progress.
 * onCleared sets a volatile flag that the encode loop polls so it can abort.
 */
package com.dranoro.animator.encoder;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.waynejo.androidndkgif.GifEncoder;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.util.UtilTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EncoderViewModel extends AndroidViewModel
{
    private static final String TAG = "EncoderViewModel";
    /**
     * Save-mode codes held in mCurrentSaveMode; this class only stores the choice, and the export
     * actually done depends on which save method the caller invokes.
     */
    public static final int PNG_MODE = 120;
    public static final int JPEG_MODE = 110;
    public static final int GIF_MODE = 100;
    /**
     * Encoder states posted by the saveGif thread in the order PROGRESS, then COMPLETED or ERROR,
     * then back to READY.
     */
    public static final int STATE_ENCODER_READY = 401;
    public static final int STATE_ENCODER_PROGRESS = 402;
    public static final int STATE_ENCODER_COMPLETED = 403;
    public static final int STATE_ENCODER_ERROR = 404;
    /**
     * Values for gifQuality; gifEncodeToFile maps each one to the GifEncoder.EncodingType of the
     * same name.
     */
    public static final int ENCODING_TYPE_SIMPLE_FAST = 1010;
    public static final int ENCODING_TYPE_FAST = 1011;
    public static final int ENCODING_TYPE_NORMAL_LOW_MEMORY = 1012;
    /**
     * Passed to Bitmap.compress for both JPEG and PNG; PNG is lossless and ignores the quality
     * argument.
     */
    private final int JPEG_QUALITY = 90;
    /**
     * Divisor applied to the image diagonal to get the watermark width.
     */
    private final static int COEFFICIENT_WATERMARK_SIZE = 6;
    /**
     * Subfolder under Pictures used by both the MediaStore path and the direct-file path.
     */
    private static final String NAME_CHILD_DIRECTORY = "Artpix";
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

    private ProjectRepository mProjectRepository;
    /**
     * Exposed to the UI through getProjectInfoWithFrames; nothing in this class reads it.
     */
    private LiveData<ProjectInfoWithFrames> mProjectInfoWithFrames;

    /**
     * Holds the index plus one of the last encoded GIF frame, posted from the encoding thread.
     */
    private MutableLiveData<Integer> mEncoderProgress;

    public MutableLiveData<Integer> getEncoderSate() {
        return mEncoderSate;
    }

    /**
     * Holds one of the STATE_ENCODER_* codes and starts at READY.
     */
    private MutableLiveData<Integer> mEncoderSate;

    public LiveData<List<PurchaseData>> getPurchaseDataList() {
        return mPurchaseDataList;
    }

    /**
     * Exposed to the UI only; mPremium is not derived from this list here and must be pushed in
     * through setPremium.
     */
    private LiveData<List<PurchaseData>> mPurchaseDataList;
    public boolean isPremium() {
        return mPremium;
    }
    /**
     * Starts true, so watermarks are applied only after both setPremium(false) and
     * setWatermark(true).
     */
    private boolean mPremium;
    /**
     * Source watermark bitmap; it is rescaled for every image it is stamped on and never modified
     * itself.
     */
    private Bitmap mBitmapWaterMark;
    /**
     * Volatile because onCleared writes it on the main thread while the GIF encoding thread reads
     * it once per frame.
     */
    private volatile boolean mCleared;
    /**
     * Only stored and returned; no save method consults it.
     */
    private int mCurrentSelected;

    public MutableLiveData<Integer> getCurrentSaveMode() {
        return mCurrentSaveMode;
    }
    private MutableLiveData<Integer> mCurrentSaveMode;

    public void setGifQuality(int gifQuality) {
        this.gifQuality = gifQuality;
    }

    /**
     * Must be one of the ENCODING_TYPE_* values; it is read when gifEncodeToFile starts, so a
     * change mid-encode has no effect on that run.
     */
    private int gifQuality;

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    private boolean watermark;

    public EncoderViewModel(@NonNull Application application, long idProject, Bitmap bitmap)
    {
        super(application);

        mEncoderProgress = new MutableLiveData<>(0);
        mEncoderSate = new MutableLiveData<>(STATE_ENCODER_READY);
        mPremium = true;
        mCleared = false;
        mCurrentSelected = 0;
        mCurrentSaveMode = new MutableLiveData<>(GIF_MODE);
        watermark = false;
        gifQuality = ENCODING_TYPE_SIMPLE_FAST;

        mProjectRepository = new ProjectRepository(application);
        // Returns LiveData right away; the project's frames arrive asynchronously to observers.
        mProjectInfoWithFrames = mProjectRepository.getProjectWithFramesByID(idProject);
        mBitmapWaterMark = bitmap;
        mPurchaseDataList = mProjectRepository.getAllPurchaseData();
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // A running gifEncodeToFile sees this before its next frame, closes the encoder and
        // reports failure.
        mCleared = true;
    }

    //******************************************database***********************************************
    public LiveData<ProjectInfoWithFrames> getProjectInfoWithFrames() {
        return mProjectInfoWithFrames;
    }

    public MutableLiveData<Integer> getEncoderProgress() {
        return mEncoderProgress;
    }

    /*---------------------------------jpg save----------------------------------------------*/
    public void saveImageJpg(Context context, Frame frame, int scaleFactor)
    {
        // Runs on the caller's thread with no state updates; an IOException is only printed, so
        // the caller gets no signal of failure.
        Bitmap bmp = UtilTools.frameToBitmap(frame.getFrame(), scaleFactor);
        if(!mPremium && watermark)
        {
            bmp = addWaterMarkToBitmap(bmp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try
            {
                saveImageAPIAboveQ(context, bmp, Bitmap.CompressFormat.JPEG, "image/jpeg", createFileName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                saveImageAPIBellowQ(context, bmp, Bitmap.CompressFormat.JPEG, createFileName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /*---------------------------------png save----------------------------------------------*/
    private int[][] frameTransparent(int[][] colorList)
    {
        // Rows are assumed to share row 0's width. Only exact opaque white (Color.WHITE,
        // 0xFFFFFFFF) is changed, so near-white pixels stay opaque.
        int[][]transparentList = UtilTools.cloneColorList(colorList);
        for(int i = 0; i < transparentList.length; i++)
        {
            for(int j = 0; j < transparentList[0].length; j++)
            {
                if(transparentList[i][j] ==  Color.WHITE)
                transparentList[i][j] = Color.TRANSPARENT;
            }
        }
        return transparentList;
    }
    public void saveImagePng(Context context, Frame frame, int scaleFactor, boolean isTransparent)
    {
        Bitmap bmp;

        // The transparent variant only affects PNG, the one still-image format here that keeps
        // alpha.
        if(isTransparent)
        {
            bmp = UtilTools.frameToBitmap(frameTransparent(frame.getFrame()), scaleFactor);
        }
        else
        {
            bmp = UtilTools.frameToBitmap(frame.getFrame(), scaleFactor);
        }

        if(!mPremium && watermark)
        {
            bmp = addWaterMarkToBitmap(bmp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try
            {
                saveImageAPIAboveQ(context, bmp, Bitmap.CompressFormat.PNG, "image/png", createFileName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                saveImageAPIBellowQ(context, bmp, Bitmap.CompressFormat.PNG, createFileName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /*---------------------------------gif save----------------------------------------------*/
    public void saveGif(final Context context, final List<Frame> frameList, final int scaleFactor, final int delayMS)
    {
        // Encoding runs off the main thread, so every state and progress change goes through
        // postValue.
        Thread save = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted before encoding starts so the UI can show progress while the file is
                // written.
                mEncoderSate.postValue(STATE_ENCODER_PROGRESS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        saveGifAPIAboveQ(context, frameList, scaleFactor, createFileName(), delayMS);
                        mEncoderSate.postValue(STATE_ENCODER_COMPLETED);

                    } catch (IOException e) {
                        mEncoderSate.postValue(STATE_ENCODER_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    try {
                        saveGifAPIBelowQ(context, frameList, scaleFactor, createFileName(), delayMS);
                        mEncoderSate.postValue(STATE_ENCODER_COMPLETED);
                    } catch (IOException e) {
                        mEncoderSate.postValue(STATE_ENCODER_ERROR);
                        e.printStackTrace();
                    }
                }
                // postValue coalesces values posted before the main thread runs, so without this
                // pause COMPLETED or ERROR could be replaced by READY before observers ever saw
                // it.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                mEncoderSate.postValue(STATE_ENCODER_READY);
            }
        });
        save.start();
    }

    /*---------------------------------selector for encoder----------------------------------*/
    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    public void setCurrentSelected(int currentSelected)
    {
        mCurrentSelected = currentSelected;
    }
    /*---------------------------------select encoder type-----------------------------------*/
    public void setCurrentSaveMode(int mode) {
        // Uses setValue, so this must be called on the main thread.
        getCurrentSaveMode().setValue(mode);
    }

    /*---------------------------------Save Image API Bellow Q-------------------------------*/
    private void saveImageAPIBellowQ(Context context, Bitmap bmp, Bitmap.CompressFormat mode, String name) throws IOException
    {
        File file;
        // Only JPEG and PNG are accepted; any other format throws before a file is created.
        if(Bitmap.CompressFormat.JPEG == mode)
        {
            file = createFile(name, ".jpg");
        }
        else if(Bitmap.CompressFormat.PNG == mode)
        {
            file = createFile(name, ".png");
        }
        else
        {
            throw new IOException("Invalid value Bitmap.CompressFormat");
        }
        // createFile makes the file through File.createTempFile, which creates it empty, so this
        // check normally passes and the bitmap is written into it.
        if (file.exists())
        {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(mode, JPEG_QUALITY, out);
            out.flush();
            out.close();
        }
        // Below Q a direct file write is not indexed, so the media scanner is asked to add the
        // file to the gallery.
        galleryAddPic(context, file.getAbsolutePath());
        Log.d(TAG, "saveImageAPIBellowQ path : " + file.getAbsolutePath());
    }
    /*---------------------------------Save Image API Above Q--------------------------------*/
    private void saveImageAPIAboveQ(final Context context,
                                   final Bitmap bitmap,
                                   final Bitmap.CompressFormat mode,
                                   final String mimeType,
                                   final String displayName) throws IOException
    {

        // Relative path Pictures/Artpix; MediaStore places the image there under the given display
        // name.
        final String relativeLocation = Environment.DIRECTORY_PICTURES + "/" + NAME_CHILD_DIRECTORY;

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try
        {
            // Creates the gallery record first; the data is then streamed into the URI it returns.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
            {
                throw new IOException("Failed to create new MediaStore record.");
            }

            stream = resolver.openOutputStream(uri);

            if (stream == null)
            {
                throw new IOException("Failed to get output stream.");
            }

            // compress returns false rather than throwing on failure, so that case is turned into
            // an IOException to reach the cleanup below.
            if (!bitmap.compress(mode, JPEG_QUALITY, stream))
            {
                throw new IOException("Failed to save bitmap.");
            }

        }
        catch (IOException e)
        {

            // Removes the half-made MediaStore record so no empty image is left in the gallery,
            // then rethrows to the caller.
            if (uri != null)
            {
                resolver.delete(uri, null, null);
            }
            throw e;
        }
        finally
        {

            if (stream != null)
            {
                stream.close();
            }
        }
        Log.d(TAG, "saveImageAPIAboveQ path : " + relativeLocation);
    }
    /*-------------------------------------Save Gif API Below Q------------------------------*/
    private void saveGifAPIBelowQ(Context context,
                                  List<Frame> frameList,
                                  int scaleFactor,
                                  String name,
                                  int delayMS) throws IOException
    {
        // The file exists on disk before encoding; on an abort it is deleted so no empty GIF stays
        // in Pictures.
        File file = createFile(name, ".gif");
        if(gifEncodeToFile(frameList, scaleFactor, delayMS, file))
        {
            galleryAddPic(context, file.getAbsolutePath());
            Log.d(TAG, "saveGifAPIBelowQ path : " + file.getAbsolutePath());
        }
        else
        {
            if(file.delete())
            {
                Log.d(TAG, "saveGifAPIBelowQ gif save aborted");
            }
            else
            {
                Log.e(TAG, "saveGifAPIBelowQ " + file.getAbsolutePath() + " error delete");
            }
        }
    }
    /*---------------------------------Save Gif API Above Q----------------------------------*/
    private void saveGifAPIAboveQ(final Context context,
                                 final List<Frame> frameList,
                                 final int scaleFactor,
                                 final String displayName,
                                 int delayMS) throws IOException
    {
        // Cache folder for the temp file
        File cacheFolder = context.getCacheDir();
        if(!cacheFolder.exists())
        {
            if(!cacheFolder.mkdir())
            {
                Log.e(TAG, cacheFolder.getAbsolutePath() + " error mkdir()");
            }
        }

        // Deleting unnecessary temporary files
        for (File f : Objects.requireNonNull(cacheFolder.listFiles()))
        {
            // Empties every file in the app cache directory, not only earlier temp GIFs, before
            // making a new one.
            if(!f.delete())
            {
                Log.e(TAG, f.getAbsolutePath() + " error delete");
            }
            else
            {
                Log.d(TAG, "delete tempDataFile : " + f.getAbsolutePath());
            }
        }

        // createTempFile inserts a unique number between the prefix and the .gif suffix, so
        // repeated exports do not collide.
        File tempDataFile = File.createTempFile("tempFile", ".gif", cacheFolder);
        Log.d(TAG, "create tempDataFile : " + tempDataFile.getAbsolutePath());

        // GifEncoder writes to a file path, while MediaStore on Q only hands out a stream, so the
        // GIF is encoded to a cache file and copied afterwards.
        if (gifEncodeToFile(frameList, scaleFactor, delayMS, tempDataFile))
        {
            // Copy data from temp file to outputStream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole GIF is read into memory, so the buffer is as large as the finished file.
            try (FileInputStream inputStream = new FileInputStream(tempDataFile)) {
                FileUtils.copy(inputStream, outputStream);
            }

            // Deleting unnecessary temporary files
            if(tempDataFile.exists())
            {
                if(!tempDataFile.delete())
                {
                    Log.e(TAG, tempDataFile.getAbsolutePath() + " error delete");
                }
                else
                {
                    Log.d(TAG, "delete tempDataFile : " + tempDataFile.getAbsolutePath());
                }
            }

            final String relativeLocation = Environment.DIRECTORY_PICTURES + "/" + NAME_CHILD_DIRECTORY;

            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

            final ContentResolver resolver = context.getContentResolver();
            OutputStream stream = null;
            Uri uri = null;

            try
            {
                // Same MediaStore insert as for still images, with the GIF MIME type.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null)
                {
                    throw new IOException("Failed to create new MediaStore record.");
                }

                stream = resolver.openOutputStream(uri);

                if (stream == null)
                {
                    throw new IOException("Failed to get output stream.");
                }
                // Writing results to file from outputStream
                stream.write(outputStream.toByteArray());
            }
            catch (IOException e)
            {
                if (uri != null)
                {
                    resolver.delete(uri, null, null);
                }
                throw e;
            }
            finally
            {
                if (stream != null)
                {
                    stream.close();
                }
                // The in-memory buffer is closed on both the success and the failure path.
                outputStream.close();
            }
            Log.d(TAG, "saveImageAPIAboveQ path : " + relativeLocation);
        }
        else
        {
            // In the event of a mistake or forced cancellation by the user
            // Deleting unnecessary temporary files
            if(tempDataFile.exists())
            {
                if(!tempDataFile.delete())
                {
                    Log.e(TAG, "saveGifAPIAboveQ " + tempDataFile.getAbsolutePath() + " error delete");
                }
                else
                {
                    Log.d(TAG, "delete tempDataFile : " + tempDataFile.getAbsolutePath());
                }
            }

            Log.d(TAG, "saveGifAPIAboveQ gif save aborted");
        }
    }
    /*-------------------------------------Gif Encoding in File------------------------------*/
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean gifEncodeToFile(List<Frame> frameList,
                                   int scaleFactor,
                                   int delayMS,
                                   File file) throws FileNotFoundException
    {
        // Size comes from the first frame times scaleFactor; every frame is assumed to share it,
        // and an empty list throws. Example: a 32-row grid at scaleFactor 10 gives height 320.
        int height = frameList.get(0).getFrame().length * scaleFactor;
        int width = frameList.get(0).getFrame()[0].length * scaleFactor;

        GifEncoder encoder = new GifEncoder();

        // The encoder is initialised only for the three ENCODING_TYPE_* values.
        switch (gifQuality)
        {
            case ENCODING_TYPE_SIMPLE_FAST:
            {
                Log.d(TAG, "ENCODING_TYPE_SIMPLE_FAST");
                encoder.init(width, height, file.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
                break;
            }
            case ENCODING_TYPE_FAST:
            {
                Log.d(TAG, "ENCODING_TYPE_FAST");
                encoder.init(width, height, file.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_FAST);
                break;
            }
            case ENCODING_TYPE_NORMAL_LOW_MEMORY:
            {
                Log.d(TAG, "ENCODING_TYPE_NORMAL_LOW_MEMORY");
                encoder.init(width, height, file.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY);
                break;
            }
        }
        Log.d(TAG, "start gif encoding");
        for(int i = 0; i < frameList.size(); i++)
        {
            // Checked once per frame, so a cancel takes effect after the current frame at most. A
            // cancelled encode closes the encoder and returns false.
            if(mCleared)//cancel encoding
            {
                Log.d(TAG, "encode gif thread interrupted");
                encoder.close();
                return false;
            }
            // Only frames whose isExceptions() is true are encoded. Progress is posted as index
            // plus one, so skipping frame 1 of three posts 1 and then 3.
            if (frameList.get(i).isExceptions()) //for the "exception frames" marks
            {
                Bitmap bitmap = UtilTools.frameToBitmap(frameList.get(i).getFrame(), scaleFactor);
                if(!mPremium && watermark)
                {
                    bitmap = addWaterMarkToBitmap(bitmap);
                }
                // Every encoded frame gets the same delayMS.
                encoder.encodeFrame(bitmap, delayMS);
                mEncoderProgress.postValue(i+1);
                Log.d(TAG, "encoding frame number : " + (i+1) + " from : " + frameList.size());
            }
        }
        // Closing finishes the GIF file; only this path returns true.
        encoder.close();
        Log.d(TAG, "end gif encoding");
        return true;
    }
    /*------------------------------Watermark----------------------------------------------*/
    private Bitmap addWaterMarkToBitmap(Bitmap src)
    {
        Bitmap result = Bitmap.createBitmap(src.getWidth(),  src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Width is the image diagonal divided by 6, and height is a third of that. Example: for a
        // 320x320 image, sqrt(204800) is about 452.5, cast to 452, then 452/6 = 75 wide and 75/3 =
        // 25 high.
        int waterMarkW = (int)Math.sqrt(result.getWidth() * result.getWidth() + result.getHeight() * result.getHeight()) / COEFFICIENT_WATERMARK_SIZE;
        int waterMarkH = waterMarkW / 3;
        // Scaled without filtering, so pixel-art edges stay hard.
        Bitmap bitmapWatermark = Bitmap.createScaledBitmap(mBitmapWaterMark, waterMarkW, waterMarkH, false);
        Log.d(TAG, "size watermark w:"  + mBitmapWaterMark.getWidth()
                + " h:" + mBitmapWaterMark.getHeight()
                + " resize w:" + bitmapWatermark.getWidth() + " h:" + bitmapWatermark.getHeight() );
        // Anchored to the bottom-right corner; in the 320x320 example it is drawn at x 245, y 295.
        canvas.drawBitmap(bitmapWatermark, result.getWidth() - bitmapWatermark.getWidth(), result.getHeight() - bitmapWatermark.getHeight(), null);
        return result;
    }
    /*---------------------------------Helper methods----------------------------------------*/
    /*---------------------------------createFileName----------------------------------------*/
    private String createFileName ()
    {
        // Produces a timestamp in the DATE_FORMAT pattern followed by an underscore. On Q and
        // later it is the display name as is; below Q, createTempFile appends a unique number and
        // the extension after the underscore.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return sdf.format(new Date()) + "_";
    }
    /*---------------------------------createFile---------------------------------------------*/
    private File createFile(String fileName, String mimeType) throws IOException {
        // The second argument is the file suffix, such as .jpg, not a MIME type. Pictures and then
        // Artpix are created if they are missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File storageDir = new File(dir.getAbsolutePath(), NAME_CHILD_DIRECTORY);
        if(!storageDir.exists())
        {
            storageDir.mkdir();
        }
        return File.createTempFile(fileName, mimeType, storageDir);
    }
    /*---------------------------------galleryAddPic----------------------------------------*/
    private void galleryAddPic(Context context, String currentPhotoPath)
    {
        // Asks the media scanner to index the file at this path so gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

    }
    /**
     * Must be set before a save starts; each save reads it when stamping.
     */
    public void setPremium(boolean premium) {
        mPremium = premium;
    }
}
