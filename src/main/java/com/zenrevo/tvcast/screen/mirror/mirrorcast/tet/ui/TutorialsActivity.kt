/*
 * Runs a paged tutorial screen, opened either from settings or as onboarding, that can include a
 * page listing nearby devices to connect to. onCreate reads the extras, builds the adapters and
 * starts collecting the view model's device list and discovery state, which fill the device list
 * and close the loading view. Tapping a device switches to the loading view and starts a
 * connection job that back can cancel. A page-change callback swaps the navigation buttons and
 * shows or hides the device list, depending on the current page and on whether connection is
 * enabled.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import adapters.DevicesAdapter
import adapters.TutorialsAdapter
import ads.NativeAdLoader
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.connectsdk.device.ConnectableDevice
import com.google.android.material.tabs.TabLayoutMediator
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.TutorialsModel
import remoteconfig.RemoteConfigStore
import databinding.ActivityTutorialsBinding
import devices.DeviceItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import device.DeviceListener
import managers.DeviceManager
import network.NetworkStatusHolder
import utils.Analytics
import utils.TutorialsData
import viewmodels.DeviceViewModel

class TutorialsActivity : BaseActivity() {

    companion object {
        const val DEFAULT_LIST_TYPE = 0

        @JvmStatic
        fun releaseDevice(device: ConnectableDevice?, activity: TutorialsActivity) {
            if (!activity.currentActivity().isFinishing) {
                activity.devicesAdapter.clear()
                if (device != null && device.isConnected()) {
                    device.disconnect()
                }
                if (device != null) {
                    device.removeListener(activity.singleDeviceListener)
                }
            }
        }
    }

    // region View & Data members
    lateinit var binding: ActivityTutorialsBinding
    lateinit var tutorialsAdapter: TutorialsAdapter
    lateinit var deviceManager: DeviceManager
    lateinit var devicesAdapter: DevicesAdapter
    lateinit var singleDeviceListener: DeviceListener
    /**
     * Last value from the view model's discovery flow; several collectors may write it.
     */
    private var isDiscovering: Boolean = false
    /**
     * Connection job started by a device tap; kept so back can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Latest device snapshot, checked when discovery ends to decide whether loading should close.
     */
    private var devices: List<DeviceItem> = emptyList()
    private val viewModel: DeviceViewModel by viewModels()
    /**
     * Picks the title in onCreate: 1, 2 and 3 set a title, and any other value, including the
     * default 0, leaves the layout's own title.
     */
    private var listType: Int = 0
    /**
     * True from a device tap until back is pressed, marking that back should cancel the connection
     * rather than leave.
     */
    private var isSecondaryVisible: Boolean = false
    /**
     * Stays false when opened from settings, so that path never keeps the device page.
     */
    private var isConnectionEnabled = false
    private var isCasting = false
    private var tutorialsList = ArrayList<TutorialsModel>()
    /**
     * Nullable toString turns a missing extra into "null", which counts as the onboarding path.
     */
    private var tutorialsFrom = ""
    // endregion

    fun updateTutorialsModel(isSetting: Boolean) {

        // The settings flavour also hides the device list, so the search tutorial replaces it on
        // screen.
        if (isSetting) {
            binding.rvDevices.setVisibility(View.GONE)
            tutorialsAdapter.updateItem(TutorialsModel(R.string.to_start_cast_get_devices_near_you_text, R.string.to_cast_connect_your_phone_to_tv, R.drawable.img_search_device))
        }
        else {
            tutorialsAdapter.updateItem(TutorialsModel(R.string.tutorial3_title, R.string.connect_your_phone_to_screen, R.drawable.img_tve))
        }
    }

    val backClickListener = View.OnClickListener {
        handleBackPressed()
    }
    override fun handleBackPressed() {
        // While a connection is loading, back cancels it, restores the tutorial views and stays on
        // this screen.
        if (isSecondaryVisible) {
            loadJob?.cancel()
            setLoading(false)
            isSecondaryVisible = false
            return
        }
        // From settings the screen just closes back to its caller; otherwise it opens HomeActivity
        // first so closing does not end the app.
        if (tutorialsFrom == "Setting")
            finish()
        else {
            startActivity(Intent(currentActivity(), HomeActivity::class.java))
            finish()
        }

    }


    /**
     * The two branches are exact opposites, so leaving the loading view shows the device list on
     * every page until the next page change hides it again.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.viewPager.setVisibility(View.GONE)
            binding.tabLayout.setVisibility(View.GONE)
            binding.rvDevices.setVisibility(View.GONE)
            binding.btnSkip.setVisibility(View.GONE)
            binding.tvNext.setVisibility(View.GONE)
            binding.loadingLayout.setVisibility(View.VISIBLE)
        }
        else {
            binding.viewPager.setVisibility(View.VISIBLE)
            binding.tabLayout.setVisibility(View.VISIBLE)
            binding.rvDevices.setVisibility(View.VISIBLE)
            binding.btnSkip.setVisibility(View.VISIBLE)
            binding.tvNext.setVisibility(View.VISIBLE)
            binding.loadingLayout.setVisibility(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTutorialsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The two quoted keys and the layout name are handed to the loader as they stand.
        NativeAdLoader.load(binding.adsWidget, currentActivity(), adsController, "OnBoardingPageNativeEnable", "OnBoardingNative",
            "native_split_bottom_cta")

        // Missing extras fall back to DEFAULT_LIST_TYPE.
        listType = intent?.getIntExtra("ListType", DEFAULT_LIST_TYPE)!!
        tutorialsFrom = intent?.getStringExtra("TutorialsFrom").toString()


        val params = binding.viewPager.layoutParams as ConstraintLayout.LayoutParams

        // Only onboarding reads the remote connection flag (default true) and logs screen
        // analytics; its pager takes 60% of the height, against 54% from settings.
        if (tutorialsFrom != "Setting") {
            isConnectionEnabled =
                RemoteConfigStore.getBoolean("IsConnectionEnableOnBoarding", true)
            Analytics.logScreen("onboarding_screen", "TutorialsActivity")
            Analytics.logEvent("on_boarding_screen")
            params.matchConstraintPercentHeight = 0.60f
        } else {
            params.matchConstraintPercentHeight = 0.54f
        }
        // The adapter is told which path opened the screen.
        tutorialsAdapter = TutorialsAdapter(tutorialsFrom == "Setting")
        devicesAdapter = DevicesAdapter()
        deviceManager = DeviceManager()
        singleDeviceListener = DeviceListener.single
        binding.rvDevices.setAdapter(devicesAdapter)
        // Registers the inherited network listener against this activity.
        NetworkStatusHolder.register(currentActivity(), networkListener)
        // Collect devices updates
        lifecycleScope.launch {

            // Each emission replaces the stored snapshot before the adapter is refreshed, so later
            // discovery checks see the newest list.
            viewModel.devices.collect {
                devices = it
                // Off the device page, a device update resets that page to the device search
                // tutorial and hides the list; the adapter is then given a mutable copy.
                if (binding.viewPager.currentItem != TutorialsAdapter.DEVICE_PAGE) updateTutorialsModel(true)
                devicesAdapter.setDevices(it.toMutableList())
            }
        }

        // Collect discovering status updates
        lifecycleScope.launch {

            viewModel.isDiscovering.collect {
                isDiscovering = it

                // Discovery ending with no devices found closes the loading view; if devices were
                // found it stays up.
                if (!isDiscovering && devices.isEmpty()) {

                    setLoading(false)
                }
            }
        }
        // The position argument is ignored; only the tapped item goes to connect. Launching in
        // lifecycleScope ties the connection attempt to the activity's lifetime.
        devicesAdapter.onItemClick = {
                item, _ ->
            setLoading(true)
            isSecondaryVisible = true
            loadJob = lifecycleScope.launch {
                deviceManager.connect(item, singleDeviceListener)
            }
        }
        with(binding) {

            // The header and its divider show only on the settings path.
            val isSetting = tutorialsFrom == "Setting"

            if (isSetting) {
                binding.headerDivider.setVisibility(View.VISIBLE)
                binding.headerLayout.setVisibility(View.VISIBLE)
            } else {
                binding.headerDivider.setVisibility(View.GONE)
                binding.headerLayout.setVisibility(View.GONE)
            }
            // Example: ListType 3 sets the stream title and also reveals the stream info block.
            when (listType) {
                1 -> tvTitle.text = getString(R.string.how_to_cast)
                2 -> tvTitle.text = getString(R.string.how_to_connect)
                3 -> {
                    tvTitle.text = getString(R.string.how_to_cast_stream)
                    streamInfoLayout.setVisibility(View.VISIBLE)
                }
            }

            // Skip and the back icon share the same path as the system back, including cancelling
            // a pending connection.
            btnSkip.setOnClickListener(backClickListener)
            ivBack.setOnClickListener {
                handleBackPressed()
            }
            tvNext.setOnClickListener {
                // Moves one page with a smooth scroll; the button is hidden on the last page, so
                // it never runs past the end.
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
            }
            btnStart.setOnClickListener {
                // Leaves the onboarding flow for the home screen.
                onNextPressed()
            }
            btnDone.setOnClickListener {
                finish()
            }
            // setLoading(false) runs last and makes btnSkip and tvNext visible again, so the net
            // effect hides only start, done, cancel and retry and restores the tutorial views.
            tvCancel.setOnClickListener(View.OnClickListener {
                btnSkip.setVisibility(View.GONE)
                tvNext.setVisibility(View.GONE)
                btnStart.setVisibility(View.GONE)
                btnDone.setVisibility(View.GONE)
                tvCancel.setVisibility(View.GONE)
                tvRetry.setVisibility(View.GONE)
                tabLayout.setVisibility(View.VISIBLE)
                viewPager.setVisibility(View.VISIBLE)
                setLoading(false)
            })
            // Only swaps back to the loading view; no new connection job is launched here.
            tvRetry.setOnClickListener(View.OnClickListener {
                tvRetry.setVisibility(View.GONE)
                tvCancel.setVisibility(View.GONE)
                setLoading(true)
            })
            fun setupViewPager() {
                // The adapter must be on the pager before TabLayoutMediator.attach, which throws
                // if ViewPager2 has no adapter.
                viewPager.setAdapter(tutorialsAdapter)
                tutorialsList = TutorialsData.getTutorials(listType)
                if (!isConnectionEnabled) {
                    // With connection disabled, the device page is dropped, so it exists only when
                    // isConnectionEnabled; getTutorials must return at least three items here.
                    tutorialsList.removeAt(TutorialsAdapter.DEVICE_PAGE)
                }
                tutorialsAdapter.submitList(tutorialsList)
                // The empty configurator leaves the tabs unlabelled, so they serve only as page
                // dots.
                TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()
                viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        val isSetting = tutorialsFrom == "Setting"

                        if (isSetting) {
                            // Example: with three tutorials, position 2 shows Done; skip becomes
                            // INVISIBLE rather than GONE, so it keeps its space in the layout.
                            if (position == tutorialsList.size - 1) {
                                btnDone.setVisibility(View.VISIBLE)
                                binding.tvNext.setVisibility(View.GONE)
                                binding.btnSkip.setVisibility(View.INVISIBLE)
                            } else
                            {
                                binding.btnDone.setVisibility(View.GONE)
                                binding.tvNext.setVisibility(View.VISIBLE)
                                binding.btnSkip.setVisibility(View.VISIBLE)

                            }
                        } else {



                            if (isConnectionEnabled) {

                                // DEVICE_PAGE is the device page only because that page is kept when
                                // connection is enabled; each visit to it starts another collector
                                // of isDiscovering that lives until the activity is destroyed.
                                if (binding.viewPager.getCurrentItem() == TutorialsAdapter.DEVICE_PAGE) {
                                    binding.rvDevices.setVisibility(View.VISIBLE)
                                    lifecycleScope.launch {
                                        viewModel.isDiscovering.collect {
                                            isDiscovering = it
                                            if (!isDiscovering && devices.isEmpty() && !isCasting) {
                                                setLoading(false)
                                            }

                                        }
                                    }
                                } else {
                                    binding.rvDevices.setVisibility(View.GONE)
                                    updateTutorialsModel(false)
                                }
                            } else {
                                binding.rvDevices.setVisibility(View.GONE)
                            }
                            // Example: with four tutorials, position 3 hides next and shows start;
                            // any earlier position restores next and skip.
                            if (position == tutorialsList.size - 1) {
                                binding.tvNext.setVisibility(View.GONE)
                                binding.btnSkip.setVisibility(View.INVISIBLE)
                                btnStart.setVisibility(View.VISIBLE)
                            } else {
                                binding.tvNext.setVisibility(View.VISIBLE)
                                binding.btnSkip.setVisibility(View.VISIBLE)
                                btnStart.setVisibility(View.GONE)
                            }
                        }
                    }
                })
            }
            setupViewPager()
        }
    }

    /**
     * finishAffinity also closes the activities below this one in the task, so the home screen
     * becomes the only screen left.
     */
    private fun onNextPressed() {
        val mainIntent = Intent(currentActivity(), HomeActivity::class.java)
        startActivity(mainIntent)
        finishAffinity()
    }

}
