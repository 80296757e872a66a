/*
 * Stand-in: the heart animation helper that the detail fragments call, which no registry serves.
 * a(ImageView) grows the view from nothing to full size; the listener set after that call is told
 * when the animation starts and ends.
 */
package d.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.widget.ImageView;

public class a_2 {
    private static final long DURATION = 400;
    private b_2 mListener;

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public void setmListener(b_2 listener) {
        mListener = listener;
    }

    /** The animation starts on the next frame, so a listener set right after this call hears it. */
    public void a(ImageView imageView) {
        imageView.setScaleX(0f);
        imageView.setScaleY(0f);
        imageView.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null)
                    mListener.a();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null)
                    mListener.b();
            }
        });
    }
}
