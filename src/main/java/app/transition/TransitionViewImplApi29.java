/*
 * Swaps each operation of TransitionViewImpl for the View method available from API 29. Alpha goes
 * to the view's transition alpha instead of its own alpha.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

/**
 * API 29 and above: the transition calls View offers from that level.
 */
class TransitionViewImplApi29 extends TransitionViewImpl {

    @Override
    void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    void setLayerBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    void clearTransitionState(View view) {
        // Transition alpha is kept apart from the view's alpha, so setting it to 1 clears what
        // setTransitionAlpha left without touching the view's own alpha.
        view.setTransitionAlpha(1f);
    }

    @Override
    void resetTransform(View view) {
        // Clears only the animation matrix. Pivot, translation, scale and rotation are left as
        // they are.
        view.setAnimationMatrix(null);
    }
}
