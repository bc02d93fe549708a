/*
 * Maps matrices between a view's own coordinates and those of its topmost View ancestor, and sets
 * bounds, alpha, visibility and transforms directly on the view. TransitionViewImplApi29 overrides
 * each of these with the View calls of API 29.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

/**
 * View operations for transitions, done with the public View API of every supported level.
 */
class TransitionViewImpl {

    /**
     * Recurses to the top first, so the matrix gathers the ancestors' mappings before each level
     * adds its scroll offset, position and own matrix. For example, take a view at left 10, top 20
     * inside a root at (0, 0) that is scrolled down 5: its point (0, 0) maps to (10, 15).
     */
    void transformMatrixToGlobal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToGlobal(vp, matrix);
            matrix.preTranslate(-vp.getScrollX(), -vp.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix vm = view.getMatrix();
        if (!vm.isIdentity()) {
            matrix.preConcat(vm);
        }
    }

    /**
     * Builds the inverse of transformMatrixToGlobal by applying post operations in the reverse
     * order. A view matrix that cannot be inverted is skipped, leaving only the offsets.
     */
    void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToLocal(vp, matrix);
            matrix.postTranslate(vp.getScrollX(), vp.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix vm = view.getMatrix();
        Matrix inverted = new Matrix();
        if (!vm.isIdentity() && vm.invert(inverted)) {
            matrix.postConcat(inverted);
        }
    }

    void setLayerBounds(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    void setTransitionVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    // Alpha is set on the view itself here, so there is no separate transition state to clear.
    void clearTransitionState(View view) {
    }

    void resetTransform(View view) {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
    }
}
