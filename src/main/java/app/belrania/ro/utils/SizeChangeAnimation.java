package app.belrania.ro.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another, e.g. to open or close a menu row.
 */
public class SizeChangeAnimation extends Animation {
    private final View view;
    private int fromHeight;
    private int toHeight;

    public SizeChangeAnimation(View view) {
        this.view = view;
    }

    public void setHeights(int fromHeight, int toHeight) {
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
