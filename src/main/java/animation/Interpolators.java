/*
 * Shared time interpolators and linear interpolation helpers for animations. The interpolator
 * constants are created once and reused, and the lerp methods compute values between two endpoints
 * for a given fraction.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class Interpolators {
   public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
   public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
   public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
   public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
   public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

   /**
    * Fractions outside 0..1 extrapolate. Example: lerp(10, 20, 0.25) = 10 + 0.25 × 10 = 12.5.
    */
   public static float lerp(float start, float end, float fraction) {
      return start + fraction * (end - start);
   }

   public static int lerpInt(int start, int end, float fraction) {
      // Only the offset is rounded. Example: lerpInt(0, 10, 0.25) = 0 + Math.round(2.5) = 3.
      return start + Math.round(fraction * (end - start));
   }

   // Maps value from [fromInput, tillInput] onto [fromValue, tillValue], clamped at both ends
   public static float lerpClamped(float fromValue, float tillValue, float fromInput, float tillInput, float value) {
      // Example: lerpClamped(0, 100, 200, 400, 300) gives a fraction of 0.5, so 50. When fromInput
      // equals tillInput, one of the two comparisons always holds, so the division is never
      // reached.
      return value <= fromInput ? fromValue : (value >= tillInput ? tillValue : lerp(fromValue, tillValue, (value - fromInput) / (tillInput - fromInput)));
   }
}
