/*
 * Shows a CODE_128 barcode for the assigned view model's long code, drawn to fit the view's
 * current width and height. Tapping the view switches between the barcode and a text panel that
 * shows the code. Setting viewModel redraws the barcode, hides the text panel and sets whether the
 * logo is visible. onSizeChanged redraws the barcode at the new size. Padding is set once, during
 * init, from dark mode and the settings config.
 */
package at.privatra.sdk.ui.presentation.views.barcode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiViewBarcodeBinding
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import com.google.zxing.BarcodeFormat
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.formatPrivatra
import at.privatra.sdk.ui.presentation.extensions.generateBarcodeBitmap
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setTextAppearanceCompat
import at.privatra.sdk.ui.presentation.extensions.setVisibleAnimated
import org.koin.core.component.inject

class BarcodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Inflated straight into this layout, and declared above the init block so that it exists
     * before init uses it.
     */
    private val binding = BcuiViewBarcodeBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved lazily through Koin, on first use, which can happen inside init when
     * updateBarcodePadding runs.
     */
    private val settingsRepository: SettingsRepository by inject()

    /**
     * Assigning null clears the barcode image and leaves the logo visible.
     */
    var viewModel: BarcodeViewModel? = null
        set(value) {
            field = value

            // If this runs before layout, width and height may still be zero; onSizeChanged
            // redraws the barcode once the real size is known.
            updateBarcode()

            // A new view model starts with the code text panel hidden.
            binding.textLayout.setBooleanVisibility(false)

            binding.privatraLogo.setBooleanVisibility(viewModel?.showPrivatraLogo ?: true)
        }

    init {
        setOnClickListener {
            viewModel?.let { viewModel ->
                if (binding.textLayout.visibility != VISIBLE) {
                    binding.barcodeText.setTextAppearanceCompat(viewModel.barcodeLabelStyle)
                    // The short code is shown when present, otherwise the long code; the label
                    // style chosen in the view model matches this choice.
                    binding.barcodeText.text = (viewModel.shortCode ?: viewModel.longCode).formatPrivatra()

                    // The logo is animated only when the model allows it, so a hidden logo is
                    // never brought back by a tap.
                    if (viewModel.showPrivatraLogo) {
                        binding.privatraLogo.setVisibleAnimated(visible = false)
                    }
                    binding.textLayout.setVisibleAnimated(visible = true)
                } else {
                    if (viewModel.showPrivatraLogo) {
                        binding.privatraLogo.setVisibleAnimated(visible = true)
                    }
                    binding.textLayout.setVisibleAnimated(visible = false)
                }
            }
        }

        binding.showBarcodeText.text = context.getCustomString(R.string.bcui_barcodeview_showBarcode)

        updateBarcodePadding()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBarcode()
    }

    /**
     * With no view model the image is set to null, which clears it. barcodeColor must be a string
     * that Color.parseColor accepts, such as "#RRGGBB", or parseColor throws; when it is null the
     * privatra_blue resource is used.
     */
    private fun updateBarcode() {
        binding.barcode.setImageBitmap(
            viewModel?.let {
                it.longCode.generateBarcodeBitmap(
                    BarcodeFormat.CODE_128,
                    width,
                    height,
                    viewModel?.barcodeColor?.let { color -> Color.parseColor(color) }
                        ?: ContextCompat.getColor(context, R.color.privatra_blue)
                )
            }
        )
    }

    // Content padding is only applied in dark mode or with a transparent background
    private fun updateBarcodePadding() {
        // The padding is applied in dark mode, or when the config enables a transparent
        // background; otherwise the function returns here.
        if (!context.isDarkMode() && !settingsRepository.config.enableTransparentBackground) return

        // 16dp is converted to pixels and used on all four sides.
        val padding = context.dpToPx(16)
        binding.barcodeWrapper.setContentPadding(padding, padding, padding, padding)
    }
}
