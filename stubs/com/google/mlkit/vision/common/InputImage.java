// Stand-in for ML Kit's InputImage: keeps the brightness (Y) plane of a camera frame for the barcode stand-in to read.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {
    private final byte[] luminance;
    private final int rowStride;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(byte[] luminance, int rowStride, int width, int height, int rotationDegrees) {
        this.luminance = luminance;
        this.rowStride = rowStride;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /** Copies the first plane of a YUV frame, which holds one brightness byte per pixel. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        // ML Kit throws IllegalArgumentException for a rotation other than 0, 90, 180 or 270, but
        // this stub accepts any value and reads plane 0 whatever the image format.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        buffer.rewind();
        // The last row may be shorter than the row stride; the copy is padded to full rows.
        byte[] bytes = new byte[Math.max(buffer.remaining(), plane.getRowStride() * image.getHeight())];
        buffer.get(bytes, 0, buffer.remaining());
        return new InputImage(bytes, plane.getRowStride(), image.getWidth(), image.getHeight(), rotationDegrees);
    }

    public byte[] getLuminance() { return luminance; }

    public int getRowStride() { return rowStride; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getRotationDegrees() { return rotationDegrees; }
}
