// Stand-in for android-gif-drawable's AnimationListener: told when one loop of the animation ends.
// The served library decodes GIFs in native code, which cannot load under Robolectric.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
