/*
 * A static facade that routes view transition operations to one TransitionViewImpl chosen by API
 * level. It also exposes two Property objects for animating transition alpha and clip bounds. The
 * matrix, bounds, alpha, visibility and reset methods delegate to impl. The two overlay factories
 * build a new overlay on every call instead of using impl.
 */
package app.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

import org.jetbrains.annotations.NotNull;

abstract class TransitionViewUtils {

    /**
     * Fixed at class load: API 29 and above uses TransitionViewImplApi29, anything lower uses
     * TransitionViewImpl.
     */
    private static final TransitionViewImpl impl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new TransitionViewImplApi29() : new TransitionViewImpl();

    /**
     * get and set cast their arguments to View and Float, then go through the static alpha
     * methods, so animations use the same implementation that was chosen for the API level. A null
     * value fails when it is unboxed for setTransitionAlpha.
     */
    static final Property translationAlphaProperty = new Property(Float.class, "translationAlpha") {

        public Float readAlpha(View view)
        {
            return TransitionViewUtils.getTransitionAlpha(view);
        }

        public void writeAlpha(View view, Float alpha)
        {
            TransitionViewUtils.setTransitionAlpha(view, alpha);
        }

        @Override
        public Object get(Object object)
        {
            return this.readAlpha((View) object);
        }

        @Override
        public void set(Object object, Object value)
        {
            this.writeAlpha((View) object, (Float) value);
        }
    };

    /**
     * Clip bounds go through ViewCompat rather than impl, so this property behaves the same on
     * both implementations.
     */
    static final Property clipBoundsProperty = new Property(Rect.class, "clipBounds") {

        public Rect readClipBounds(View view)
        {
            return ViewCompat.getClipBounds(view);
        }

        public void writeClipBounds(View view, Rect value)
        {
            ViewCompat.setClipBounds(view, value);
        }

        @Override
        public Object get(Object object)
        {
            return this.readClipBounds((View) object);
        }

        @Override
        public void set(Object object, Object value)
        {
            this.writeClipBounds((View) object, (Rect) value);
        }
    };

    static void transformMatrixToGlobal(@NotNull View view, @NotNull Matrix matrix) {
        impl.transformMatrixToGlobal(view, matrix);
    }

    static void transformMatrixToLocal(@NotNull View view, @NotNull Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }

    static void setLayerBounds(@NotNull View view, int left, int top, int right, int bottom) {
        impl.setLayerBounds(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(@NotNull View view, float alpha) {
        impl.setTransitionAlpha(view, alpha);
    }

    static float getTransitionAlpha(@NotNull View view) {
        return impl.getTransitionAlpha(view);
    }

    static void setTransitionVisibility(@NotNull View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }

    static void clearTransitionState(@NotNull View view) {
        impl.clearTransitionState(view);
    }

    static void resetTransform(@NotNull View view) {
        impl.resetTransform(view);
    }

    /**
     * Each call returns a new overlay bound to the given view; nothing is cached.
     */
    @NotNull
    static WindowOverlay createWindowOverlay(@NotNull View view) {
        return new WindowOverlay(view);
    }

    @NotNull
    static ViewOverlay createViewOverlay(@NotNull View view) {
        return new ViewOverlay(view);
    }
}
