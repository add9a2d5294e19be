/*
 * Gives shared access to a Handler on the main looper, for running code on the UI thread, and to a
 * fixed pool of two background threads; postDelayed forwards to that handler.
 */
package mitanor.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final ExecutorService executor = Executors.newFixedThreadPool(2);


    public static void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }


}
