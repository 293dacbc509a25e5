/*
 * Resolves the app's display name through fallbacks that return an empty string instead of
 * throwing, and toggles a view's light status bar flag.
 */
package com.github.javiersantos.piracychecker.activities

import android.content.Context
import android.view.View

fun Context.getAppName(): String = try {
  (packageManager?.getApplicationLabel(applicationInfo) ?: "").toString()
}catch (e: Exception){
  ""
}.takeIf {
  // is not blank
  it.isNotBlank() && it.isNotEmpty()
} ?: run {
  // only if is not found
  if ((applicationInfo?.labelRes ?: 0) == 0)
    applicationInfo?.nonLocalizedLabel?.toString().orEmpty()
  else try {
    getString(applicationInfo.labelRes)
  } catch (e: Exception) {
    ""
  }
}

fun View.setLightStatusBar(isLight: Boolean) {
  systemUiVisibility = if (isLight) {
    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
  } else {
    // Clears only the light status bar bit and keeps every other visibility flag.
    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
  }
}
