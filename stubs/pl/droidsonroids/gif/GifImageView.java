// Stand-in for android-gif-drawable's GifImageView (the served library needs native code that
// cannot load under Robolectric). A resource set on it becomes a GifDrawable, which plays once
// the view is attached (as the library renders frames only when drawn); with freezesAnimation it
// pauses while detached.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private boolean freezesAnimation;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        // Every resource becomes a GifDrawable here, while the library falls back to a plain
        // drawable when the resource is not a GIF.
        GifDrawable drawable = new GifDrawable(getResources(), resId);
        setImageDrawable(drawable);
        drawable.start();
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        this.freezesAnimation = freezesAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (freezesAnimation && getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).stop();
        }
        super.onDetachedFromWindow();
    }
}
