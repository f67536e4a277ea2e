package cn.pelvitec.joke.util.net;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.pelvitec.joke.R;
import cn.pelvitec.joke.util.ToastMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the APK named by the extras "downloadUrl" and "version" to external storage, where
 * the package installer can read it, and then opens the installer on it.
 */
public class AppUpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("downloadUrl");
        final File file = new File(getExternalCacheDir(), "joke_" + intent.getStringExtra("version") + ".apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastMaker.showToastShort(AppUpgradeService.this, R.string.update_download_fail);
                        }
                    });
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Copies the HTTP reply body into file; an HTTP error status throws like a network failure.
     */
    private void download(String url, File file) throws IOException {
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.close();
        in.close();
    }
}
