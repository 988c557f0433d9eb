/*
 * Renders a string as a black-on-white QR code Bitmap using ZXing's MultiFormatWriter.
 */
package com.alnorel.mobileconcierge.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeGenerator {

    /**
     * Returns null when ZXing rejects the arguments with IllegalArgumentException, and lets
     * WriterException propagate to the caller.
     */
    public static Bitmap generateQRCode(String code, int size) throws WriterException {
        final BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, size, size, null);
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        // The bitmap size is taken from the matrix rather than from size, because ZXing may return
        // a matrix of a different size.
        final int bitMatrixWidth = bitMatrix.getWidth();
        final int bitMatrixHeight = bitMatrix.getHeight();
        final int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row, so with width 200 the module at (5, 2) goes to index
            // 2*200+5 = 405.
            final int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
}
