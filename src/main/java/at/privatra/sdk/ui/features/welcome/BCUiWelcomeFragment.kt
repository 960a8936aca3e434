/*
 * Loads the Koin definitions, then ties the navigation service to this fragment's request channel.
 * The view is built from the settings config: an optional video that starts playing at once, and
 * an optional button colour. The continue button asks the PIN service to route through that
 * channel, and the navigation service is released when the fragment is destroyed.
 */
package at.privatra.sdk.ui.features.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentWelcomeBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * The welcome page the PIN flow opens for a new SDK: the config's welcome video and a button that
 * goes on to the legal or PIN page.
 */
internal class BCUiWelcomeFragment : BCUiBaseFragment(), KoinComponent {

    companion object {
        fun createInstance(): BCUiWelcomeFragment = BCUiWelcomeFragment()
    }

    private val settingsRepository: SettingsRepository by inject()
    private val pinService: PinService by inject()
    /**
     * Built for this fragment only: the factory takes the fragment as its parameter.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val navigationRequests = ViewRequestImpl<NavigationRequest>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before any inject delegate is read, since those delegates resolve from the SDK's
        // Koin.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        // Subscribed in onCreate rather than per view, so the pairing lasts until onDestroy,
        // across view recreations.
        navigationService.subscribeViewRequest(navigationRequests)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BcuiFragmentWelcomeBinding.inflate(inflater, container, false)
        val config = settingsRepository.config
        // Without a video in the config, the video view stays idle.
        config.welcomePageVideo?.let {
            binding.video.setVideoURI(it)
            binding.video.start()
        }
        // Without a colour, the button keeps the background from its layout.
        config.welcomePagePrimaryColor?.let { binding.buttonFinish.setBackgroundColor(it) }
        binding.buttonFinish.setText(R.string.bcui_button_continue)
        binding.buttonFinish.setOnClickListener { pinService.toLegalOrPinView(navigationRequests) }
        return binding.root
    }

    override fun onDestroy() {
        // Disposed in onDestroy, matching the subscription made in onCreate.
        navigationService.dispose()
        super.onDestroy()
    }
}
