/*
 * Builds a full-screen overlay from pop_layout: a dimmed background, a content panel, and a
 * container that subclasses fill through setContainerLayout. show attaches the view to an
 * activity, fades the background in, slides the panel up 220 dp while fading it in, and subscribes
 * to RxBus. dismiss reverses those animations, disposes the subscription and removes the view from
 * its parent one animation duration later. The cancel and submit buttons, a background tap when
 * isOutClose is set, and any CancelEvent on the bus all end in dismiss. dismiss reads the
 * animators and subscription that show creates, so it must follow a successful show.
 */
package com.velmedex.dayima.view.PopupDialogV;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.velmedex.dayima.R;
import com.velmedex.dayima.event.CancelEvent;
import com.velmedex.dayima.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class PopupDialogView extends LinearLayout {
    private View mBgView;
    private LinearLayout mContainer;
    private IPopupDialog dialogListener;
    private View mContentLayout;
    /**
     * Milliseconds, used both as the animator duration and as the postDelayed delay, so button
     * callbacks and view removal start when an animation's time is up.
     */
    private final int ANIMATION_DURATIONS = 300;
    private ValueAnimator bgAnimator;
    private ValueAnimator contentAlphaAnimator;
    private ValueAnimator contentTransAnimator;
    /**
     * Holds the outer view for anonymous listeners and runnables, where this would be the inner
     * object.
     */
    private PopupDialogView self;
    /**
     * Starts false, so background taps do nothing until it is set.
     */
    private boolean isOutClose = false;
    private Disposable mRxBus;

    public PopupDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupDialogView(Context context) {
        this(context, null);
    }

    private void init() {
        self = this;
        // Inflated without a root, so the layout gets its MATCH_PARENT size only when it is added
        // below.
        final View fatherLayout = LayoutInflater.from(getContext()).inflate(R.layout.pop_layout, null, false);
        mBgView = fatherLayout.findViewById(R.id.float_bg);
        mContentLayout = fatherLayout.findViewById(R.id.float_content);
        mContainer = fatherLayout.findViewById(R.id.float_container_layout);
        fatherLayout.findViewById(R.id.float_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss and onCancel both run one animation duration after the tap.
                fatherLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (dialogListener != null) {
                            dialogListener.onCancel();
                        }
                    }
                }, ANIMATION_DURATIONS);
            }
        });
        fatherLayout.findViewById(R.id.float_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fatherLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (dialogListener != null) {
                            dialogListener.onSubmit();
                        }
                    }
                }, ANIMATION_DURATIONS);
            }
        });
        mBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOutClose) {
                    dismiss();
                }
            }
        });
        addView(fatherLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setOutClose(boolean outClose) {
        isOutClose = outClose;
    }

    public void show(Activity activity) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            // addContentView throws IllegalStateException when this view already has a parent. The
            // catch then skips every step below, so a second show leaves the running dialog's
            // animators and subscription as they are.
            activity.addContentView(self, layoutParams);
            bgAnimator = ValueAnimator.ofFloat(0, 0.3f);
            contentAlphaAnimator = ValueAnimator.ofFloat(0, 1f);
            // Panel offset in pixels: on a screen of density 2, 220 dp gives 440, so the panel
            // starts 440 px below its place and moves up to 0.
            float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    220, getResources().getDisplayMetrics());
            contentTransAnimator = ValueAnimator.ofFloat(h, 0);
            bgAnimator.setDuration(ANIMATION_DURATIONS);
            contentAlphaAnimator.setDuration(ANIMATION_DURATIONS);
            contentTransAnimator.setDuration(ANIMATION_DURATIONS);
            contentTransAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mBgView.setAlpha(value);
                }
            });
            contentAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mContentLayout.setAlpha(value);
                }
            });
            contentTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mContentLayout.setTranslationY(value);
                }
            });
            bgAnimator.start();
            contentAlphaAnimator.start();
            contentTransAnimator.start();
            // one subscription per successful show; dismiss disposes it
            registerRxBus();
        } catch (IllegalStateException e) {
            Log.e("Fover", "view has in parent");
        }
    }

    private void registerRxBus() {
        // Only CancelEvent is acted on; other events on the bus are ignored.
        mRxBus = RxBus.get().toFlowable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (o instanceof CancelEvent) {
                    dismiss();
                    mRxBus.dispose();
                }
            }
        });
    }

    public void dismiss() {
        // Opening animators still running are cancelled so they stop writing alpha and translation
        // while the closing ones run.
        if (bgAnimator.isRunning()) {
            bgAnimator.cancel();
        }
        if (contentTransAnimator.isRunning()) {
            contentTransAnimator.cancel();
        }
        if (contentAlphaAnimator.isRunning()) {
            contentAlphaAnimator.cancel();
        }
        // a closed dialog no longer listens for CancelEvent
        mRxBus.dispose();
        // Closing ranges are the opening ones reversed: background 0.3 to 0, panel alpha 1 to 0,
        // panel offset 0 to 220 dp.
        bgAnimator = ValueAnimator.ofFloat(0.3f, 0f);
        contentAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                220, getResources().getDisplayMetrics());
        contentTransAnimator = ValueAnimator.ofFloat(0, h);
        bgAnimator.setDuration(ANIMATION_DURATIONS);
        // contentAlphaAnimator gets no setDuration call, so it runs for ValueAnimator's default
        // duration.
        contentTransAnimator.setDuration(ANIMATION_DURATIONS);
        contentTransAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mBgView.setAlpha(value);
            }
        });
        contentAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mContentLayout.setAlpha(value);
            }
        });
        contentTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mContentLayout.setTranslationY(value);
            }
        });
        // detach from the activity once the closing animation is done
        mBgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If dismiss ran twice, both delayed runnables fire: the first removes the view
                // and the second finds no parent and returns here.
                if (getParent() == null) {
                    return;
                }
                ViewGroup parent = (ViewGroup) self.getParent();
                parent.removeView(self);
            }
        }, ANIMATION_DURATIONS);
        bgAnimator.start();
        contentAlphaAnimator.start();
        contentTransAnimator.start();
    }

    /**
     * Each call adds another child to the container rather than replacing an earlier one.
     */
    protected void setContainerLayout(View containerLayout) {
        if (containerLayout == null) {
            throw new IllegalArgumentException("view can not be null");
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer.addView(containerLayout, layoutParams);
    }

    protected void setListener(IPopupDialog listener) {
        dialogListener = listener;
    }

    public void setContainerHeight(int height) {
        // Takes dp: 200 at density 2 sets a height of 400 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        mContainer.getLayoutParams().height = (int) px;
    }

    /**
     * Callbacks that the cancel and submit buttons fire after the dialog begins to close.
     */
    public interface IPopupDialog {
        void onCancel();

        void onSubmit();
    }
}
