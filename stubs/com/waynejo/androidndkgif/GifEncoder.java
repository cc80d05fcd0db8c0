// Stand-in for the GIF encoder of com.waynejo.androidndkgif (a native library, not served here).
// It writes a real animated GIF with the JDK's javax.imageio GIF writer: one image per frame, each
// with its own delay, looping forever. The encoding types all give the same output here.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes frames through one javax.imageio GIF writer and output stream held between calls. init
 * deletes any file already at path, opens the stream and starts the write sequence. encodeFrame
 * copies the bitmap into a width-by-height RGB image and writes it with its own frame metadata.
 * close ends the sequence and disposes the writer. Calls go init, frames, close; before init or
 * after close, encodeFrame returns false.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST,
        ENCODING_TYPE_NORMAL_LOW_MEMORY,
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    private int mWidth;
    private int mHeight;
    private ImageWriter mWriter;
    private ImageOutputStream mOutput;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        File file = new File(path);
        try {
            if (file.exists() && !file.delete()) throw new FileNotFoundException(path);
            mOutput = ImageIO.createImageOutputStream(file);
        } catch (IOException e) {
            throw new FileNotFoundException(path + ": " + e.getMessage());
        }
        if (mOutput == null) throw new FileNotFoundException(path);
        mWidth = width;
        mHeight = height;
        mWriter = ImageIO.getImageWritersByFormatName("gif").next();
        mWriter.setOutput(mOutput);
        try {
            mWriter.prepareWriteSequence(null);
        } catch (IOException e) {
            throw new FileNotFoundException(path + ": " + e.getMessage());
        }
    }

    /** Adds the bitmap as the next frame, shown for delayMs; false when it can't be written. */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (mWriter == null) return false;
        int[] pixels = new int[mWidth * mHeight];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, Math.min(mWidth, bitmap.getWidth()), Math.min(mHeight, bitmap.getHeight()));
        BufferedImage image = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, mWidth, mHeight, pixels, 0, mWidth);
        try {
            IIOMetadata metadata = mWriter.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            setFrameMetadata(metadata, delayMs);
            mWriter.writeToSequence(new IIOImage(image, null, metadata), null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (mWriter == null) return;
        try {
            mWriter.endWriteSequence();
            mOutput.close();
        } catch (IOException ignored) {
        } finally {
            mWriter.dispose();
            mWriter = null;
        }
    }

    /** The frame's delay (in hundredths of a second) and, on every frame, the endless loop. */
    private static void setFrameMetadata(IIOMetadata metadata, int delayMs) throws IIOInvalidTreeException {
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
        IIOMetadataNode control = child(root, "GraphicControlExtension");
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("userInputFlag", "FALSE");
        control.setAttribute("transparentColorFlag", "FALSE");
        control.setAttribute("delayTime", Integer.toString(Math.round(delayMs / 10f)));
        control.setAttribute("transparentColorIndex", "0");

        IIOMetadataNode application = new IIOMetadataNode("ApplicationExtension");
        application.setAttribute("applicationID", "NETSCAPE");
        application.setAttribute("authenticationCode", "2.0");
        application.setUserObject(new byte[]{1, 0, 0});
        child(root, "ApplicationExtensions").appendChild(application);

        metadata.setFromTree(FORMAT, root);
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) return (IIOMetadataNode) root.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
