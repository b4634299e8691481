/*
 * Two tab fragments whose buttons each start one screen. The home tab opens the main, mirroring
 * and browser-mirroring screens, and the second tab opens settings and tutorials.
 */
package home

import android.os.Bundle
import android.view.View
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.MainActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.SettingsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.TutorialsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity
import fragments.BaseFragment

class HomeFragment : BaseFragment(R.layout.fragment_home) {
    /**
     * Buttons are wired here because this is the first point where the fragment's view exists to
     * search for their ids.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.opens(R.id.openMain, MainActivity::class.java)
        view.opens(R.id.openMirroring, ZenreVoActivity::class.java)
        view.opens(R.id.openBrowser, BrowserMirroringActivity::class.java)
    }
}

class SecondTabFragment : BaseFragment(R.layout.fragment_second_tab) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.opens(R.id.openSettings, SettingsActivity::class.java)
        view.opens(R.id.openTutorials, TutorialsActivity::class.java)
    }
}
