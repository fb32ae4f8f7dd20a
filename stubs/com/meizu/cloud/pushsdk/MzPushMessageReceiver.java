// Stand-in for the Meizu push SDK's MzPushMessageReceiver: decodes the stand-in's broadcast and
// calls the callback it names.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    static final int REGISTER = 1;
    static final int UNREGISTER = 2;
    static final int PUSH_STATUS = 3;
    static final int SUB_TAGS = 4;
    static final int ARRIVED = 5;
    static final int CLICKED = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra("payload");
        switch (intent.getIntExtra("method", 0)) {
            case REGISTER: onRegisterStatus(context, (RegisterStatus) payload); break;
            case UNREGISTER: onUnRegisterStatus(context, (UnRegisterStatus) payload); break;
            case PUSH_STATUS: onPushStatus(context, (PushSwitchStatus) payload); break;
            case SUB_TAGS: onSubTagsStatus(context, (SubTagsStatus) payload); break;
            case ARRIVED: onNotificationArrived(context, (MzPushMessage) payload); break;
            case CLICKED: onNotificationClicked(context, (MzPushMessage) payload); break;
        }
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {}

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {}

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {}

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {}

    /**
     * No method code in onReceive reaches this callback in this stub, whereas the Meizu SDK calls
     * it with the result of an alias subscription.
     */
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {}

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {}

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {}
}
