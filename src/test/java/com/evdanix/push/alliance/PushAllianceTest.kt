/*
 * Checks that PushAlliance picks its vendor adapter from Build.BRAND. pushAllianceFor sets the
 * brand and the manifest meta-data and clears the singleton before each build, so every call here
 * gets a fresh instance.
 */
package com.evdanix.push.alliance

import com.evdanix.push.alliance.huawei.HuaweiAdapter
import com.evdanix.push.alliance.mipush.MiPushAdapter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushAllianceTest {

    @Test
    fun brandPicksTheAdapterAndHonorGetsHuawei() {
        // An HONOR brand maps to the Huawei adapter, built here with the Huawei client id
        // meta-data present.
        assertTrue(pushAllianceFor("HONOR", "com.huawei.push.oa2_client_id" to "duia-1").adapter() is HuaweiAdapter)
        assertTrue(pushAllianceFor("Xiaomi").adapter() is MiPushAdapter)
    }

    @Test
    fun unknownBrandDoesNothing() {
        // A brand with no adapter gives a null adapter, its calls return without throwing, and
        // isSupport reports false.
        val push = pushAllianceFor("samsung")
        assertNull(push.adapter())
        push.init()
        push.turnOnPush()
        push.addTags(setOf("a"))
        assertFalse(push.isSupport())
    }
}
