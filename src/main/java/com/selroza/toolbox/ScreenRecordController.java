/*
 * Runs a screen recording from consent to saved file and manages the folder of finished videos.
 * start adds a ConsentFragment, whose answer reaches onConsent; that stores the grant and starts
 * ScreenRecordService. Once in the foreground, the service calls onServiceStarted, where begin
 * builds the projection, recorder and virtual display. stop, the projection's stop callback and a
 * failed begin all tear down through release, and listeners learn of each change on the main
 * thread. State lives in the singleton under its own monitor, and the file methods accept only
 * paths that videoFile places inside the record folder.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen recording: the user's consent, a media-projection foreground service, a MediaRecorder fed
 * by a virtual display, and the store of finished videos (an app folder of mp4 files).
 */
final class ScreenRecordController {
    /**
     * Called on the main thread with the recording flag as read when the change was announced.
     */
    interface Listener {
        void onRecordStateChanged(boolean recording);
    }

    /**
     * Subfolder of the app's Movies files directory, or of its internal files directory, that
     * holds every recording.
     */
    static final String FOLDER = "aiqu_screen_record";
    private static final String EXT = ".mp4";
    private static final ScreenRecordController INSTANCE = new ScreenRecordController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();
    private ScreenRecordQuality quality = ScreenRecordQuality.STANDARD;
    /**
     * True from a successful begin until release.
     */
    private boolean recording;
    /**
     * True from start until onServiceStarted finishes or consent is refused; together with
     * recording it blocks a second start.
     */
    private boolean pending;
    /**
     * elapsedRealtime at begin, the base for getElapsedMs.
     */
    private long startedAt;
    /**
     * Grant kept from onConsent until onServiceStarted uses it; consentData is cleared after that
     * single use.
     */
    private int consentResultCode;
    private Intent consentData;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    /**
     * File of the current or last recording; listPublicVideos hides it only while recording is
     * true.
     */
    private File output;
    /**
     * Service kept while recording, so stop can finish it outside the lock.
     */
    private Service service;

    private ScreenRecordController() {
    }

    static ScreenRecordController get() {
        return INSTANCE;
    }

    synchronized boolean isRecording() {
        return recording;
    }

    /**
     * Affects only the next begin, which reads quality when it sizes the video; null leaves the
     * quality unchanged and returns false.
     */
    synchronized boolean setPublicQuality(AiquScreenRecordQuality publicQuality) {
        if (publicQuality == null) {
            return false;
        }
        quality = publicQuality.toInternalQuality();
        return true;
    }

    synchronized ScreenRecordQuality getQuality() {
        return quality;
    }

    /**
     * Returns 0 whenever no recording is running.
     */
    synchronized long getElapsedMs() {
        return recording ? SystemClock.elapsedRealtime() - startedAt : 0L;
    }

    /**
     * Duplicate adds are ignored, so each listener gets one call per change.
     */
    synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for consent; recording begins once the service runs. False while a recording or a
     * request is under way.
     */
    synchronized boolean start(Activity activity) {
        // A finishing activity cannot host the consent fragment.
        if (recording || pending || activity == null || activity.isFinishing()) {
            return false;
        }
        // Set before the consent screen appears, so a second start while it is shown returns
        // false.
        pending = true;
        activity.getFragmentManager().beginTransaction().add(new ConsentFragment(), ConsentFragment.TAG).commitAllowingStateLoss();
        return true;
    }

    /**
     * Releases under the lock, then finishes the service and notifies outside it. When nothing is
     * recording it returns at once. This also turns the projection's onStop, which release itself
     * triggers, into a no-op.
     */
    void stop() {
        Service stopped;
        synchronized (this) {
            if (!recording) {
                return;
            }
            // Captured before release clears the field.
            stopped = service;
            release();
        }
        if (stopped != null) {
            ScreenRecordService.finish(stopped);
        }
        notifyListeners();
    }

