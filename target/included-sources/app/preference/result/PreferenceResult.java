package app.preference.result;

import android.os.Bundle;

/**
 * 設定画面の実行結果を表すクラス
 */
public abstract class PreferenceResult {
    /**
     * 実行結果コード
     */
    private int resultCode;

    public PreferenceResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public PreferenceResult(Bundle bundle) {
        // Must read the same key that toBundle writes, or results will not round-trip. A missing
        // key yields 0.
        resultCode = bundle.getInt("exampledev-preference-result-code");
    }

    public final int getResultCode() {
        return resultCode;
    }

    /**
     * {@link Bundle}に変換する
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // This key has to stay identical to the one read by the Bundle constructor.
        bundle.putInt("exampledev-preference-result-code", this.resultCode);
        return bundle;
    }

    /**
     * A single shared instance. Companion has a private constructor, so no other instance is
     * created.
     */
    public static final Companion Companion = new Companion();

    public final static class Companion {
        private Companion() {
        }
    }
}
