/*
 * Application subclass whose onCreate calls GFLogUtil.initialize with itself after the superclass
 * setup.
 */
package com.thegrizzlylabs.geniusfax

import android.app.Application
import com.thegrizzlylabs.geniusfax.util.GFLogUtil

class GeniusFaxApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        GFLogUtil.initialize(this)
    }

}
