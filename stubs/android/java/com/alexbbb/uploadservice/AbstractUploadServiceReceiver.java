// Stand-in for android-upload-service's AbstractUploadServiceReceiver (library not served),
// written from the app's calls: a registered receiver gets every upload's events on the main thread.
package com.alexbbb.uploadservice;

import android.content.Context;

public abstract class AbstractUploadServiceReceiver {

    /**
     * Context ignored, unlike the library's broadcast registration.
     */
    public void register(Context context) {
        UploadService.receivers.add(this);
    }

    public void unregister(Context context) {
        UploadService.receivers.remove(this);
    }

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
