/*
 * Keeps a CircleIndicator in a CoordinatorLayout above any Snackbar that overlaps it.
 * layoutDependsOn marks every SnackbarLayout as a dependency. When one moves,
 * onDependentViewChanged sets the indicator's translationY from getTranslationYForSnackbar. The
 * generic overrides cast the child to CircleIndicator, so attaching this behavior to another view
 * type throws ClassCastException.
 */
package me.relex.circleindicator;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SnackbarBehavior extends CoordinatorLayout.Behavior {

    public SnackbarBehavior() {
    }


    /**
     * Used when the behavior is declared in layout XML.
     */
    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Upward offset needed to keep the indicator above any overlapping snackbar
    private float getTranslationYForSnackbar(CoordinatorLayout parent, CircleIndicator child) {
        final List<View> dependencies = parent.getDependencies(child);
        float offset = 0;

        for (int i = 0, count = dependencies.size(); i < count; i++) {
            View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout) {
                if (parent.doViewsOverlap(child, view)) {
                    // offset stays at or below 0, and the minimum picks the largest upward shift
                    // among overlapping snackbars. Example: a 48 px snackbar sliding in at
                    // translation 48 gives 0, and fully shown at translation 0 gives −48.
                    offset = Math.min(offset,
                            ViewCompat.getTranslationY(view) - view.getHeight());
                }
            }
        }

        return offset;
    }

    public boolean layoutDependsOn(CoordinatorLayout parent, CircleIndicator child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return layoutDependsOn(parent, (CircleIndicator) child, dependency);
    }

    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleIndicator child,
                                     View dependency) {
        float newTranslation = getTranslationYForSnackbar(parent, child);
        child.setTranslationY(newTranslation);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return onDependentViewChanged(parent, (CircleIndicator) child, dependency);
    }

}
