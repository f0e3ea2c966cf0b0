// Stand-in for android-upload-service's UploadService (library not served), written from the app's calls:
// a multipart/form-data POST on a background thread, its events sent to the registered receivers.
package com.alexbbb.uploadservice;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadService {
    static final List<AbstractUploadServiceReceiver> receivers = new CopyOnWriteArrayList<AbstractUploadServiceReceiver>();

    /**
     * Each call starts a new thread, so several uploads can run at the same time, and the events
     * go straight to the registered objects. The library's UploadService is an Android service
     * that is started through a context and sends its events as broadcasts.
     */
    public static void startUpload(final UploadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(request);
                } catch (final Exception e) {
                    deliver(new Event() {
                        void to(AbstractUploadServiceReceiver r) {
                            r.onError(request.uploadId, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static void upload(final UploadRequest request) throws Exception {
        String boundary = "-------UploadService" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        long total = 0, sent = 0;
        for (String[] file : request.files) {
            total += new File(file[0]).length();
            new FileInputStream(file[0]).close(); // an unreadable file fails here, not in a half-sent request
        }
        OutputStream out = conn.getOutputStream();
        for (String[] param : request.parameters)
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"\r\n\r\n"
                    + param[1] + "\r\n");
        byte[] buffer = new byte[8192];
        int lastProgress = -1;
        for (String[] file : request.files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[1] + "\"; filename=\""
                    + file[2] + "\"\r\nContent-Type: " + file[3] + "\r\n\r\n");
            InputStream in = new FileInputStream(file[0]);
            try {
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final int progress = (int) (sent * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        deliver(new Event() {
                            void to(AbstractUploadServiceReceiver r) {
                                r.onProgress(request.uploadId, progress);
                            }
                        });
                    }
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        out.close();
        final int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            for (int n; (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            in.close();
        }
        final String message = body.toString("UTF-8");
        conn.disconnect();
        deliver(new Event() {
            void to(AbstractUploadServiceReceiver r) {
                r.onCompleted(request.uploadId, code, message);
            }
        });
    }

    private static void write(OutputStream out, String text) throws Exception {
        out.write(text.getBytes("UTF-8"));
    }

    private abstract static class Event {
        abstract void to(AbstractUploadServiceReceiver receiver);
    }

    private static void deliver(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AbstractUploadServiceReceiver r : receivers)
                    event.to(r);
            }
        });
    }
}
