package mitanor.render;

import android.graphics.Bitmap;

import com.gt.translate.core.TranslateCallback;

import java.util.List;

/**
 * Carries the arguments for OverlayRenderer.drawOverlay so the call can be passed
 * around as a Runnable. The bitmap and list are held by reference, so changes made before run()
 * are seen.
 */
public final class OverlayRendererLambda implements Runnable {
    private final OverlayRenderer renderer;
    private final PendingTask task;
    private final Bitmap bitmap;
    private final List<OverlayRenderer.Region> regions;
    private final TranslateCallback callback;
    private final int offsetX;
    private final int offsetY;
    private final int index;

    public OverlayRendererLambda(OverlayRenderer renderer, PendingTask task, Bitmap bitmap, List<OverlayRenderer.Region> regions, TranslateCallback callback, int offsetX, int offsetY, int index) {
        this.renderer = renderer;
        this.task = task;
        this.bitmap = bitmap;
        this.regions = regions;
        this.callback = callback;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        OverlayRenderer.drawOverlay(this.renderer, this.task, this.bitmap, this.regions, this.callback, this.offsetX, this.offsetY, this.index);
    }
}
