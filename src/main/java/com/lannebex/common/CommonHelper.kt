/*
 * Finds the app's launcher activity class by reading the package's launch intent, taking its
 * component's class name and loading that class by name. It throws if there is no launch intent or
 * the intent has no component.
 */
package com.lannebex.common

import android.content.Context
import android.content.Intent

abstract class CommonHelper private constructor() {
    companion object {
        fun getMainActivityClass(context: Context): Class<*> {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val intent = packageManager.getLaunchIntentForPackage(packageName)!!
            val componentName = intent.component!!
            return Class.forName(componentName.className)
        }
    }
}
