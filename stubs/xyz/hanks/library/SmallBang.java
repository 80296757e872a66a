/*
 * Stand-in: the SmallBang heart animation that the detail fragments call, which no registry serves.
 * bang(View) grows the view from nothing to full size; the listener set after that call is told
 * when the animation starts and ends.
 */
package xyz.hanks.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

public class SmallBang {
    private static final long DURATION = 400;
    private SmallBangListener mListener;

    public static SmallBang attach2Window(Activity activity) {
        // The activity is ignored and no burst is drawn, whereas the real library draws one in an
        // overlay on the window.
        return new SmallBang();
    }

    public void setmListener(SmallBangListener listener) {
        mListener = listener;
    }

    /** The animation starts on the next frame, so a listener set right after this call hears it. */
    public void bang(View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null)
                    mListener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null)
                    mListener.onAnimationEnd();
            }
        });
    }
}
