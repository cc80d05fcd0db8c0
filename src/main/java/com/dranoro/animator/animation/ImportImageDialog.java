/*
 * Dialog that previews an image from a content URI at the animation's grid size, lets the user
 * rotate it in 90-degree steps, and on accept hands the result bitmap to the target fragment
 * through ImportImageListener. The grid size and URI arrive as fragment arguments from
 * newInstance, while the rotation angle survives recreation through the saved state. Decoding
 * reads the ImageDecoderView's width and height, so the first draw is posted to run after the view
 * is laid out, and each rotation opens and decodes the file again. If the file cannot be opened or
 * decoded, the listener's errorMessage is called and the dialog closes.
 */
package com.dranoro.animator.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.R;
import com.dranoro.animator.components.ImageDecoderView;
import com.dranoro.animator.util.DialogTools;

import java.io.FileDescriptor;
import java.io.IOException;

public class ImportImageDialog extends DialogFragment {

    private static final String ARGS_ANIMATION_WIDTH = "extra_animation_width_args";
    private static final String ARGS_ANIMATION_HEIGHT = "extra_animation_height_args";
    private static final String ARGS_URI_STRING = "extra_URI_string";
    private static final String TAG = "ImportImageDialog";
    public static final String IMPORT_IMAGE_DIALOG="import_image_dialog";
    private static final String VALUE_ANGLE = "value_angle";

    /**
     * Rotation in degrees: 0, 90, 180 or 270.
     */
    private int mAngle = 0;
    //Elements UI
    private ImageButton ib_cancel;
    private ImageButton ib_accept;
    private ImageButton ib_rotate;
    private ConstraintLayout settings_container;
    private ImageDecoderView mImageDecoderView;
    //Listener
    private ImportImageListener mImportImageListener;
    /**
     * Grid size of the animation, passed to ImageDecoderView along with the decoded bitmap.
     */
    private int mWidthPixelGird;
    private int mHeightPixelGird;
    private Uri mUriMedia;

