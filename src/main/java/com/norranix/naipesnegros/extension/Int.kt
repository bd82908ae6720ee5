/*
 * Converts between pixels and dp using the system display density; Int results are truncated, so
 * 10.px at density 2.625 gives 26.
 */
package com.norranix.naipesnegros.extension

import android.content.res.Resources

val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Float.dp
    get() = this / Resources.getSystem().displayMetrics.density

val Float.px
    get() = this * Resources.getSystem().displayMetrics.density
