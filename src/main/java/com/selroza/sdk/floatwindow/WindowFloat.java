/*
 * Shows a draggable icon window anchored toward the bottom-left of an Activity that opens the
 * newer home page when tapped and, while idle, fades to half opacity and slides partly behind the
 * edge it snapped to. getInstance keeps one instance per Activity. init builds the window: a drag
 * clears the fade and sets isMoving, and when the spring-back ends it records the side, chooses
 * the animation style and schedules the fade. Hiding keeps floatWindow for a later show, while
 * removing nulls it so showFloatView rebuilds it through init.
 */
package com.selroza.sdk.floatwindow;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.WindowTag;
import com.selroza.sdk.util.viewanimator.AnimationListener;
import com.selroza.sdk.util.viewanimator.ViewAnimator;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.BaseDraggable;
import com.selroza.sdk.util.window.draggable.SpringBackDraggable;

public class WindowFloat {

	private static WindowFloat INSTANCE;
	private final Context mContext;
	/**
	 * Null only before init and after removeFloatView, which is when showFloatView rebuilds it.
	 */
	private EasyWindow floatWindow;
	private Handler handler;
	private Configuration mConfiguration;
	/**
	 * Slide distance for the idle icon: 25 dp in pixels.
	 */
	private float imageViewWidth2;
	private int closeAreaHeight = 0;
	private int ori;
	private ViewAnimator currentAnimator;
	/**
	 * Last snapped side; the delayed fade compares it both when posting and when running.
	 */
	private String currentDiection = "left";
	/**
	 * Set while the user drags, which blocks the delayed fade.
	 */
	private boolean isMoving = false;
	/**
	 * Guards against starting a fade while one is still running.
	 */
	private boolean isAnimating = false;
	private boolean canClose = false;

