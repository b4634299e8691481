// Stand-in for a field of Google's measurement SDK, which is not served here: it only holds the
// callback that BaseApp hands it.
package com.google.android.gms.internal.measurement

object X1_2 {
    @JvmField
    var k: Any? = null
}
