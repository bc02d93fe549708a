package logging;

import android.content.Context;

import app.dialog.contract.ValueProvider;
import app.logging.BaseLogger;
import app.logging.LogLevel;
import app.res.StringIds;
import kotlin.jvm.internal.Intrinsics;

/**
 * アプリのロガー
 */
public final class AppLogger extends BaseLogger {

    public static final AppLogger INSTANCE = new AppLogger();

    /**
     * リソースに定義されたログレベルでロガーの初期化を行います。
     *
     * @param context コンテキスト
     */
    public static void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // The resource value replaces the NONE level set in the constructor. Until this runs, the
        // logger is built with LogLevel.NONE.
        INSTANCE.setLevelFromResource(context, StringIds.logLevel);
    }

    /**
     * メッセージをログ出力します。
     *
     * @param tag タグ
     * @param msg メッセージ
     */
    public static int logMessage(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");

        // This method writes through warn, not through a level its name suggests. The same holds
        // for the other wrappers: each one maps to the BaseLogger method it calls.
        return INSTANCE.warn(tag, msg);
    }

    /**
     * メッセージとThrowableをログ出力します。
     *
     * @param tag  タグ
     * @param msg  メッセージ
     * @param tr   例外
     */
    public static int logMessageWithThrowable(String tag, String msg, Throwable tr) {
        return INSTANCE.warnWithThrowable(tag, msg, tr);
    }

    /**
     * 遅延評価ログメッセージをログ出力します。
     *
     * @param tag         タグ
     * @param msgCallback ログメッセージを取得するコールバック
     */
    public static int logCallback(String tag, ValueProvider<String> msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");

        // The callback is passed on as it is. Whether it runs depends on BaseLogger and the
        // current level.
        return INSTANCE.warnLazy(tag, msgCallback);
    }

    /**
     * 遅延評価ログメッセージとThrowableをログ出力します。
     *
     * @param tag         タグ
     * @param msgCallback ログメッセージを取得するコールバック
     * @param tr          Throwable
     */
    public static int logCallbackWithThrowable(String tag, ValueProvider<String> msgCallback, Throwable tr) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");

        return INSTANCE.warnLazyThrowable(tag, msgCallback, tr);
    }

    /**
     * メッセージをログ出力します。
     *
     * @param tag タグ
     * @param msg メッセージ
     */
    public static int logError(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");

        return INSTANCE.error(tag, msg);
    }

    /**
     * メッセージをログ出力します。
     *
     * @param tag  タグ
     * @param msg  メッセージ
     * @param tr   例外
     */
    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        return INSTANCE.errorWithThrowable(tag, msg, tr);
    }

    /**
     * 遅延評価ログメッセージをログ出力します。
     *
     * @param tag         タグ
     * @param msgCallback ログメッセージを取得するコールバック
     */
    public static int logWithCallback(String tag, ValueProvider<String> msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");

        // This writes at the verbose level.
        return INSTANCE.verboseLazy(tag, msgCallback);
    }

    /**
     * Throwable をログ出力します。
     *
     * @param tag  タグ
     * @param tr   例外
     */
    public static int logThrowable(String tag, Throwable tr) {
        // Only the Throwable is checked for null here. A null tag is passed straight through.
        Intrinsics.checkNotNullParameter(tr, "tr");

        return INSTANCE.verboseThrowable(tag, tr);
    }

    /**
     * コンストラクタ
     */
    private AppLogger() {
        // Private, so INSTANCE is the only instance.
        super(LogLevel.NONE);
    }
}
