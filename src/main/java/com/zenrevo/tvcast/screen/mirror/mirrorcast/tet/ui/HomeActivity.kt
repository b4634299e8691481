/*
 * Hosts a two-tab screen whose content lives in the fl_home_container frame. onCreate inflates the
 * binding, runs BaseApp's initComponents and initServices, and shows a HomeFragment. Each tab
 * click puts a new fragment instance in the container through showFragment. Back on the second tab
 * returns to the home tab, and back anywhere else opens ExitActivity.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.BaseApp
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import databinding.ActivityHomeBinding
import fragments.BaseFragment
import home.HomeFragment
import home.SecondTabFragment

class HomeActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener can run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        (BaseApp.appContext as BaseApp).apply {
            initComponents()
            initServices()
        }

        // Runs on every onCreate, so after recreation any restored fragment in the container is
        // replaced by a fresh HomeFragment.
        showFragment(HomeFragment())

        binding.homeTab.setOnClickListener {
            showFragment(HomeFragment())
        }

        binding.secondTab.setOnClickListener {
            showFragment(SecondTabFragment())
        }
    }

    /**
     * replace removes whatever fragment sits in the container, with no tag and no back stack
     * entry, so the system back stack never returns to an earlier tab. commit is asynchronous, so
     * findFragmentById may still return the old fragment until the transaction runs.
     */
    fun showFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_home_container, fragment, null)
            commit()
        }
    }

    companion object {
        @JvmField
        val startPosition = 0
    }

    override fun handleBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_home_container)
        if (fragment is SecondTabFragment) {
            // Goes through the tab's click listener, so the home tab is shown the same way as when
            // the user taps it.
            binding.homeTab.performClick()
        }else{
            startActivity(Intent(currentActivity(), ExitActivity::class.java))
        }

    }
}