    /**
     * The consent screen's answer: on approval the foreground service is started, which must run
     * before the projection is taken (API 34).
     */
    void onConsent(Activity activity, int resultCode, Intent data) {
        Context app = activity.getApplicationContext();
        synchronized (this) {
            // A refusal or cancel clears pending so start works again, and a toast reports it.
            if (resultCode != Activity.RESULT_OK || data == null) {
                pending = false;
                Toast.makeText(app, "录屏已取消", Toast.LENGTH_SHORT).show();
                return;
            }
            consentResultCode = resultCode;
            consentData = data;
        }
        Intent intent = new Intent(app, ScreenRecordService.class);
        // From API 26 a background start of a service that must enter the foreground goes through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            app.startForegroundService(intent);
        } else {
            app.startService(intent);
        }
    }

    /**
     * Called by the service once it runs in the foreground: sets up projection, recorder and
     * virtual display, or gives up and stops the service.
     */
    void onServiceStarted(Service started) {
        // Without a pending grant, ok is false and the service is stopped at once. pending and
        // consentData are reset whether begin worked or not.
        boolean ok;
        synchronized (this) {
            if (!pending || consentData == null) {
                ok = false;
            } else {
                service = started;
                ok = begin(started);
                pending = false;
                consentData = null;
            }
        }
        if (!ok) {
            ScreenRecordService.finish(started);
            Toast.makeText(started.getApplicationContext(), "录屏启动失败", Toast.LENGTH_SHORT).show();
        }
        // Listeners hear both outcomes, success or failure.
        notifyListeners();
    }

    /**
     * Runs with the monitor held, from onServiceStarted. Any exception releases whatever was
     * already built and returns false.
     */
    private boolean begin(Context context) {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(consentResultCode, consentData);
            if (projection == null) {
                throw new IllegalStateException("no media projection");
            }
            // When the projection ends, whether from release or from the system, stop runs on the
            // main handler.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stop();
                }
            }, handler);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Scales down so the short side is at most quality.shortSide, and never scales up.
            // Example: a 1080×2400 screen at STANDARD gives scale 720/1080 ≈ 0.667, so the video
            // is 720×1600; & ~1 clears the low bit so both sides are even, e.g. 1601 becomes 1600.
            float scale = Math.min(1f, quality.shortSide / (float) Math.min(metrics.widthPixels, metrics.heightPixels));
            int width = Math.round(metrics.widthPixels * scale) & ~1;
            int height = Math.round(metrics.heightPixels * scale) & ~1;
            File dir = recordDir(context);
            dir.mkdirs();
            // Names the file after the local time, e.g. 20240101_120000.mp4.
            output = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + EXT);
            // MediaRecorder needs this order: source, then output format, then encoder and video
            // settings, then output file and prepare.
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(ScreenRecordQuality.FRAME_RATE);
            recorder.setVideoEncodingBitRate(quality.bitRate);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.prepare();
            // The recorder's input surface exists only after prepare; the display mirrors the
            // screen into it, and start follows once it is attached.
            display = projection.createVirtualDisplay("aiqu_screen_record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            recording = true;
            startedAt = SystemClock.elapsedRealtime();
            AiquSpeedDebug.d("ScreenRecordController.begin " + width + "x" + height + " quality=" + quality + " file=" + output);
            return true;
        } catch (Throwable t) {
            AiquSpeedDebug.e("ScreenRecordController.begin failed", t);
            release();
            return false;
        }
    }

    /**
     * Caller holds the monitor. Fields are nulled so a later begin starts from scratch.
     */
    private void release() {
        recording = false;
        pending = false;
        try {
            // stop can throw, for example when no frames were recorded or the recorder never
            // started; it is caught so release and the other teardown still run.
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Throwable t) {
            AiquSpeedDebug.e("ScreenRecordController.stop recorder failed", t);
        }
        if (recorder != null) {
            recorder.release();
        }
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        recorder = null;
        display = null;
        projection = null;
        // The service is only forgotten here; the caller finishes it.
        service = null;
    }

    /**
     * Listeners are copied under the lock and called on the main thread, so a listener may add or
     * remove listeners during its callback without disturbing the loop.
     */
    private void notifyListeners() {
        final boolean state;
        final List<Listener> copy;
        synchronized (this) {
            state = recording;
            copy = new ArrayList<Listener>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : copy) {
                    listener.onRecordStateChanged(state);
                }
            }
        });
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and then the internal
     * files directory is used.
     */
    static File recordDir(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return new File(base == null ? context.getFilesDir() : base, FOLDER);
    }

    /**
     * Newest first; the file being recorded is left out.
     */
    List<AiquScreenRecordVideo> listPublicVideos(Context context) {
        // A null context or an unreadable folder gives an empty list.
        List<AiquScreenRecordVideo> out = new ArrayList<AiquScreenRecordVideo>();
        File[] files = context == null ? null : recordDir(context).listFiles();
        if (files == null) {
            return out;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped so the newest lastModified comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        File current;
        synchronized (this) {
            current = recording ? output : null;
        }
        for (File file : files) {
            // Only regular .mp4 files are listed.
            if (file.isFile() && file.getName().endsWith(EXT) && !file.equals(current)) {
                out.add(new AiquScreenRecordVideo(file));
            }
        }
        return out;
    }

    /**
     * The new name keeps the .mp4 ending; false for a blank name, a name taken, or a file outside
     * the record folder.
     */
    boolean renamePublicVideo(Context context, String filePath, String newName) {
        // Example: "  clip.mp4 " becomes "clip", and the target is clip.mp4 beside the old file. A
        // "/" is refused so the name cannot leave the folder, and renameTo reports failure as
        // false.
        File file = videoFile(context, filePath);
        String name = newName == null ? "" : newName.trim();
        if (name.endsWith(EXT)) {
            name = name.substring(0, name.length() - EXT.length()).trim();
        }
        if (file == null || name.isEmpty() || name.contains("/")) {
            return false;
        }
        File target = new File(file.getParentFile(), name + EXT);
        return !target.exists() && file.renameTo(target);
    }

    boolean deletePublicVideo(Context context, String filePath) {
        // Only videos inside the record folder can be deleted; false also when delete fails.
        File file = videoFile(context, filePath);
        return file != null && file.delete();
    }

    /**
     * Copies the video into the shared Movies collection under the app's name.
     */
    boolean savePublicVideoToGallery(Context context, String filePath) {
        File file = videoFile(context, filePath);
        if (file == null) {
            return false;
        }
        // The app's name becomes the album folder; the cast expects the application context to be
        // an Application.
        String album = ToolboxAppInfo.appName((android.app.Application) context.getApplicationContext());
        try {
            // From API 29 the row is inserted with IS_PENDING 1 so other apps do not see a
            // half-written file; clearing it after the copy publishes the video.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + album);
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(file, out);
                }
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                // Before API 29 the copy goes straight into the public Movies/<app name> folder,
                // and the media scanner is then asked to index it; any failure, such as missing
                // write access, ends in the catch and returns false.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), album);
                dir.mkdirs();
                File target = new File(dir, file.getName());
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(file, out);
                }
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            }
            return true;
        } catch (Throwable t) {
            AiquSpeedDebug.e("ScreenRecordController.saveToGallery failed " + filePath, t);
            return false;
        }
    }

    /**
     * Opens the video in the device's player through the toolbox's FileProvider.
     */
    boolean playPublicVideo(Context context, String filePath) {
        File file = videoFile(context, filePath);
        if (file == null) {
            return false;
        }
        try {
            // The authority has to match the FileProvider declared for the toolbox; getUriForFile
            // throws for a file outside that provider's paths, which the catch turns into false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".aiqu.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starting an activity from a non-activity context requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            AiquSpeedDebug.e("ScreenRecordController.play failed " + filePath, t);
            return false;
        }
    }

    /**
     * The file, when it is an existing video inside the record folder; else null.
     */
    private static File videoFile(Context context, String filePath) {
        // Canonical paths resolve ".." and symbolic links, so a path that only seems to sit in the
        // folder is refused. The file must be a direct child of the folder.
        if (context == null || filePath == null) {
            return null;
        }
        try {
            File file = new File(filePath).getCanonicalFile();
            File dir = recordDir(context).getCanonicalFile();
            return file.isFile() && dir.equals(file.getParentFile()) ? file : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Copies in 8 KB chunks; the caller owns out and closes it.
     */
    private static void copy(File file, OutputStream out) throws java.io.IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Headless fragment that shows the system's screen-capture consent and hands back its answer.
     */
    public static final class ConsentFragment extends Fragment {
        /**
         * Fragment tag passed to add in start.
         */
        static final String TAG = "aiqu_record_consent";
        private static final int REQUEST = 0x5252;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every time the fragment is created, the system consent screen is launched.
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for other request codes are ignored.
            if (requestCode != REQUEST) {
                return;
            }
            // The activity is read before the fragment is removed; onConsent gets it only when it
            // is still attached.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null) {
                INSTANCE.onConsent(activity, resultCode, data);
            }
        }
    }
}
