package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import android.os.Bundle
import base.BaseActivity
import base.MAKER_PAGE

/** Opens the maker's page of the app store. */
class MoreAppsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openLink(MAKER_PAGE)
        // Finishes at once, with no content set, so back never lands on a blank screen.
        finish()
    }
}
