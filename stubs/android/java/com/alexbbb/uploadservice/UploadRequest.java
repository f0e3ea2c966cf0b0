// Stand-in for android-upload-service's UploadRequest (library not served), written from the app's calls.
package com.alexbbb.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UploadRequest {
    final String uploadId;
    final String url;
    final List<String[]> parameters = new ArrayList<String[]>();
    final List<String[]> files = new ArrayList<String[]>();

    public UploadRequest(Context context, String uploadId, String url) {
        this.uploadId = uploadId;
        this.url = url;
    }

    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        files.add(new String[] { path, parameterName, fileName, contentType });
    }

    public void addParameter(String paramName, String paramValue) {
        parameters.add(new String[] { paramName, paramValue });
    }

    // this stand-in shows no notification
    public void setNotificationConfig(int iconResourceID, String title, String message, String completed,
            String error, boolean autoClearOnSuccess) {
    }
}
