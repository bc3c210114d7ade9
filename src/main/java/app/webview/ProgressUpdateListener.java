/*
 * Each animation frame writes its value both to the owner's progress field and to its bar.
 * ProgressAnimatorListener reads that field when the animation ends. kind 0 means a WebViewSetup;
 * any other value means a WebViewConfigurator.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Each animated value goes to the progress bar and its owner: 0 a WebViewSetup, 1 a WebViewConfigurator. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ProgressUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be an Integer, as an int animator gives; a float animator would
        // make this cast throw ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewSetup setup = (WebViewSetup) owner;
            setup.progress = value;
            setup.progressBar.setProgress(value);
        } else {
            WebViewConfigurator configurator = (WebViewConfigurator) owner;
            configurator.lastProgress = value;
            configurator.progressBar.setProgress(value);
        }
    }
}