    // adding firebase analytics tracking
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The width and height are the animation's pixel grid size. uriString is the URI string,
     * parsed in onCreate.
     */
    public static ImportImageDialog newInstance(int widthPixelGird, int heightPixel, String uriString) {
        final ImportImageDialog importImageDialog = new ImportImageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(ARGS_ANIMATION_WIDTH, widthPixelGird);
        bundle.putInt(ARGS_ANIMATION_HEIGHT, heightPixel);
        bundle.putString(ARGS_URI_STRING, uriString);
        importImageDialog.setArguments(bundle);
        return importImageDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidthPixelGird = getArguments().getInt(ARGS_ANIMATION_WIDTH, 0);
        mHeightPixelGird = getArguments().getInt(ARGS_ANIMATION_HEIGHT, 0);
        mUriMedia = Uri.parse(getArguments().getString(ARGS_URI_STRING, ""));
        if (savedInstanceState != null) {
            // Restores the rotation so a recreated dialog shows the image at the angle the user
            // chose.
            mAngle = savedInstanceState.getInt(VALUE_ANGLE, 0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VALUE_ANGLE, mAngle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The listener is the target fragment, not the activity; with no target fragment it
            // stays null, and accept then only dismisses.
            mImportImageListener = (ImportImageListener) getTargetFragment();
        } catch (ClassCastException cce) {
            throw new ClassCastException(requireActivity().toString()
                    + " must implement ImportImageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.import_dialog, null);

        // adding firebase analytics tracking
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        initView(view);
        DialogTools.dialogSizeSet(this, settings_container,
                360, 470, 361, 471);

        ib_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press re-decodes from the file at the new angle instead of rotating the
                // bitmap already shown.
                mAngle = getRotateAngle(mAngle);
                if (mUriMedia != null) {
                    drawPicture(mUriMedia, mAngle);
                }
            }
        });

        ib_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ib_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImportImageListener != null) {
                    // The result is whatever ImageDecoderView produces from the loaded bitmap and
                    // the grid size.
                    Bitmap bitmap = mImageDecoderView.getResultBitmap();
                    mImportImageListener.importImage(bitmap);
                    Log.d(TAG, "ImportImageListener.importImage(bitmap) : width -> "
                            + bitmap.getWidth() + " height -> " + bitmap.getHeight());
                }
                dismiss();
            }
        });

        mImageDecoderView = (ImageDecoderView) view.findViewById(R.id.image_decoder);
        // Posting waits until the view has been laid out, so getScaledPic reads its real size
        // rather than zero.
        mImageDecoderView.post(new Runnable() {
            @Override
            public void run() {
                if (mUriMedia != null) {
                    drawPicture(mUriMedia, mAngle);
                }
            }
        });

        return view;
    }

    private void drawPicture(Uri uriImg, int angle) {

        // try-with-resources closes the descriptor after decoding, whether or not it succeeds.
        try (ParcelFileDescriptor parcelFileDescriptor =
                     requireActivity().getContentResolver().openFileDescriptor(uriImg, "r")) {
            Bitmap bitmapImg = getScaledPic(parcelFileDescriptor.getFileDescriptor(), angle);

            // A null bitmap means BitmapFactory could not decode the file.
            if (bitmapImg == null) {
                if (mImportImageListener != null) mImportImageListener.errorMessage();
                Log.d(TAG, "ERROR FORMAT");
                dismiss();
                return;
            }

            Log.d(TAG, " mImageDecoderView.post(new Runnable() ->  view w/h -> "
                    + mImageDecoderView.getWidth() +  "/" + mImageDecoderView.getHeight()
                    + " bitmap w/h -> " + bitmapImg.getWidth() +  "/" + bitmapImg.getHeight()
                    + " angle = " + mAngle);
            // The grid and view sizes are passed height before width.
            mImageDecoderView.setBitmapLoaded(bitmapImg, mHeightPixelGird,
                    mWidthPixelGird, mImageDecoderView.getHeight(),
                    mImageDecoderView.getWidth());
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened is reported and closes the dialog, as one that cannot
            // be decoded.
            if (mImportImageListener != null) mImportImageListener.errorMessage();
            dismiss();
        }
    }

    /**
     * Returns the image rotated by angle and scaled to fit inside the ImageDecoderView, keeping
     * its aspect ratio, or null if decoding fails.
     */
    private Bitmap getScaledPic(FileDescriptor fileDescriptor, int angle) {

        double targetW = mImageDecoderView.getWidth();
        double targetH = mImageDecoderView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass reads only the image's size into outWidth and outHeight and allocates no
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(-1, -1, -1, -1), bmOptions);

        // Determine how much to scale down the image
        double photoW, photoH;
        // A quarter turn swaps the axes, so a 4000x3000 photo at 90 degrees is measured as 3000
        // wide and 4000 high.
        if (angle == 90 || angle == 270) {
            photoW = bmOptions.outHeight;
            photoH = bmOptions.outWidth;
        } else {
            photoW = bmOptions.outWidth;
            photoH = bmOptions.outHeight;
        }

        // adding firebase analytics tracking
        Bundle bundle = new Bundle();
        // Logged as height/width after the axis swap for rotation.
        String stringMessage = photoH + "/" + photoW;
        bundle.putString("SIZE", stringMessage);
        firebaseAnalytics.logEvent("ImportSize", bundle);

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap;
        double fitScale;
        // grow is how many times the image exceeds the view on its tighter axis; a 1600x900 image
        // in an 800x600 view gives max(2, 1.5) = 2.
        double grow = Math.max((photoW) / (targetW),
                (photoH) / (targetH));
        // Large images are decoded subsampled and then fitted exactly by fitScale. BitmapFactory
        // rounds inSampleSize down to a power of two, so 5 decodes at 1000x750 and fitScale 0.8
        // gives 800x600.
        if (grow >= 1) {

            bmOptions.inJustDecodeBounds = false;
            // Rounding up turns grow 2.3 into a sample size of 3.
            int scaleFactor = (int) Math.ceil(grow);
            bmOptions.inSampleSize = scaleFactor;
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(-1, -1, -1, -1),
                    bmOptions);
            if (bitmap == null) {
                return null;
            }

            // The subsampled bitmap is rotated first, so fitScale is worked out from the rotated
            // size.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            fitScale = Math.min((targetW) / (rotatedBitmap.getWidth()),
                    (targetH) / (rotatedBitmap.getHeight()));
            return  Bitmap.createScaledBitmap(rotatedBitmap, (int) Math.floor((rotatedBitmap.getWidth() * fitScale)),
                    (int) Math.floor((rotatedBitmap.getHeight() * fitScale)), false);

        } else {
            // Smaller images are decoded whole and scaled up to fill the tighter axis. A 200x100
            // photo in an 800x600 view gives fitScale 4 and 800x400.
            fitScale = Math.min((targetW) / (photoW),
                    (targetH) / (photoH));

            // No inSampleSize is set on this path, so the whole image is decoded at full size.
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            if (bitmap == null) {
                return null;
            }

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // photoW and photoH already describe the rotated image, so they match rotatedBitmap's
            // size.
            return Bitmap.createScaledBitmap(rotatedBitmap, (int) Math.floor((photoW * fitScale)),
                    (int) Math.floor((photoH * fitScale)), false);
        }

    }

    private void initView(View view) {
        ib_rotate = view.findViewById(R.id.rotate);
        settings_container = view.findViewById(R.id.settings_container);
        mImageDecoderView = view.findViewById(R.id.image_decoder);
        ib_accept = view.findViewById(R.id.accept);
        ib_cancel = view.findViewById(R.id.cancel);
    }

    /**
     * Steps the angle by 90 and wraps from 360 back to 0: 270 becomes 0.
     */
    private int getRotateAngle(int angle) {
        angle += 90;
        return angle < 360 ? angle : 0;
    }

    /**
     * Implemented by the target fragment: importImage receives the accepted bitmap, and
     * errorMessage is called when the image cannot be opened or decoded.
     */
    public interface ImportImageListener {
        void importImage(Bitmap bitmap);
        void errorMessage();
    }
}
