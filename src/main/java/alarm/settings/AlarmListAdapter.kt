/*
 * Builds the rows of an alarm list from an array of AlarmPref, showing each alarm's 1-based index,
 * its ringtone text, a summary of its time and repeat rule, and a tinted menu button. The caller
 * supplies the data with setAlarms and a click handler with setMenuClickListener, while the
 * adapter itself stays the OnClickListener of every menu button. A click copies the row position
 * stored in the button's tag into selectedPosition before calling the listener, so the listener
 * reads selectedPosition to know which alarm was chosen. Recycled rows keep their icon, but text,
 * enabled state and tag are rewritten on every getView.
 */
package alarm.settings

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView
import app.alarm.AppLogger
import app.config.AlarmPref
import app.prefs2.VoicePreferences
import app.res.ColorIds
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import util.ContextResources as ResourceHelper
import app.system.TimeFormatter
import net.seldatro.android.voiceclock.R
import net.seldatro.android.voiceclock.preference.view.AlarmDayOfWeekPreferenceView

/**
 * Alarm の設定一覧を表示するための ListAdapter です。
 *
 * 本 class は、View の生成・更新を行うための class です。
 * View のクリックなどのイベント処理は、利用側(=呼び出し元)において実装してください。
 */
class AlarmListAdapter(context: Context) : BaseAdapter(), View.OnClickListener {
    companion object {
        /**
         * ログ出力用タグ
         */
        private const val TAG = "AlarmListAdapter"
    }

    /**
     * アプリケーション Context
     */
    private val appContext: Context

    private val inflater: LayoutInflater

    /**
     * ListView 内の ListItem がクリックされたときの listener
     */
    interface OnItemMenuClickListener {
        /**
         * ListItem がクリックされたときに呼び出されます。
         *
         * 処理対象の position は、[selectedPosition] の値となります。
         *
         * @param adapter  列挙対象の ListAdapter
         * @param itemView クリックされたアイコンの View
         */
        fun onMenuClick(adapter: AlarmListAdapter, itemView: View)
    }

    /**
     * 表示対象のアラーム一覧
     */
    private var alarms: Array<out AlarmPref>? = null

    /**
     * 選択された項目の position
     */
    var selectedPosition: Int = 0
        private set

    /**
     * ListView 内の ListItem がクリックされたときの listener
     */
    private var listener: OnItemMenuClickListener? = null

    init {
        // アプリケーション Context を保持する
        appContext = context.applicationContext
        // The inflater is built from the application context kept above, so rows are inflated with
        // the application's theme rather than an activity's.
        inflater = LayoutInflater.from(appContext)
    }

    /**
     * アラームの有効/無効に応じた type を表す文言を生成する
     *
     * @param context [Context] オブジェクト
     * @param pref    アラームの pref
     * @return アラームの有効/無効に応じた type を表す文言
     */
    private fun buildTypeText(
        context: Context,
        pref: AlarmPref
    ): String {
        val resources = context.resources
        // repeatType indexes the repeat_types string array directly, so a value outside that array
        // throws instead of falling back.
        var typeText = resources.getStringArray(R.array.repeat_types)[pref.repeatType]
        // Only repeat type 2 gets the longer text: the format string's #TYPE# is replaced by the
        // array entry and #DAY_OF_WEEK# by the day summary built from weekDay and daysOfWeek.
        if (pref.repeatType == 2) {
            // 毎週の場合
            typeText = context.getString(StringIds.repeatTypeFormat)
                .replace("#TYPE#", typeText)
            typeText = typeText
                .replace(
                    "#DAY_OF_WEEK#",
                    AlarmDayOfWeekPreferenceView.getDayOfWeekSummary(
                        resources, pref.weekDay,
                        pref.daysOfWeek
                    )
                )
        }
        return typeText
    }

    /**
     * アラーム一覧の1項目に表示するための文字列を生成して返す
     *
     * @param context コンテキスト
     * @param pref    アラームの pref
     * @return アラーム一覧の1項目に表示するための文字列
     */
    private fun buildSummary(
        context: Context,
        pref: AlarmPref
    ): String {
        // A stored time format of 2 selects 24-hour output; every other value is passed to
        // TimeFormatter as 12-hour.
        val is24Format = VoicePreferences.getTimeFormat(context) == 2
        // The summary format's #TIME# and #REPEAT# markers are filled in, and any other text in
        // the format is kept as it is.
        return context.getString(StringIds.alarmSummaryFormat)
            .replace(
                "#TIME#", TimeFormatter.formatTime(
                    context,
                    pref.hour, pref.minute, is24Format
                )
            )
            .replace("#REPEAT#", buildTypeText(context, pref))
    }

