/*
 * Supplies the onCreateDialog body for PushNoDisplayActivity. When the argument bundle carries
 * both permission keys, it builds an ApplyPermissionExplainDialog. Otherwise it falls back to the
 * activity's default dialog creation.
 */
package com.evdanix.push.alliance

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import com.evdanix.permission_pop.library.ApplyPermissionExplainDialog
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

internal class PushNoDisplayActivity_lancet private constructor() {
   companion object{
      @JvmStatic
      @Insert(value = "onCreateDialog", mayCreateSuper = true)
      @TargetClass(value = "android.app.Activity", scope = Scope.DIRECT)
      internal fun onCreateDialogHook(activity: PushNoDisplayActivity,id: Int, args: Bundle?): Dialog? {
         // Both keys must be present; a null bundle or only one key takes the default path. The
         // request code is read with getInt, so a non-Int value reads as 0.
         if (args != null && args.containsKey("DUIA_KEY_PERMISSIONS") && args.containsKey("DUIA_KEY_REQUEST_CODE")){
            val deniedPermissions: Array<String?>? = args.getStringArray("DUIA_KEY_PERMISSIONS")
            val requestCode: Int = args.getInt("DUIA_KEY_REQUEST_CODE")
            val dialog = ApplyPermissionExplainDialog(activity,deniedPermissions,requestCode)
            Log.d("requestPermissionsProxy", "onCreateDialog ApplyPermissionExplainDialog newInstance by Activity.")
            return dialog
         } else {
            Log.d("requestPermissionsProxy", "onCreateDialog call the super.")
            return activity.superOnCreateDialog(id, args)
         }
      }
   }
}
