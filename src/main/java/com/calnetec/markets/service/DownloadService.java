/*
 * Runs apk downloads inside a started service. The static intent helpers send download, pause or
 * pause-all commands to onStartCommand. A download is queued on a three-thread pool; a pause
 * cancels a running OkHttp call. Each transfer writes to a ".part" file and renames it to the apk
 * when complete, broadcasting connecting, progress, complete, paused or error states with the
 * caller's row position. mCalls is the shared record of live downloads: an entry is added before a
 * task is queued and removed by the task itself, which also blocks duplicate starts of the same
 * url.
 */
package com.calnetec.markets.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.utils.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads game apks into BaseUtils.getDownLoadFileDir() as "name.apk" and reports every status
 * change with a local broadcast (extras "extra_position" and "extra_app_info"), which
 * HomeFragment.DownloadReceiver applies to its rows.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    private static final String ACTION_DOWNLOAD_BROAD_CAST = "com.aspsine.multithreaddownload.demo:action_download_broad_cast";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_APP_INFO = "extra_app_info";

    private static final String ACTION_DOWNLOAD = "download";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_PAUSE_ALL = "pause_all";
    private static final String EXTRA_TAG = "extra_tag";

    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_DOWNLOADING = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_ERROR = 5;
    private static final int STATUS_COMPLETE = 6;

    /** Running downloads by tag (the apk url). */
    private final Map<String, Call> mCalls = new ConcurrentHashMap<>();
    /**
     * At most three transfers run at once. Further ones wait in the queue while already showing
     * connecting.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static void intentDownload(Context context, int position, String tag, AppInfo info) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_APP_INFO, info);
        context.startService(intent);
    }

    public static void intentPause(Context context, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_PAUSE);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    public static void intentPauseAll(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_PAUSE_ALL);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String tag = intent.getStringExtra(EXTRA_TAG);
            switch (intent.getAction()) {
                case ACTION_DOWNLOAD:
                    // A missing position reads as -1. The service only echoes it back in the
                    // broadcasts.
                    download(intent.getIntExtra(EXTRA_POSITION, -1), tag,
                            (AppInfo) intent.getSerializableExtra(EXTRA_APP_INFO));
                    break;
                case ACTION_PAUSE:
                    pause(tag);
                    break;
                case ACTION_PAUSE_ALL:
                    // ConcurrentHashMap's iterator tolerates workers removing entries during this
                    // loop.
                    for (String running : mCalls.keySet()) {
                        pause(running);
                    }
                    break;
            }
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated to
        // resume downloads.
        return START_NOT_STICKY;
    }

    private void download(final int position, final String tag, final AppInfo info) {
        // A url already in mCalls is ignored, so a second tap while that download runs starts
        // nothing.
        if (tag == null || info == null || mCalls.containsKey(tag)) {
            return;
        }
        final Call call = App.defaultOkHttpClient().newCall(new Request.Builder().url(tag).build());
        // Registered before the task is queued, so a pause that arrives while the task still waits
        // for a thread can cancel it. The canceled call then fails at execute and is reported as
        // paused.
        mCalls.put(tag, call);
        send(position, STATUS_CONNECTING, 0, "");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(BaseUtils.getDownLoadFileDir(), info.getName() + ".apk");
                // The apk name appears only after a complete transfer, so a half-written file
                // never carries the final name.
                File part = new File(target.getPath() + ".part");
                try {
                    fetch(call, part, position);
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot move " + part + " to " + target);
                    }
                    send(position, STATUS_COMPLETE, 100, "");
                } catch (IOException e) {
                    // Any failure, a pause included, deletes the partial file, so the next
                    // download of that url starts from zero.
                    part.delete();
                    AppConfig.Log.e(TAG, "download " + tag + ": " + e.getMessage());
                    // A pause cancels the call, which makes the blocked read throw. isCanceled
                    // tells that case apart from a real error.
                    send(position, call.isCanceled() ? STATUS_PAUSED : STATUS_ERROR, 0, "");
                } finally {
                    // Removing the tag in finally lets the same url be downloaded again after any
                    // outcome.
                    mCalls.remove(tag);
                }
            }
        });
    }

    private void fetch(Call call, File part, int position) throws IOException {
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code());
        }
        long total = response.body().contentLength();
        long done = 0;
        long start = System.currentTimeMillis();
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Example: 500,000 of 2,000,000 bytes gives 25. An unknown length (-1) keeps
                // progress at 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Broadcasts only when the whole percent changes, at most 101 times per file,
                // rather than on every 8 KiB chunk.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Clamped to 1 ms so that a first chunk arriving in the same millisecond does
                    // not divide by zero. Example: 512,000 bytes in 2,000 ms gives 512,000 × 1000
                    // / 2000 / 1024 = 250 KB/s.
                    long millis = Math.max(1, System.currentTimeMillis() - start);
                    send(position, STATUS_DOWNLOADING, progress, (done * 1000 / millis / 1024) + "KB/s");
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void pause(String tag) {
        Call call = tag == null ? null : mCalls.get(tag);
        if (call != null) {
            call.cancel();
        }
    }

    private void send(int position, int status, int progress, String perSize) {
        // Only status, progress and speed are filled in; the game fields stay empty in this
        // broadcast copy.
        AppInfo info = new AppInfo();
        info.setStatus(status);
        info.setProgress(progress);
        info.setDownloadPerSize(perSize);
        Intent intent = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_APP_INFO, info);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        for (Call call : mCalls.values()) {
            call.cancel();
        }
        // shutdown still lets queued tasks run. Their calls were canceled above, so they end as
        // paused.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
