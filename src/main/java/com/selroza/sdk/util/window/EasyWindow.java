/*
 * Shows a small panel over one activity through that activity's WindowManager, keeping its layout
 * params and root view across shows. Setters change the params and push them to the window manager
 * at once only while the window is on screen; before show they are stored and used by addView.
 * Touches reach the root first, where a draggable may take them over and move the window with
 * moveTo.
 */
package com.selroza.sdk.util.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selroza.sdk.util.window.draggable.BaseDraggable;

/**
 * A small floating window over an activity (a panel of the activity's window): a content layout,
 * its gravity and offsets, its enter and exit animation, click listeners on its views, and a
 * draggable that moves it. The setters return the window, so it is built in one chain.
 * {@link #cancel()} takes it off the screen and keeps it for the next {@link #show()};
 * {@link #recycle()} lets it go.
 */
public class EasyWindow<X extends EasyWindow<?>> {

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow<?> easyWindow, V view);
    }

    private final Activity activity;
    private final WindowManager windowManager;
    /**
     * The one params object for the window's whole life; every setter edits it in place.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final WindowLayout decorView;
    private View contentView;
    /**
     * Guards addView and removeView, which the window manager rejects when repeated for the same
     * view.
     */
    private boolean showing;

    private EasyWindow(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        decorView = new WindowLayout(activity);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        // Touches outside go to the game; the window never takes the keyboard.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<>(activity);
    }

    public X setTag(String tag) {
        params.setTitle(tag);
        return update();
    }

    public X setContentView(int layoutId) {
        decorView.removeAllViews();
        // Inflating against the root without attaching applies the layout's own root layout
        // params, and because the old content is removed first, the root always holds one child.
        contentView = LayoutInflater.from(activity).inflate(layoutId, decorView, false);
        decorView.addView(contentView);
        return update();
    }

    public X setAnimStyle(int styleId) {
        params.windowAnimations = styleId;
        return update();
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return update();
    }

    public X setXOffset(int x) {
        params.x = x;
        return update();
    }

    public X setYOffset(int y) {
        params.y = y;
        return update();
    }

    public X setDraggable(BaseDraggable draggable) {
        decorView.draggable = draggable;
        // Binding first gives the draggable the window it will move before any touch reaches it.
        draggable.start(this);
        return update();
    }

    /**
     * The listener of the view with this id in the content.
     */
    public <V extends View> X setOnClickListener(int id, OnClickListener<V> listener) {
        V view = decorView.findViewById(id);
        // The view is looked up now, so its id must already be in content set earlier.
        view.setOnClickListener(v -> listener.onClick(this, view));
        return update();
    }

    /**
     * The listener of the whole content: taps on views that take no taps themselves.
     */
    public X setOnClickListener(OnClickListener<View> listener) {
        contentView.setOnClickListener(v -> listener.onClick(this, v));
        return update();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The window's own root, which holds the content.
     */
    public View getDecorView() {
        return decorView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!showing && contentView != null) {
            windowManager.addView(decorView, params);
            showing = true;
        }
    }

    public void cancel() {
        if (showing) {
            // The root, content, params and listeners are kept, so a later show puts the same
            // window back.
            windowManager.removeView(decorView);
            showing = false;
        }
    }

    public void recycle() {
        cancel();
        decorView.removeAllViews();
        decorView.draggable = null;
        contentView = null;
    }

    /**
     * Puts the window's top left corner at this point of the screen.
     */
    public void moveTo(int x, int y) {
        // Top-start gravity makes x and y count from the screen's top left; it stays after the
        // move, so later offsets count from there too.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        update();
    }

    @SuppressWarnings("unchecked")
    private X update() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        }
        // The cast only lets the chain keep the type the caller named; with() hands out
        // EasyWindow<?>.
        return (X) this;
    }

    /**
     * Shows each touch to the draggable first; once it drags, the touch is its own and the views
     * below get none of it (a drag is not a tap).
     */
    private static class WindowLayout extends FrameLayout {
        BaseDraggable draggable;

        WindowLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // The draggable returns false on a down, so child views still get it; the move that
            // turns a touch into a drag returns true, and the children then get a cancel while
            // later events come to onTouchEvent.
            return draggable != null && draggable.onTouch(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (draggable == null) {
                return super.onTouchEvent(event);
            }
            // When no child took the down, the whole touch comes here without
            // onInterceptTouchEvent being asked again, so the draggable still sees every move;
            // returning true keeps the stream coming.
            draggable.onTouch(event);
            return true;
        }
    }
}
