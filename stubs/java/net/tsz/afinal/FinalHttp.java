/*
 * Stand-in for afinal (net.tsz.afinal), which no registry serves: FinalHttp.download fetches a URL
 * with HttpURLConnection on a worker thread into the target file, and reports on the main thread
 * the progress (at most once a second, and at the end), then success with the File, or failure
 * (an HTTP status other than 2xx or an I/O error; a partly written file is deleted). It does not
 * resume downloads or do afinal's other requests.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void download(final String url, final String target, final AjaxCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                boolean writing = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                        }
                        final long count = connection.getContentLengthLong();
                        File parent = file.getAbsoluteFile().getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        writing = true;
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            long current = 0;
                            long reported = 0;
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                current += n;
                                if (System.currentTimeMillis() - reported >= 1000) {
                                    reported = System.currentTimeMillis();
                                    loading(callBack, count, current);
                                }
                            }
                            loading(callBack, count, current);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    if (writing) {
                        file.delete();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }
}