	private WindowFloat(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Posts a fade for 1500 ms later. It runs only if nothing is moving or animating and the side
	 * is unchanged. For example, on the right the icon moves from 0 to +imageViewWidth2 and its
	 * alpha goes from 1 to 0.5 in 300 ms.
	 */
	private void alphaFloat() {
		if (currentDiection.equals("left")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isMoving && !isAnimating) {
						if (currentDiection.equals("left")) {
							// An alpha of exactly 0.5 means the icon is already faded, so the fade
							// is skipped.
							if (floatWindow != null && floatWindow.getContentView().getAlpha() != 0.5) {
								isAnimating = true;
								currentAnimator = ViewAnimator.animate(floatWindow.getContentView()).translationX(0, -imageViewWidth2).alpha(1, 0.5f).duration(300).onStop(new AnimationListener.Stop() {
									@Override
									public void onStop() {
										isAnimating = false;
									}
								}).start();
							}
						}
					}
				}
			}, 1500);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isMoving && !isAnimating) {
						if (currentDiection.equals("right")) {
							if (floatWindow != null && floatWindow.getContentView().getAlpha() != 0.5) {
								isAnimating = true;
								currentAnimator = ViewAnimator.animate(floatWindow.getContentView()).translationX(0, imageViewWidth2).alpha(1, 0.5f).duration(300).onStop(new AnimationListener.Stop() {
									@Override
									public void onStop() {
										isAnimating = false;
									}
								}).start();
							}
						}
					}
				}
			}, 1500);
		}
	}

	/**
	 * Cancels any running fade and restores full opacity and zero translation; it dereferences
	 * floatWindow, so that field must be set.
	 */
	private void alphaFloat1() {
		if (isAnimating) {
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
		}
		floatWindow.getContentView().setAlpha(1);
		floatWindow.getContentView().setTranslationX(0);
	}

	/**
	 * Opens the home page with a callback that shows the icon again, then hides the icon while the
	 * page is up.
	 */
	private void change2Menu() {
		WindowHomePageNew.getInstance(mContext).setCallBack(flag -> showFloatView()).showWindow();
		hideFloatView();
	}

	/**
	 * The icon of the context given, which must be an Activity because init casts it. Another
	 * Activity (the game's, created again) gets a new icon, and the old icon's window goes, unless
	 * its Activity is destroyed and took the window along.
	 */
	public static WindowFloat getInstance(Context context) {
		// This is an identity check, so a recreated Activity always produces a new instance.
		if (INSTANCE == null || INSTANCE.mContext != context) {
			synchronized (WindowFloat.class) {
				if (INSTANCE != null && !((Activity) INSTANCE.mContext).isDestroyed()) {
					INSTANCE.removeFloatView();
				}
				INSTANCE = new WindowFloat(context);
			}
		}
		return INSTANCE;
	}

	/**
	 * The window is built only when floatWindow is null, either from the constructor or from
	 * showFloatView after removeFloatView; the icon is refreshed every time.
	 */
	private void init() {
		Logger.msg("初始化悬浮窗");
		Log.e("ll","init st---");
		// Binds to the Looper of the thread that runs init.
		handler = new Handler();
		imageViewWidth2 = DimensionUtil.dip2px(mContext, 25);
		closeAreaHeight = DimensionUtil.dip2px(mContext, 160);
		mConfiguration = mContext.getResources().getConfiguration();
		ori = mConfiguration.orientation;
		if (floatWindow == null) {
			SpringBackDraggable draggable = new SpringBackDraggable();

			draggable.setDraggingCallback(new BaseDraggable.DraggingCallback() {
				@Override
				public void onStartDragging(EasyWindow<?> easyWindow) {
					BaseDraggable.DraggingCallback.super.onStartDragging(easyWindow);
					// Shows the icon unfaded during the drag, and isMoving cancels the effect of
					// any pending fade.
					alphaFloat1();
					isMoving = true;
				}

				@Override
				public void onExecuteDragging(EasyWindow<?> easyWindow) {
					BaseDraggable.DraggingCallback.super.onExecuteDragging(easyWindow);
				}

				@Override
				public void onStopDragging(EasyWindow<?> easyWindow) {
					BaseDraggable.DraggingCallback.super.onStopDragging(easyWindow);
				}
			});

			draggable.setSpringBackAnimCallback(new SpringBackDraggable.SpringBackAnimCallback() {
				@Override
				public void onSpringBackAnimationStart(EasyWindow<?> easyWindow, Animator animator) {
				}

				@Override
				public void onSpringBackAnimationEnd(EasyWindow<?> easyWindow, Animator animator) {
					// Clears the drag flag, then sets the style and the fade for the side that was
					// just recorded.
					isMoving = false;
					setFloatAnimate();
					alphaFloat();
				}

				@Override
				public void onSpringBackDirection(String currentDirection) {
					// Values other than "left" and "right" leave currentDiection unchanged.
					if (currentDirection.equals("left")) {
						currentDiection = "left";
					}
					if (currentDirection.equals("right")) {
						currentDiection = "right";
					}
				}
			});

			floatWindow = EasyWindow.with((Activity) mContext)
					.setTag(WindowTag.WINDOW_WANCMS_VIEW_FLOAT.getTag())
					.setContentView(MResource.getIdByName(mContext, "layout", "window_float"))
					.setAnimStyle(MResource.getIdByName(mContext, "style", "LeftAnimStyle"))
					.setGravity(Gravity.START | Gravity.BOTTOM)
					.setYOffset(DimensionUtil.dip2px(mContext, ori == Configuration.ORIENTATION_LANDSCAPE ? 170 : 400))
					.setDraggable(draggable)
					.setOnClickListener(MResource.getIdByName(mContext, "id", "iv_float"), new EasyWindow.OnClickListener<View>() {
						@Override
						public void onClick(EasyWindow<?> easyWindow, View view) {
							change2Menu();//悬浮窗被点击，显示目录
						}
					});
		}

		initFloatView();
		Log.e("ll","init end---");
	}

	private void initFloatView() {
		if(floatWindow != null){
			ImageView iv_float = floatWindow.getContentView().findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
			// Uses the game's sdkXfcIcon when it is non-empty, and falls back to the bundled
			// wancms_fload drawable otherwise.
			if (!TextUtils.isEmpty(WancmsSDKAppService.gameInfo.sdkXfcIcon)) {
				AppUtil.loadImage(WancmsSDKAppService.gameInfo.sdkXfcIcon,iv_float,1);
			} else {
				iv_float.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_fload"));
			}
		}
	}

	/**
	 * LeftAnimStyle for the left side; every other value gets RightAnimStyle.
	 */
	private void setFloatAnimate() {
		if (currentDiection.equals("left")) {
			floatWindow.setAnimStyle(MResource.getIdByName(mContext, "style", "LeftAnimStyle"));
		} else {
			floatWindow.setAnimStyle(MResource.getIdByName(mContext, "style", "RightAnimStyle"));
		}
	}

	/**
	 * 隐藏浮动窗口
	 */
	public void hideFloatView() {
		if (floatWindow != null) {
			// The EasyWindow object survives cancel, so a later showFloatView can reuse it.
			floatWindow.cancel();
		}
	}

	/**
	 * 移除浮动窗口
	 */
	public void removeFloatView() {
		if (floatWindow != null) {
			floatWindow.recycle();
			// Clearing the field makes the next showFloatView call init first.
			floatWindow = null;
		}
	}

	/**
	 * 显示浮动窗口
	 */
	public void showFloatView() {
		if (floatWindow == null) {
			init();
		}
		// Skipped while the window is showing or the SDK-wide isHidFloat flag is set.
		if (!floatWindow.isShowing() && !WancmsSDKAppService.isHidFloat) {
			floatWindow.show();
			alphaFloat1();
			alphaFloat();
		}
	}
}
