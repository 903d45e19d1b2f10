/*
 * Reads only the image size, decodes the image subsampled by a power of two, scales it down
 * exactly to fit the box, and writes it as JPEG.
 */
package com.peltetec.photocropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩：按宽高缩小，再以JPEG质量写出
 */
public class CompressImageUtils {

    /**
     * 把source缩小到不超过maxWidth x maxHeight（保持比例），以quality写成JPEG到target
     */
    public static void compress(File source, File target, int maxWidth, int maxHeight, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        // A bounds-only decode returns no bitmap, so non-positive sizes are the only sign that the
        // file cannot be decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("无法读取图片");

        // 先按2的幂采样，减少解码的内存
        options.inSampleSize = 1;
        // Doubles the sample size while the next step still covers both limits, so the decoded
        // image never falls below the box. Example: 4000x3000 into 1000x1000 gives 2 (4000/4
        // passes but 3000/4=750 fails), so it decodes to 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("无法读取图片");

        // 再精确缩放到限定的宽高之内
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // scale is capped at 1, so small images are not enlarged. In the example, min(1000/2000,
        // 1000/1500) = 0.5 gives 1000x750.
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object, which must not be recycled.
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }

        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("图片压缩失败");
        } finally {
            // Closing and recycling run even when compress fails; target may then hold a partly
            // written file.
            out.close();
            bitmap.recycle();
        }
    }
}
