// Stand-in for android-gif-drawable's GifDrawable. The served library decodes GIFs in native code,
// which cannot load under Robolectric; this one shows the resource as a still picture and
// "plays" for a fixed duration, then tells its listeners that the loop has completed. As the library
// renders frames only when drawn, it plays only while the view showing it is attached.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

public class GifDrawable extends BitmapDrawable {
    /** how long one loop of the stand-in animation lasts */
    public static final long DURATION_MS = 3000;

    private final ConcurrentLinkedQueue<AnimationListener> listeners = new ConcurrentLinkedQueue<AnimationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int loop;

    private final Runnable completed = new Runnable() {
        @Override
        public void run() {
            // Playback stops after one loop, so isRunning turns false and listeners hear one loop
            // per start, while the library keeps looping as far as the GIF's loop count allows.
            running = false;
            for (AnimationListener l : listeners) {
                l.onAnimationCompleted(loop);
            }
            loop++;
        }
    };

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        Callback view = getCallback();
        if (!running && (!(view instanceof View) || ((View) view).isAttachedToWindow())) {
            running = true;
            handler.postDelayed(completed, DURATION_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(completed);
    }

    /** restarts the animation from its first frame */
    public void reset() {
        stop();
        start();
    }

    public boolean isRunning() {
        return running;
    }
}
