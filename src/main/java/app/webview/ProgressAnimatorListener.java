/*
 * When a progress animation ends, reads the owner's last stored progress and hides the bar only if
 * it is exactly 100. An animation that ends at 95 leaves the bar visible.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar when its animation ends at 100: 0 a WebViewSetup, 1 a WebViewConfigurator. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public ProgressAnimatorListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // kind 0 reads a WebViewSetup; any other kind casts the owner to WebViewConfigurator.
        int progress = kind == 0 ? ((WebViewSetup) owner).progress : ((WebViewConfigurator) owner).lastProgress;
        ProgressBar bar = kind == 0 ? ((WebViewSetup) owner).progressBar : ((WebViewConfigurator) owner).progressBar;
        if (progress == 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
