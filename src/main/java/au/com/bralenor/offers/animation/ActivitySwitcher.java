package au.com.bralenor.offers.animation;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Card flip of a view about its Y axis, in two halves. An "out" half turns the view edge-on and
 * then calls its listener, which swaps the content; the matching "in" half turns it face-on again.
 * The reverse pair turns the other way.
 */
public class ActivitySwitcher {

    private static final long HALF_DURATION = 250;
    /**
     * Camera distance in dp, so the flipped view does not reach past the screen.
     */
    private static final float CAMERA_DISTANCE = 8000;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationOut(View view, WindowManager windowManager, AnimationFinishedListener listener) {
        animateOut(view, windowManager, 90, listener);
    }

    public static void animationIn(View view, WindowManager windowManager) {
        animateIn(view, windowManager, -90);
    }

    public static void animationReverseOut(View view, WindowManager windowManager, AnimationFinishedListener listener) {
        animateOut(view, windowManager, -90, listener);
    }

    public static void animationReverseIn(View view, WindowManager windowManager) {
        animateIn(view, windowManager, 90);
    }

    private static void animateOut(View view, WindowManager windowManager, float toDegrees, final AnimationFinishedListener listener) {
        prepare(view, windowManager);
        view.setRotationY(0);
        view.animate()
                .rotationY(toDegrees)
                .setDuration(HALF_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAnimationFinished();
                        }
                    }
                });
    }

    private static void animateIn(View view, WindowManager windowManager, float fromDegrees) {
        prepare(view, windowManager);
        view.setRotationY(fromDegrees);
        view.animate()
                .rotationY(0)
                .setDuration(HALF_DURATION)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * The view turns about its centre, its default pivot.
     */
    private static void prepare(View view, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        view.setCameraDistance(CAMERA_DISTANCE * metrics.density);
    }
}
