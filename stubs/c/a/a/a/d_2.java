/*
 * Stand-in: PhotoView's attacher under the name the detail fragments call. It hands every call on
 * to uk.co.senab.photoview.PhotoViewAttacher (PhotoView 1.2.4).
 */
package c.a.a.a;

import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class d_2 {
    private final PhotoViewAttacher attacher;

    public d_2(ImageView imageView) {
        attacher = new PhotoViewAttacher(imageView);
    }

    /** Zoomable or not. */
    public void a(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public void a(ImageView.ScaleType scaleType) {
        attacher.setScaleType(scaleType);
    }

    /** Updates the attacher after the image changed. */
    public void j() {
        attacher.update();
    }

    /** Listener for a single tap on the image. */
    public void a(final d_3 listener) {
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.a(view, x, y);
            }
        });
    }

    /** Releases the image view. */
    public void a() {
        attacher.cleanup();
    }

    public interface d_3 {
        void a(View view, float x, float y);
    }
}
