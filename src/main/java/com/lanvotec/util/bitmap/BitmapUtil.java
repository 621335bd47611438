/*
 * Offers stateless helpers plus one cached thread pool, which BitmapCache also uses for its
 * fetches. Decoding reads the whole input into memory, then reads only the image bounds. From
 * those, sampleSize picks a power-of-two step, and a second decode uses it, so the full-size image
 * is never allocated. The shape helpers draw through a BitmapShader onto a new ARGB_8888 bitmap
 * and leave the source bitmap unchanged.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lanvotec.util.KTLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmap helpers: cache keys, bounded decoding, JPEG bytes, round shapes, and the shared pool for
 * bitmap work in the background.
 */
public class BitmapUtil
{
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool()
    {
        return threadPool;
    }

    /**
     * A file-name-safe key for a URL: the MD5 of its UTF-8 bytes in hex.
     */
    public static String generateKey(String url)
    {
        try
        {
            // String.valueOf turns a null URL into the text "null", so null still yields a key
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte b : digest)
            {
                // b & 0xff turns the signed byte into 0 to 255, so each byte prints as exactly two
                // hex digits, giving a 32-character key.
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        }
        catch (Exception e)
        {
            // Reached only when MD5 or UTF-8 is unavailable; the key is then the decimal hashCode,
            // which is shorter.
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }

    /**
     * The smallest power-of-two sample size that brings width x height within maxWidth x
     * maxHeight; a bound of 0 or less is no bound.
     */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight)
    {
        int sample = 1;
        // Example: 4000 x 3000 bounded by 1024 x 1024. At 1, 4000 > 1024, so the sample becomes 2.
        // At 2, 2000 > 1024, so it becomes 4. At 4, 1000 and 750 both fit, so the result is 4.
        while ((maxWidth > 0 && width / sample > maxWidth) || (maxHeight > 0 && height / sample > maxHeight))
        {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes an image file no larger than maxWidth x maxHeight; null when it can't be read.
     */
    public static Bitmap optimizeBitmap(String path, int maxWidth, int maxHeight)
    {
        try
        {
            // The stream is closed in finally even when decoding fails. The outer catch turns a
            // missing file or an OutOfMemoryError into null.
            InputStream in = new FileInputStream(path);
            try
            {
                return decode(readAll(in), maxWidth, maxHeight);
            }
            finally
            {
                in.close();
            }
        }
        catch (Throwable e)
        {
            KTLog.d("KTBitmapUtil", "optimizeBitmap failed: " + path, e);
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until read returns no bytes, so the whole image is buffered before
        // it is decoded.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Decodes image bytes no larger than maxWidth x maxHeight; null when they aren't an image.
     */
    static Bitmap decode(byte[] data, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
        // bitmap. Data that is not an image leaves them not positive, which the next check
        // catches.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static byte[] bitmapToJpeg(Bitmap bitmap)
    {
        return bitmapToJpeg(bitmap, 80);
    }

    /**
     * @return the JPEG bytes, or null when there is no bitmap or it can't be compressed
     */
    public static byte[] bitmapToJpeg(Bitmap bitmap, int quality)
    {
        if (bitmap == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? out.toByteArray() : null;
    }

    public static Bitmap createCircleBitmap(Bitmap bitmap)
    {
        return createCircleBitmapWithBorder(bitmap, 0, 0);
    }

    /**
     * The bitmap's centred square cut to a circle, with a ring of borderWidth pixels in
     * borderColor around it.
     */
    public static Bitmap createCircleBitmapWithBorder(Bitmap bitmap, int borderWidth, int borderColor)
    {
        if (bitmap == null)
        {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The square is cut from the middle. A 300 x 200 bitmap gives size 200, starting at x =
        // 50, y = 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderWidth > 0)
        {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke is centred on its path, so the radius is pulled in by half the border width
            // to keep the whole ring inside the bitmap. With size 200 and border 10, the ring is
            // drawn at radius 95 and covers 90 to 100.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius)
    {
        if (bitmap == null)
        {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same radius is used on both axes. The corners outside the rounded rectangle stay
        // transparent in the ARGB_8888 output.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
