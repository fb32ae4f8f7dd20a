/*
 * Acts as an invisible trampoline for notification clicks. onCreate picks a parser by device
 * brand, builds an OPPO, HUAWEI or XIAOMI click event from the launching intent, hands it to
 * PushEventDispatcher and then finishes. Parsing fills the shared extras map, and for XIAOMI also
 * miPushMessage, and persists the map. onDestroy reads the same map later, so the order onCreate,
 * finish, onDestroy decides whether the app's launch activity is started. Dialog creation goes
 * through PushNoDisplayActivity_lancet, which calls back into superOnCreateDialog for the default
 * case.
 */
package com.evdanix.push.alliance

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.collection.ArrayMap
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.HuaweiPushType
import com.evdanix.push.alliance.event.MiPushEvent
import com.evdanix.push.alliance.event.MiPushType
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import com.evdanix.push.alliance.utils.PushExtrasUtils
import com.evdanix.push.alliance.utils.SystemUtil
import com.xiaomi.mipush.sdk.MiPushMessage
import java.util.Locale

class PushNoDisplayActivity : Activity() {
    /**
     * Filled by whichever parser dispatchEvent runs and read again in onDestroy. Each parser
     * clears it first, so it holds values from the latest intent only.
     */
    private val extras = ArrayMap<String, String>()
    private lateinit var miPushMessage: MiPushMessage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("PushAlliance", "NoDisplayActivity->onCreate")
        Log.d("PushAlliance", "NoDisplayActivity，CurrentPid[${android.os.Process.myPid()}]")
        dispatchEvent(intent)
        finish()
    }

    // Dialog creation is routed through the permission explanation hook
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        return PushNoDisplayActivity_lancet.onCreateDialogHook(this, id, args)
    }

    /**
     * Gives the hook object a route to Activity.onCreateDialog, which it cannot call as super from
     * outside this class.
     */
    internal fun superOnCreateDialog(id: Int, args: Bundle?): Dialog? {
        return super.onCreateDialog(id, args)
    }

    private fun dispatchEvent(intent: Intent?) {
        // The brand is lowercased with the default locale and compared with each Origin alias, and
        // the literal "honor" shares the HUAWEI branch. Any other brand yields null: no parser
        // runs, extras stays empty and onDestroy does not open the app.
        val event: AbsPushEvent? = when (SystemUtil.getDeviceBrand().toLowerCase(Locale.getDefault())) {
            Origin.OPPO.alias -> {
                parseOpOrHmIntent(intent)
                OppoPushEvent(
                    Origin.OPPO,
                    OppoPushType.OP_NOTICE_CLICKED,
                    null,
                    extras
                )
            }
            Origin.HUAWEI.alias, "honor" -> {
                parseOpOrHmIntent(intent)
                HuaweiPushEvent(
                    Origin.HUAWEI,
                    HuaweiPushType.OP_NOTICE_CLICKED,
                    null,
                    extras
                )
            }
            Origin.XIAOMI.alias -> {
                parseMiIntent(intent)
                MiPushEvent(
                    Origin.XIAOMI,
                    MiPushType.MI_NOTICE_CLICKED,
                    miPushMessage
                )
            }
            else -> null
        }
        if (event != null) {
            PushEventDispatcher.instance.dispatchPushEvent(this, event)
        }
    }

    /**
     * The lifecycle overrides from here on only log. Because onCreate calls finish(), the activity
     * normally goes from onCreate straight to onDestroy.
     */
    override fun onRestart() {
        super.onRestart()
        Log.d("PushAlliance", "NoDisplayActivity->onRestart")
    }

    override fun onStart() {
        super.onStart()
        Log.d("PushAlliance", "NoDisplayActivity->onStart")
    }

    override fun onResume() {
        super.onResume()
        Log.d("PushAlliance", "NoDisplayActivity->onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.d("PushAlliance", "NoDisplayActivity->onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.d("PushAlliance", "NoDisplayActivity->onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("PushAlliance", "NoDisplayActivity->onDestroy")
        // Example: a String extra isOpenApp="true" makes openApp run here. The value "TRUE", a
        // non-String value or a missing key lets the activity close without launching anything.
        when (extras["isOpenApp"] == "true") {
            true -> openApp()
            else -> {
                //No Any Action Finish Current Activity
            }
        }
    }

    /**
     * 打开应用
     * Launch Application
     */
    private fun openApp() {
        Log.d("PushAlliance", "NoDisplayActivity，packageName=${packageName}")
        // Resolves the package's launcher entry. This is null when the package has no launch
        // activity, and then nothing is started. When it is not null, every extra of the intent
        // that opened this activity is copied onto it.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.putExtras(this.intent)
        // 启动App
        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun parseOpOrHmIntent(intent: Intent?) {
        Log.d("PushAlliance", "NoDisplayActivity，action=${intent?.action}")
        extras.clear()
        intent?.run {
            this.extras?.run {
                // Only String values are kept. For example, extras {isOpenApp="true", count=3 as
                // Int} leave just isOpenApp in the map, and count is logged in debug builds.
                for (key in keySet()) {
                    val valueStr = intent.getStringExtra(key)
                    if (valueStr != null) {
                        this@PushNoDisplayActivity.extras[key] = valueStr
                    } else {
                        if (PushConstant.isDebug) {
                            Log.e("PushAlliance", "NoDisplayActivity，$key value not String！")
                        }
                    }
                }
                if (PushConstant.isDebug) {
                    Log.e("PushAlliance", "NoDisplayActivity，额外参数值：extras=${this@PushNoDisplayActivity.extras}")
                }
            }
        }
        // Runs even when the intent or its extras are null, so an empty map is saved in that case.
        PushExtrasUtils.saveExtras(
            this,
            extras
        )
    }

    private fun parseMiIntent(intent: Intent?) {
        Log.d("PushAlliance", "NoDisplayActivity，action=${intent?.action}")
        extras.clear()
        intent?.run {
            this.extras?.run {
                for (key in keySet()) {
                    // Three keys are mapped by name and all others are ignored. messageId must
                    // hold a String. eventMessageType is stored as text, or as -1 when it is
                    // absent or not an Int. key_message supplies miPushMessage, which
                    // dispatchEvent reads right after this returns. Because the loop follows
                    // bundle key order, an entry named messageId in the message's extra map may
                    // replace the direct value or be replaced by it.
                    when {
                        key == "messageId" -> {
                            this@PushNoDisplayActivity.extras[key] = intent.getStringExtra(key) as String
                        }
                        key == "eventMessageType" -> {
                            this@PushNoDisplayActivity.extras[key] = intent.getIntExtra(key, -1).toString()
                        }
                        key == "key_message" -> {
                            miPushMessage = intent.getSerializableExtra(key) as MiPushMessage
                            this@PushNoDisplayActivity.extras.putAll(miPushMessage.extra)
                        }
                        else -> {
                            if (PushConstant.isDebug) {
                                Log.e("PushAlliance", "NoDisplayActivity，$key not parse！")
                            }
                        }
                    }
                }
                if (PushConstant.isDebug) {
                    Log.e("PushAlliance", "NoDisplayActivity，额外参数值：extras=${this@PushNoDisplayActivity.extras}")
                }
            }
        }
        PushExtrasUtils.saveExtras(
            this,
            extras
        )
    }
}
