/*
 * Hands its MVP base a RestClassApi instance, which ServiceGenerator builds from the interface
 * class when initApi is called.
 */
package duia.duiaapp.login.ui.userlogin.login.model

import com.evdanix.tool_core.base.basemvp.BaseModel
import com.evdanix.tool_core.net.ServiceGenerator
import qm.RestClassApi

class ReplaceWechatModel : BaseModel<RestClassApi>() {


    override fun initApi(): RestClassApi {
        return ServiceGenerator.getService(RestClassApi::class.java)
    }

}
