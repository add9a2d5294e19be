/*
 * Shows a draggable icon window over an Activity that opens the SDK home page when tapped and,
 * while idle, fades to half opacity and slides partly behind the screen edge it snapped to.
 * getInstance keeps one instance per Activity and builds a new one when the Activity object
 * changes. init builds the window and its drag callbacks: drag start restores the icon and sets
 * isMoving, and spring-back end records the side, picks the matching animation style and schedules
 * the fade. The show, hide and remove methods share floatWindow; hiding keeps the window for
 * reuse, while removing discards it so the next show rebuilds it through init.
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
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;
import com.selroza.sdk.util.WindowTag;
import com.selroza.sdk.util.viewanimator.AnimationListener;
import com.selroza.sdk.util.viewanimator.ViewAnimator;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.BaseDraggable;
import com.selroza.sdk.util.window.draggable.SpringBackDraggable;

public class FloatWindowManager {

	private static FloatWindowManager INSTANCE;
	private final Context mContext;
	/**
	 * Null only before init and after removeFloatView; showFloatView then calls init to build it
	 * again.
	 */
	private EasyWindow floatWindow;
	/**
	 * Runs the delayed fade; created in init with the no-argument constructor, so it posts to the
	 * Looper of the thread that ran init.
	 */
	private Handler handler;
	private int width, height, ori;
	private Configuration mConfiguration;
	/**
	 * 25 dp converted to pixels: how far the idle icon slides toward its edge.
	 */
	private float imageViewWidth2;
	private int closeAreaHeight = 0;
	private ViewAnimator currentAnimator;
	/**
	 * Side the icon last snapped to; starts as left, matching the LeftAnimStyle set when the
	 * window is built.
	 */
	private String currentDiection = "left";
	/**
	 * True from drag start until spring-back end; a pending fade does nothing while it is set.
	 */
	private boolean isMoving = false;
	/**
	 * True while a fade runs, so a second fade is not started on top of it.
	 */
	private boolean isAnimating = false;
	private boolean canClose = false;
	private boolean isShowLIbao = true;

	private FloatWindowManager(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Schedules the idle fade 1500 ms later. The side is checked when posting and again when the
	 * runnable runs, so a runnable whose side no longer matches does nothing. Example on the left:
	 * translationX goes from 0 to -imageViewWidth2 and alpha from 1 to 0.5 over 300 ms.
	 */
	private void alphaFloat() {
		if (currentDiection.equals("left")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isMoving && !isAnimating) {
						if (currentDiection.equals("left")) {
							// Alpha 0.5 marks an icon that is already faded, so repeated
							// scheduling does not fade it twice.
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
	 * Undoes the fade at once by cancelling a running fade and restoring full opacity and zero
	 * offset; floatWindow must be non-null here.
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
	 * Stores false under shareprefs_libao so later initFloatView calls keep the badge hidden,
	 * opens the home page with a callback that shows the icon again, then hides the icon.
	 */
	private void change2Menu() {
		SharedPrefs.putValue(mContext, "shareprefs_libao", false);
		WindowHomePage.getInstance(mContext, new HamePageMessage() {
			@Override
			public void sendMessage(boolean isFinish) {
				showFloatView();
			}
		});
		hideFloatView();
	}

	/**
	 * The icon of the context given, which must be an Activity, because init casts it. Another
	 * Activity (the game's, created again) gets a new icon, and the old icon's window goes, unless
	 * its Activity is destroyed and took the window along.
	 */
	public static FloatWindowManager getInstance(Context context) {
		// Contexts are compared by reference, so any other Activity object, even one of the same
		// class, gets a new instance.
		if (INSTANCE == null || INSTANCE.mContext != context) {
			synchronized (FloatWindowManager.class) {
				if (INSTANCE != null && !((Activity) INSTANCE.mContext).isDestroyed()) {
					INSTANCE.removeFloatView();
				}
				INSTANCE = new FloatWindowManager(context);
			}
		}
		return INSTANCE;
	}

	/**
	 * Builds the window only while floatWindow is null: once from the constructor, and again when
	 * showFloatView follows removeFloatView. initFloatView runs in either case and refreshes the
	 * icon and the badge.
	 */
	private void init() {
		Logger.msg("初始化悬浮窗");
		Log.e("ll","init st---");
		handler = new Handler();
		width = DimensionUtil.getWidth(mContext);
		height = DimensionUtil.getHeight(mContext);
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
					// The drag starts from a fully visible icon, and isMoving makes any fade that
					// is already posted skip.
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
					// After the snap, clearing isMoving lets the newly posted fade run, and the
					// animation style follows the new side.
					isMoving = false;
					setFloatAnimate();
					alphaFloat();
				}

				@Override
				public void onSpringBackDirection(String currentDirection) {
					// Only exactly "left" or "right" changes the side; any other value keeps the
					// previous one.
					if (currentDirection.equals("left")) {
						currentDiection = "left";
					}
					if (currentDirection.equals("right")) {
						currentDiection = "right";
					}
				}
			});
			floatWindow = EasyWindow.with((Activity) mContext)
					.setTag(WindowTag.WINDOW_FLOAT.getTag())
					.setContentView(MResource.getIdByName(mContext, "layout", "window_float"))
					.setAnimStyle(MResource.getIdByName(mContext, "style", "LeftAnimStyle"))
					.setGravity(Gravity.START | Gravity.TOP)
					.setYOffset(DimensionUtil.dip2px(mContext, ori == Configuration.ORIENTATION_LANDSCAPE ? 50 : 280))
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
		if (floatWindow != null) {
			ImageView iv_float = floatWindow.getContentView().findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
			// A non-empty sdkXfcIcon is loaded as the icon; otherwise the bundled wancms_fload
			// drawable is used.
			if (!TextUtils.isEmpty(WancmsSDKAppService.gameInfo.sdkXfcIcon)) {
				AppUtil.loadImage(WancmsSDKAppService.gameInfo.sdkXfcIcon, iv_float, 1);
			} else {
				iv_float.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_fload"));
			}
			TextView tv_float_libao = floatWindow.getContentView().findViewById(MResource.getIdByName(mContext, "id", "tv_float_libao"));
			// Defaults to true until change2Menu stores false.
			isShowLIbao = SharedPrefs.getValue(mContext, "shareprefs_libao", true);
			if (isShowLIbao) {
				// If both haveCoupon and haveGift are set, the coupon label wins.
				if (WancmsSDKAppService.gameInfo.haveCoupon) {
					tv_float_libao.setVisibility(View.VISIBLE);
					tv_float_libao.setText("领券");
				} else if (WancmsSDKAppService.gameInfo.haveGift) {
					tv_float_libao.setVisibility(View.VISIBLE);
					tv_float_libao.setText("礼包");
				} else {
					tv_float_libao.setVisibility(View.GONE);
				}
			} else {
				tv_float_libao.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any value other than "left" selects RightAnimStyle.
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
			// cancel keeps the EasyWindow object, so showFloatView can show it again without
			// rebuilding.
			floatWindow.cancel();
		}
	}

	/**
	 * 移除浮动窗口
	 */
	public void removeFloatView() {
		if (floatWindow != null) {
			floatWindow.recycle();
			// Nulling the field makes the next showFloatView run init and build a fresh window.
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
		// Does nothing if the window is already showing or the SDK-wide isHidFloat flag is set;
		// otherwise it shows the window, resets the faded look and schedules a new fade.
		if (!floatWindow.isShowing() && !WancmsSDKAppService.isHidFloat) {
			floatWindow.show();
			alphaFloat1();
			alphaFloat();
		}
	}
}