    /**
     * [ImageButton] に対して、対象のアイコンを設定する
     *
     * @param imageButton 設定対象の [ImageButton]
     */
    private fun applyMenuIcon(imageButton: ImageButton) {
        // ListItem 内のメニューアイコンを設定する
        val context = appContext
        val menuIcon = ResourceHelper.getDrawable(
            context,
            R.drawable.alarm_more_vert
        )
        val iconColor = ResourceHelper.getColor(context, ColorIds.alarmMenuIconTint)
        // A missing drawable ends the bind with a RuntimeException rather than leaving the button
        // without an icon.
        if (menuIcon == null) {
            throw RuntimeException("Resource drawable.ic_baseline_more_vert_24 is not defined")
        }
        // MULTIPLY multiplies the icon's pixels by the tint colour, so transparent pixels stay
        // transparent and opaque ones take the tint.
        menuIcon.colorFilter =
            PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        imageButton.setImageDrawable(menuIcon)
    }

    /**
     * 表示対象のアラーム一覧を設定します。
     *
     * @param alarms 表示対象のアラーム一覧
     */
    fun setAlarms(alarms: Array<out AlarmPref>?) {
        // Only replaces the stored array; no change notification is sent from here, so the caller
        // decides when the list redraws.
        this.alarms = alarms
    }

    /**
     * 各アイコンをクリックしたときの listener を設定します。
     *
     * @param listener 各アイコンをクリックしたときの listener
     */
    fun setMenuClickListener(listener: OnItemMenuClickListener?) {
        this.listener = listener
    }

    /**
     * With no array set, the list reports zero rows, which also keeps getView from reaching its
     * non-null assertion.
     */
    override fun getCount(): Int {
        val alarms = this.alarms
        return if (alarms != null) {
            alarms.size
        } else {
            0
        }
    }

    override fun getItem(position: Int): Any? {
        val alarms = this.alarms
        // Positions outside 0 until size return null instead of throwing.
        return if (alarms != null && position >= 0 && position < alarms.size) {
            alarms[position]
        } else {
            null
        }
    }

    /**
     * The id is just the position, so it changes whenever alarms move within the array.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses one layout, which is what lets any convertView be reused as it is.
        return 0
    }

    override fun getView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        // 1項目の View を生成または再利用する
        val itemView = convertView
            ?: inflater.inflate(
                LayoutIds.itemAlarmList, parent,
                false
            )

        // getView is only asked for positions below getCount, and getCount is 0 while alarms is
        // null, so the assertion holds for normal list use.
        val pref = alarms!![position]

        // リスト上のインデックスを表示する
        itemView.findViewById<TextView>(ViewIds.alarmIndex).also { indexView ->
            indexView.text = (position + 1).toString()
            // The index view follows the alarm's enabled flag, so disabled alarms can be styled
            // differently by the layout.
            indexView.isEnabled = pref.enabled
        }

        // リングトーン文字列を表示する
        itemView.findViewById<TextView>(ViewIds.alarmRingtone).also { textView ->
            val ringTone = pref.ringtone
            // A null ringtone shows the default-ringtone string resource instead of an empty text.
            if (ringTone != null) {
                textView.text = ringTone
            } else {
                textView.setText(StringIds.defaultRingtoneText)
            }
        }

        // 実行時間等のサマリー文字列を表示する
        itemView.findViewById<TextView>(ViewIds.alarmSummary).also { summaryView ->
            summaryView.text = buildSummary(appContext, pref)
        }

        // ListItem 内のメニューボタンを設定する
        itemView.findViewById<ImageButton>(ViewIds.alarmMenu).also {
            // A recycled row already had its icon applied when it was first inflated, so only new
            // rows load and tint the drawable.
            if (convertView == null) {
                applyMenuIcon(it)
            }

            it.setOnClickListener(this)
            // The tag is rewritten on every bind: a row first bound at position 7 and reused for
            // position 2 must report 2 when clicked.
            it.tag = position
        }

        return itemView
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun onClick(view: View) {
        // The cast relies on getView having stored an Int tag; any other tag throws here.
        selectedPosition = view.tag as Int
        AppLogger.logVerboseWithCallback(TAG) { "onClick: position = $selectedPosition" }

        // With no listener set, a click only updates selectedPosition.
        listener?.onMenuClick(this, view)
    }
}
