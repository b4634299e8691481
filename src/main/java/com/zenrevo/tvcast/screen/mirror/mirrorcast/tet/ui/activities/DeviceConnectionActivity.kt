/*
 * Shows the devices the view model publishes in a RecyclerView and connects the tapped one through
 * DeviceManager, reporting to the shared DeviceListener.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import adapters.DevicesAdapter
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import device.DeviceListener
import kotlinx.coroutines.launch
import managers.DeviceManager
import viewmodels.DeviceViewModel

/** The TVs on the network; tapping one connects it and closes this screen. */
class DeviceConnectionActivity : BaseActivity() {
    /**
     * Scoped to this activity, so it outlives a configuration change such as rotation.
     */
    private val viewModel: DeviceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = DevicesAdapter()
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        })
        // Runs while the activity lives; each emitted list replaces the adapter's content as a
        // mutable copy.
        lifecycleScope.launch { viewModel.devices.collect { adapter.setDevices(it.toMutableList()) } }
        adapter.onItemClick = { item, _ ->
            lifecycleScope.launch {
                DeviceManager().connect(item, DeviceListener.single)
                // If connecting left no session, the screen stays open so another TV can be
                // tapped.
                if (CastSessionHolder.isConnected()) finish()
            }
        }
    }
}
