package graphics;

import android.graphics.Canvas;

/**
 * Canvas の各種機能の呼び出しをラップします。
 */
public abstract class CanvasCompat {

    /**
     * 透明度を指定して新しい方形のレイヤーを作成します。<br>
     * このメソッドは Canvas#saveLayerAlpha を呼び出します。
     *
     * @param canvas  キャンバス
     * @param left    左端
     * @param top     上端
     * @param right   右端
     * @param bottom  下端
     * @param alpha   透明度
     * @return        Canvas#saveLayerAlpha の戻り値
     */
    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Returns the save count from Canvas#saveLayerAlpha. Pass it to restoreToCount so the
        // layer is removed, and no other state pushed after it is left behind.
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
