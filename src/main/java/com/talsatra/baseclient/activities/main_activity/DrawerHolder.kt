package com.talsatra.baseclient.activities.main_activity

/**
 * An activity holding the navigation drawer that its fragments can open.
 */
interface DrawerHolder {
    fun openDrawer()
}
