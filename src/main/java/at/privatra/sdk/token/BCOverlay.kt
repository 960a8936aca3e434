/*
 * Carries a server overlay for a card and makes it Parcelable by hand, so it can travel in a
 * Bundle or Intent. writeToParcel writes the fields in a fixed order and uses writeButton for each
 * button. CREATOR reads them back in that same order through readButton. Enums travel as their
 * constant names and are rebuilt with valueOf, so the writing and reading sides must share the
 * same enum constants. BCOverlayButton and the enums are plain values carried inside the overlay.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * An overlay the server puts over a card (card field `overlay`), e.g. a warning or a blocker with
 * up to two buttons.
 */
data class BCOverlay(
    val title: String?,
    val body: String?,
    val displayStrategy: BCOverlayDisplayStrategy?,
    val displayStrategyAppearanceDelay: Int,
    val type: BCOverlayType?,
    val primaryButton: BCOverlayButton?,
    val secondaryButton: BCOverlayButton?,
    val workflow: BCOverlayWorkflowType?,
) : Parcelable {

    /**
     * Zero because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /** Enums are written by name (null as null); buttons behind a presence flag. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel keeps no field names, so this order is the contract: createFromParcel reads
        // title, body, strategy, delay, type, the two buttons and workflow in exactly this
        // sequence. A new field must be added at the same place on both sides.
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(displayStrategy?.name)
        parcel.writeInt(displayStrategyAppearanceDelay)
        parcel.writeString(type?.name)
        writeButton(parcel, primaryButton)
        writeButton(parcel, secondaryButton)
        parcel.writeString(workflow?.name)
    }

    /**
     * The leading int tells readButton whether four strings follow. A null primary button writes
     * only 0, and the secondary button's flag comes straight after it.
     */
    private fun writeButton(parcel: Parcel, button: BCOverlayButton?) {
        if (button == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(button.label)
            parcel.writeString(button.action?.name)
            parcel.writeString(button.url)
            parcel.writeString(button.target?.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCOverlay> = object : Parcelable.Creator<BCOverlay> {
            // valueOf throws IllegalArgumentException for a name that no constant has, so a parcel
            // holding a renamed or removed constant cannot be read back.
            override fun createFromParcel(parcel: Parcel) = BCOverlay(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()?.let { BCOverlayDisplayStrategy.valueOf(it) },
                parcel.readInt(),
                parcel.readString()?.let { BCOverlayType.valueOf(it) },
                readButton(parcel),
                readButton(parcel),
                parcel.readString()?.let { BCOverlayWorkflowType.valueOf(it) },
            )

            override fun newArray(size: Int) = arrayOfNulls<BCOverlay>(size)
        }

        /**
         * Mirror of writeButton: a flag of 0 yields null without reading further. Any other value
         * reads label, action, url and target in write order.
         */
        private fun readButton(parcel: Parcel): BCOverlayButton? =
            if (parcel.readInt() == 0) null else BCOverlayButton(
                parcel.readString(),
                parcel.readString()?.let { BCOverlayAction.valueOf(it) },
                parcel.readString(),
                parcel.readString()?.let { BCOverlayTarget.valueOf(it) },
            )
    }
}

/** A button of a [BCOverlay]: what it says, what it does and where a URL opens. */
data class BCOverlayButton(
    val label: String?,
    val action: BCOverlayAction?,
    val url: String? = null,
    val target: BCOverlayTarget? = null,
)

/** What an overlay button does; CUSTOM is left to the host app. */
enum class BCOverlayAction { HIDE, ONBOARD, OPEN_URL, CUSTOM }

/** Where an overlay button's URL opens. */
enum class BCOverlayTarget { EXTERNAL_BROWSER, INTERNAL_BROWSER, DEEP_LINK }

/** WARNING can be dismissed; BLOCKER keeps the card unusable. */
enum class BCOverlayType { WARNING, BLOCKER }

/** When the overlay shows: as an icon, at once, or after a successful payment. */
enum class BCOverlayDisplayStrategy { ICON, IMMEDIATE, PAYMENT_SUCCESS }

/** The workflow an overlay belongs to. */
enum class BCOverlayWorkflowType { UNKNOWN_WORKFLOW, SDD_MANDATE_MIGRATION }
