/*
 * Builds the intents for picking from the gallery, taking a photo and cropping, and processes
 * their results in handleResult. The caller's CropParams holds the target uri in the cache folder.
 * The gallery intent crops straight into params.uri. The camera intent writes the photo to
 * params.uri; when params.enable is set, handleResult points params.uri at a new file and asks the
 * handler to start a crop of the photo with REQUEST_CROP. Once a non-empty file exists, the
 * handler gets onPhotoCropped and, if params.compress is set, a compressed copy through
 * onCompressed. File Uris are wrapped by FileProvider before they are handed to other apps.
 */
package com.peltetec.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.peltetec.CloudsMoveApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 选图、拍照、裁剪和压缩的入口：生成Intent，并在onActivityResult里处理结果
 */
public class CropHelper {

    /** 从相册选图并裁剪 */
    public static final int REQUEST_CROP = 127;
    /** 拍照 */
    public static final int REQUEST_CAMERA = 128;

    /**
     * A subfolder of the external cache, or of the internal cache when external storage is
     * unavailable.
     */
    private static final String CROP_CACHE_FOLDER = "PhotoCropper";

    /**
     * 在缓存目录里生成一个新的图片文件Uri
     */
    public static Uri generateUri() {
        File cacheFolder = getCacheDir();
        if (!cacheFolder.exists()) cacheFolder.mkdirs();
        // A random UUID name keeps a new image from overwriting earlier ones in the folder.
        return Uri.fromFile(new File(cacheFolder, "image-" + UUID.randomUUID() + ".jpg"));
    }

    /**
     * 相册选图，裁剪后的图片直接写入params.uri
     */
    public static Intent buildGalleryIntent(CropParams params) {
        // Without params.enable no crop extras are added, and the result is then resolved from the
        // returned data Uri in the REQUEST_CROP branch.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        if (params.enable) putCropExtras(intent, params);
        return intent;
    }

    /**
     * 拍照，照片写入params.uri
     */
    public static Intent buildCameraIntent(CropParams params) {
        // The grant flags let the camera app write through the content Uri that shareable returns.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, shareable(params, params.uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** 缓存目录里的文件交给别的应用时用FileProvider的content Uri（见AndroidManifest和res/xml/crop_paths） */
    private static Uri shareable(CropParams params, Uri fileUri) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest; FileProvider throws IllegalArgumentException for a file
        // outside its configured paths.
        return FileProvider.getUriForFile(params.context, params.context.getPackageName() + ".fileprovider",
                new File(fileUri.getPath()));
    }

    /**
     * 裁剪source，结果写入params.uri
     */
    private static Intent buildCropIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(shareable(params, source), params.type);
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        // The crop app is told to write its result to params.uri through EXTRA_OUTPUT, using the
        // same FileProvider wrapping as the camera.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                .putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, shareable(params, params.uri));
    }

    /**
     * 在onActivityResult里调用：127为裁剪结果，128为拍照结果（需要裁剪时交给handler以127发起裁剪）
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) return;

        // Cancel is reported before params is checked; result codes other than OK and CANCELED are
        // ignored without a callback.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) return;

        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        switch (requestCode) {
            case REQUEST_CROP:
                File cropped = new File(params.uri.getPath());
                // Used when the gallery returned the picked image without writing a cropped file:
                // the picked Uri is resolved to a path instead.
                if ((!cropped.exists() || cropped.length() == 0) && data != null && data.getData() != null) {
                    // 相册没有按裁剪参数写出图片时，用选中的图片
                    String path = CropFileUtils.getSmartFilePath(params.context, data.getData());
                    // The new path may lie outside the cache folder, so clearCacheDir does not
                    // delete it.
                    if (path != null) params.uri = Uri.fromFile(new File(path));
                }
                onPhotoReady(handler, params);
                break;
            case REQUEST_CAMERA:
                if (params.enable) {
                    // 拍好的照片另存一个Uri，裁剪结果写入新的params.uri
                    Uri photo = params.uri;
                    params.refreshUri();
                    // The handler starts the crop; its result comes back through handleResult as
                    // REQUEST_CROP.
                    handler.handleIntent(buildCropIntent(photo, params), REQUEST_CROP);
                } else {
                    onPhotoReady(handler, params);
                }
                break;
        }
    }

    private static void onPhotoReady(CropHandler handler, CropParams params) {
        File file = new File(params.uri.getPath());
        // A missing or empty file counts as a failure, and no callbacks follow.
        if (!file.exists() || file.length() == 0) {
            handler.onFailed("图片不存在");
            return;
        }
        // Called before compression, so the handler already has the full-size image even if
        // compression then fails.
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            try {
                // The compressed copy goes to a new file in the same cache folder, so
                // clearCacheDir removes it too.
                Uri compressed = generateUri();
                CompressImageUtils.compress(file, new File(compressed.getPath()),
                        params.compressWidth, params.compressHeight, params.compressQuality);
                handler.onCompressed(compressed);
            } catch (IOException e) {
                handler.onFailed(e.getMessage());
            }
        }
    }

    /**
     * 删除缓存目录里的图片
     */
    public static void clearCacheDir() {
        File[] files = getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            // Failed deletions are ignored.
            file.delete();
        }
    }

    private static File getCacheDir() {
        CloudsMoveApplication app = CloudsMoveApplication.instance;
        File root = app.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        if (root == null) root = app.getCacheDir();
        return new File(root, CROP_CACHE_FOLDER);
    }
}
