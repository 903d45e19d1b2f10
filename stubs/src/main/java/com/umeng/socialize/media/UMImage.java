// Replacement for the Umeng share SDK (not served here): an image to share, given by URL.
// The device share sheet used by this stand-in only sends text, so the image is not attached.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
