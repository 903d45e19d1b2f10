/*
 * Holds the settings for one crop or compress request as public mutable fields, each given a
 * default by the single constructor. The constructor ends by calling refreshUri, so every new
 * instance already carries a uri from CropHelper.generateUri. Callers change any field directly
 * afterwards, and call refreshUri again when they need a new uri.
 */
package com.peltetec.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 封装了剪切图片需要用到的各参数
 */
public class CropParams {
    /**
     * Used for both aspectX and aspectY, so the default crop frame is 1:1.
     */
    public static final int DEFAULT_ASPECT = 1;
    /** 存放图片的类型 */
    public static final String CROP_TYPE = "image/*";
    /** 输出的图片的格式 */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    /** 压缩图片的宽度 */
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    /** 压缩图片的高度 */
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;
    /** 压缩图片的质量 */
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    /** 裁剪后输出的默认宽度 */
    public static final int DEFAULT_OUTPUT = 200;

    /**
     * Whatever CropHelper.generateUri returned on the most recent refreshUri call, including the
     * one made by the constructor.
     */
    public Uri uri;
    /** 文件类型 */
    public String type;
    /** 文件格式 */
    public String outputFormat;
    /** Intent.putExtra("crop","true") 发送给裁剪后的Intent一个"crop"的extra */
    public String crop;
    /** 裁剪框X方向的比例，int类型 */
    public int aspectX;
    /** 裁剪框Y方向的比例，int类型   */
    public int aspectY;
    /** 输出的图片,setOutputX(),int类型 */
    public int outputX;
    /** 输出的图片,setOutputY(),int类型 */
    public int outputY;
    /** 是否按照裁剪框的比例展示图片 */
    public boolean scale;
    /** 返回图片数据? */
    public boolean returnData;
    /** 无人脸识别，true时不启用人脸识别  */
    public boolean noFaceDetection;
    /** 设置取出到的缩略图的宽度 */
    public int compressWidth;
    /** 设置取出到的缩略图的高度 */
    public int compressHeight;
    public Context context;
    /** 判断是否需要放大 */
    public boolean scaleUpIfNeeded;
    /** 是否开启裁剪 */
    public boolean enable;
    /** 是否旋转至合适的方向 */
    public boolean rotateToCorrectDirection;
    /** 是否进行压缩 */
    public boolean compress;
    /** 设置压缩图片的质量,int值 */
    public int compressQuality;

    /**
     * Fills every field with a default: a 200 by 200 square crop output, compression off but
     * preset to 640 by 854 at quality 90, face detection off, scaling up allowed, rotation
     * correction off and cropping enabled.
     */
    public CropParams(Context context) {
        this.context = context;
        this.type = CROP_TYPE;
        this.outputFormat = OUTPUT_FORMAT;
        this.crop = "true";
        this.aspectX = DEFAULT_ASPECT; // 裁剪框的宽高比为1:1
        this.aspectY = DEFAULT_ASPECT;
        this.outputX = DEFAULT_OUTPUT;
        this.outputY = DEFAULT_OUTPUT;
        this.scale = true;
        this.returnData = false;
        this.noFaceDetection = true; // no face detection
        this.compress = false;
        this.compressQuality = DEFAULT_COMPRESS_QUALITY;
        this.scaleUpIfNeeded = true;
        this.compressWidth = DEFAULT_COMPRESS_WIDTH;
        this.compressHeight = DEFAULT_COMPRESS_HEIGHT;
        this.rotateToCorrectDirection = false;
        this.enable = true;
        refreshUri();
    }

    public void refreshUri() {
        uri = CropHelper.generateUri();
    }
}
