/*
 * An abstract fragment base that owns a PreferenceEditorProvider and forwards lifecycle and dialog
 * events to it. onCreate builds the helper with createPrefHelper and binds it to this fragment. It
 * gives the helper the default SharedPreferences and runs setup, then lets subclasses add editors
 * in registerEditors and finally restores saved state. Subclasses register their views once the
 * view exists and then call initPreferences. Every register and init helper goes through getPref,
 * which throws if it is called before onCreate has stored the helper. Pause, resume, view
 * destruction, destruction and state saving each reach the helper after the superclass call.
 */
package alarm.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.alarm.AppLogger;
import app.dialog.DialogResultListener;
import app.dialog.bridge.DialogHost;
import app.dialog.bridge.PreferenceEditorProvider;
import app.res.ViewIds;
import editor.PrefAdapter;
import app.dialog.contract.ValueProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.OnPreferenceViewClickListener;
import org.jetbrains.annotations.NotNull;

public abstract class BasePrefFragment
extends BaseFragment
implements DialogResultListener {

	// ========================================================================
	// ●companion object

	/**コンパニオンオブジェクト */
	public static final BasePrefFragment.BasePrefCompanion	companion	= new BasePrefCompanion(null);

	/**
	 * Holds findViewOrSelf, which returns the given view itself when its own id matches, so a
	 * caller can pass either a container or the target view.
	 */
	public static final class BasePrefCompanion
	{
		public BasePrefCompanion(DefaultConstructorMarker marker)
		{
			this();
		}

		private BasePrefCompanion() {}

		/**
		 * ViewIdから指定されたViewを取得する
		 *
		 * @param view 基となるView
		 * @param viewId ViewId
		 *
		 * @return 指定されたViewIdを持つView、または基となるViewを返す
		 */
		public final View findViewOrSelf(@NotNull View view, int viewId)
		{
			Intrinsics.checkNotNullParameter(view, "view");
			// If neither the view nor any of its descendants has viewId, findViewById yields null
			// and the check on the next line throws instead of returning null.
			view = view.getId() == viewId ? view : view.findViewById( viewId);
			Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
			return view;
		}
	}

	// ------------------------------------------------------------------------
	// ●PreferenceView一般

	/**設定ビューヘルパー */
	protected PreferenceEditorProvider prefHelper;

	/**設定ビューヘルパーのインスタンスを生成する。オーバーライド可能。 */
	@NotNull
	protected PreferenceEditorProvider createPrefHelper() {return new PreferenceEditorProvider();}

	/**プリファレンスビューヘルパーのインスタンスを取得する */
	@NotNull
	protected final PreferenceEditorProvider getPref() {
		// prefHelper is set only through setPref, which onCreate calls. Any call made before that,
		// such as from a field initializer, throws an uninitialized property error instead of
		// returning null.
		if (this.prefHelper != null) {
			return this.prefHelper;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("pref");
			return null;
		}
	}

	/**プリファレンスを初期化する */
	protected final void initPreferences() {
		getPref().init();
	}

	/**ダイアログホストを取得する */
	@NotNull
	protected final DialogHost getDialogHost()
	{
		return this.getPref().getDialogHost();
	}

	/**デフォルトのプリファレンスを取得する。オーバーライド可能 */
	protected SharedPreferences getDefaultPreferences() {
		// Subclasses may override this to give the helper a different preferences file; onCreate
		// passes the result to the helper before setup runs.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
		Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(...)");
		return preferences;
	}

	/**PreferenceEditor をビューヘルパーに登録する。オーバーライド可能 */
	protected void registerEditors() {}

	/**PreferenceEditorをビューヘルパーに登録する */
	protected final void registerEditor(@NotNull String tag, @NotNull PrefAdapter editor)
	{
		Intrinsics.checkNotNullParameter(tag, "tag");
		Intrinsics.checkNotNullParameter(editor, "editor");

		// GenPrefFragment passes the same tag string here and to registerNamedPreferenceView for
		// the matching view.
		this.getPref().registerEditor(tag, editor);
	}

	/**PreferenceView をビューヘルパーに登録する */
	protected final void registerPreferenceView(@NotNull PreferenceView view) {

		Intrinsics.checkNotNullParameter(view, "view");
		this.getPref().registerView(view);
	}

	/**PreferenceView をタグ付きでビューヘルパーに登録する */
	protected final void registerNamedPreferenceView(
			@NotNull PreferenceView view
			, @NotNull String editorTag)
	{
		Intrinsics.checkNotNullParameter(view, "view");
		Intrinsics.checkNotNullParameter(editorTag, "editorTag");

		this.getPref().registerNamedView(view, editorTag);
	}

	/**
	 * Viewをクリックしたとき、このフラグメントの前のフラグメントへ戻るリスナーを設定する。
	 *
	 * @param view View
	 */
	protected final void bindClickListener(View view)
	{
		Intrinsics.checkNotNullParameter(view, "view");

		// PreferenceView ならその機能で設定
		if (view instanceof PreferenceView) {
			((PreferenceView)view).setOnPreferenceViewClickListener(clicked -> {
				Intrinsics.checkNotNullParameter(BasePrefFragment.this, "this$0");
				Intrinsics.checkNotNullParameter(clicked, "it");
				BasePrefFragment.this.getNavigator().navigateBack();
			});
		} else {
			// For a view that is not a PreferenceView, the listener goes on the descendant with
			// the back_button id, or on the view itself if it carries that id. If no such view
			// exists, findViewOrSelf throws.
			BasePrefFragment.companion
					.findViewOrSelf(view, ViewIds.back_button)
					.setOnClickListener(clicked -> {
				Intrinsics.checkNotNullParameter(BasePrefFragment.this, "this$0");
				BasePrefFragment.this.getNavigator().navigateBack();
			});
		}
	}

	/**IDに対しPreferenceViewのクリックリスナーを設定する */
	protected final void setClickListenerById(int id, @NotNull OnPreferenceViewClickListener listener)
	{
		// If the fragment has no view yet, or no view with this id exists, the listener is not set
		// and nothing reports it.
		PreferenceView preferenceView = null;
		Intrinsics.checkNotNullParameter(listener, "listener");
		View view = this.getView();
		if (view != null) {
			preferenceView = view.findViewById(id);
		}

		if (preferenceView != null) {
			preferenceView.setOnPreferenceViewClickListener(listener);
		}
	}

	/**
	 * Invoked when a dialog is finished.
	 *
	 * @param requestCode request code
	 * @param resultCode result code
	 * @param data result content. (maybe null)
	 */
	@Override
	public void onDialogResult(int requestCode, final int resultCode, final Intent data) {
		// The message is built inside a callback, so the string is assembled only if the logger
		// invokes it. The result is then handed unchanged to the helper.
		AppLogger.logWarnWithCallback("BasePrefFragment", new ValueProvider<String>() {
			@Override
			public String invoke() {
				return "onDialogResult: requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data;
			}
		});
		this.getPref().handleDialogResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.logWarn("BasePrefFragment", "onCreate: start");

		// The helper is stored first so that getPref works inside registerEditors. Preferences are
		// set before setup, and editors are registered after setup but before saved state is
		// restored.
		PreferenceEditorProvider helper = this.createPrefHelper();
		this.setPref(helper);
		// The fragment is passed in both positions; it is also the DialogResultListener that this
		// class implements.
		helper.bind(this, this);
		helper.setSharedPreferences(this.getDefaultPreferences());
		helper.setup();
		this.registerEditors();
		helper.restoreState(savedInstanceState);
	}

	protected final void setPref(PreferenceEditorProvider helper) {
		Intrinsics.checkNotNullParameter(helper, "<set-?>");
		this.prefHelper = helper;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.getPref().onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.getPref().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getPref().onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getPref().onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Intrinsics.checkNotNullParameter(outState, "outState");
		super.onSaveInstanceState(outState);
		// The helper writes into the same bundle that onCreate later passes to restoreState when
		// the fragment is recreated.
		this.getPref().saveState(outState);
	}

}
