/*
 * Walks the SDK's UI inside a Robolectric activity by sending real touch events to window root
 * views and waiting with idleUntil between steps. The single test sets up the SDK against a test
 * backend and adds the root fragment. It then tells screens apart by which child fragment fills
 * fragmentContainer, or by which extra window is shown. tap and swipe first record the screen when
 * given a name, then check that the control fits the display, then let the root's hit testing
 * decide which view receives the events. windows reads the window manager's list of root views,
 * and record draws them bottom to top into one picture with a text listing beside it.
 */
package at.privatra.sdk.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.TokenTestBase
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.legal.BCUiLegalFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraFragment
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The older UI on a 360 x 740 dp phone, walked by touch from its first screen as a new user goes: the welcome
 * page, the terms, the PIN set and confirmed on the pad, the main screen's first-card button and onboarding sheet,
 * the cards' pager, and a payment request swiped to approval, up to its result. Each control is tapped where it is
 * drawn, through the window, so one that is 0 px, off the screen or covered fails the walk. Each screen is drawn
 * to `target/walk/<screen>.png` with its views' places in `<screen>.txt`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {
    /**
     * Serves the legal metadata and gains the test's wallet, cards and scans; stop closes it after
     * every test.
     */
    private val backend: TokenBackend = TokenTestBase.deviceAndBackend()
    private lateinit var activity: FragmentActivity

    @After
    fun stop() = backend.close()

    @Test
    fun newUserReachesTheMainScreenByTouch() {
        val app = RuntimeEnvironment.getApplication()
        BCUiSdk.initialize(app, BCUiConfig(appScheme = "app", sdkHost = "PRIVATRA", sdkEnvironment = BCUiEnvironment.SANDBOX,
            supportedLanguages = listOf(BCUiLanguage.EN)), object : BCCustomLegalProvider {
            override fun getLegalUrl() = "https://${backend.host()}/legal/meta.json"
            // The !! fails the walk at once if the metadata does not parse into a BCLegal.
            override fun mapLegalUrlResponse(response: String) = BCLegal.fromJson(response)!!
        })
        // setup() takes the activity through create, start and resume, so the fragment can be
        // committed into it.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The property is copied from the lateinit field when this object is built, so the
        // activity must already be assigned or the read throws.
        BCUiSdk.setContextProvider(object : BCUiContextProvider {
            override val activity: Activity = this@ScreenWalkTest.activity
        })
        val root = BCUiPrivatraFragment.createInstance()
        // commitNow adds the root synchronously, so its child fragment manager exists before
        // screen() is first asked.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        // Returns null while no fragment fills the container.
        fun screen() = root.childFragmentManager.findFragmentById(R.id.fragmentContainer)

        idleUntil("the welcome page") { screen() is BCUiWelcomeFragment }
        tap("welcome", R.id.buttonFinish)
        idleUntil("the terms") { screen() is BCUiLegalFragment }
        tap("legal", R.id.button)
        idleUntil("the PIN pad") { screen() is BCUiPinFragment }
        val pad = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
            R.id.button6, R.id.button7, R.id.button8, R.id.button9)
        "1357".forEachIndexed { i, digit -> tap(if (i == 0) "pin" else null, pad[digit - '0']) }
        // The confirmation reuses the same PIN fragment, so only the title text, once it matches
        // the confirm string, marks the step.
        idleUntil("the PIN's confirmation") { screen()!!.requireView().findViewById<TextView>(R.id.title)!!.text == app.getString(R.string.bcui_pinview_confirmPin) }
        "1357".forEachIndexed { i, digit -> tap(if (i == 0) "pin_confirm" else null, pad[digit - '0']) }
        // The question opens in its own window, so a second shown window signals it.
        idleUntil("the biometrics question") { windows().size > 1 }
        tap("biometrics", app.getString(R.string.bcui_button_skip))
        idleUntil("the main screen") { screen() is BCUiPaymentFragment }
        tap("first_card", R.id.button)
        // The sheet also lives in another window, so every window is searched for its close
        // button.
        idleUntil("the onboarding sheet") { windows().any { it.findViewById<View>(R.id.closeButton)?.isShown == true } }
        // the bank's onboarding page adds the cards; closing the sheet loads them
        val wallet = backend.wallets.values.single()
        backend.addCard(wallet, "Giro")
        backend.addCard(wallet, "Visa")
        tap("onboarding", R.id.closeButton)
        val cards = KoinContext.getKoin().get<CardRepository>()
        // One window left means the sheet has closed.
        idleUntil("the cards' barcode") { windows().size == 1 && activity.findViewById<View>(R.id.barcodeView)?.isShown == true }
        tap("cards", R.id.forwardButton)
        idleUntil("the second card") { cards.getCurrentCardIndex() == 1 }
        tap("second_card", R.id.backButton)
        // The barcode must be present because the scan below is built from it.
        idleUntil("the first card") { cards.getCurrentCardIndex() == 0 && cards.getCurrentBarcode() != null }
        // The returned order's state is polled further down to see the approval.
        val order = backend.scan(cards.getCurrentBarcode()!!, 1250, "Bakery")
        idleUntil("the payment request") { activity.findViewById<View>(R.id.confirmButton)?.isShown == true }
        swipe("payment_request", R.id.confirmButton)
        idleUntil("the approval") { order.state == "APPROVED" }
        // The request counts as finished once its confirm button is gone or hidden.
        idleUntil("the payment's result") { activity.findViewById<View>(R.id.confirmButton)?.isShown != true }
        record("paid")
    }

    /** Slides a finger across the control, from its start to its end, through its window. */
    private fun swipe(name: String, id: Int) {
        // Recorded before the touch, so the picture shows the control still in place.
        record(name)
        val control = activity.findViewById<View>(id)!!
        assertPlaced(activity.resources.getResourceEntryName(id), control)
        // Window coordinates are used because the events go to the root view, which reads them
        // relative to its window.
        val at = IntArray(2).also(control::getLocationInWindow)
        val y = at[1] + control.height / 2f
        val root = control.rootView
        val time = SystemClock.uptimeMillis()
        // The finger runs from 1 px inside the left edge to 1 px inside the right edge, so every
        // point stays on the control. For a control at x = 20 that is 300 px wide, the points are
        // 21, 170, 319 and 319. All four events share one downTime.
        listOf(MotionEvent.ACTION_DOWN to at[0] + 1f, MotionEvent.ACTION_MOVE to at[0] + control.width / 2f,
            MotionEvent.ACTION_MOVE to at[0] + control.width - 1f, MotionEvent.ACTION_UP to at[0] + control.width - 1f)
            .forEach { (action, x) -> root.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)) }
        idleUntil("the swipe") { true }
    }

    /**
     * Fails when the control has no area, or when its on-screen rectangle is not wholly inside the
     * display. For example, on a 1080 px wide display a control at x = 1000 that is 100 px wide
     * ends at 1100 and fails.
     */
    private fun assertPlaced(label: String, control: View) {
        val onScreen = IntArray(2).also(control::getLocationOnScreen)
        val shown = Rect(onScreen[0], onScreen[1], onScreen[0] + control.width, onScreen[1] + control.height)
        val screen = control.resources.displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }
        assertTrue("$label is ${control.width} x ${control.height} px", control.width > 0 && control.height > 0)
        assertTrue("$label at $shown is off the $screen screen", screen.contains(shown))
    }

    /** The windows on the screen, bottom first: the activity's, then each dialog's. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = WindowManagerGlobal::class.java.getDeclaredField("mViews")
        .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()).let { it as List<View> }.filter { it.isShown }

    /**
     * The control's resource entry name serves as its label in failure messages.
     */
    private fun tap(name: String?, id: Int) = tap(name, activity.resources.getResourceEntryName(id)) { it.findViewById(id) }

    private fun tap(name: String?, text: String) = tap(name, "\"$text\"") { root ->
        arrayListOf<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
    }

    /** Draws and lists the screen (when named), then taps the control at its centre through its window. */
    private fun tap(name: String?, label: String, find: (View) -> View?) {
        // Polls every window, because the control may sit in a dialog.
        idleUntil("$label to be shown and enabled") { windows().any { find(it)?.run { isShown && isEnabled } == true } }
        if (name != null) record(name)
        // The last match is the topmost window, so a dialog's control wins over one lying beneath
        // it.
        val root = windows().last { find(it)?.isShown == true }
        val control = find(root)!!
        assertPlaced(label, control)
        val inWindow = IntArray(2).also(control::getLocationInWindow)
        var reached = false
        val x = inWindow[0] + control.width / 2f
        val y = inWindow[1] + control.height / 2f
        val hit = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0)
        // The listener returns false, so the control still handles the touch itself. reached is
        // set only if hit testing actually delivers the down event to it.
        control.setOnTouchListener { _, _ -> reached = true; false }
        root.dispatchTouchEvent(hit)
        // The same event is reused as the up, at the same point.
        hit.action = MotionEvent.ACTION_UP
        root.dispatchTouchEvent(hit)
        control.setOnTouchListener(null)
        // A false here means another view at that point took the down event.
        assertTrue("$label is covered: the touch at its centre went elsewhere", reached)
        idleUntil("the tap on $label") { true }
    }

    /** Draws every window of the screen, each where it lies, to [name].png, and lists their views in [name].txt. */
    private fun record(name: String) {
        // a frame passes: the screen is laid out and drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val metrics = activity.resources.displayMetrics
        val picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        val lines = mutableListOf<String>()
        fun list(view: View, depth: Int) {
            if (view.visibility != View.VISIBLE) return
            val at = IntArray(2).also(view::getLocationOnScreen)
            // A view without an id (-1), or whose id is not a resource, is listed with an empty
            // name.
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
            // Text is cut to 30 chars so each listing line stays short.
            val text = (view as? TextView)?.text?.take(30)?.let { " \"$it\"" } ?: ""
            lines += "  ".repeat(depth) + "${view.javaClass.simpleName} $id ${at[0]},${at[1]} ${view.width}x${view.height}$text"
            if (view is ViewGroup) for (i in 0 until view.childCount) list(view.getChildAt(i), depth + 1)
        }
        windows().forEachIndexed { i, root ->
            val at = IntArray(2).also(root::getLocationOnScreen)
            // Before each window after the first is drawn, everything beneath it is dimmed with
            // black at alpha 0x66 (102 of 255).
            if (i > 0) canvas.drawARGB(0x66, 0, 0, 0)
            canvas.save()
            // draw paints at the origin, so the canvas is moved to the window's place on the
            // screen.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
            list(root, 0)
        }
        // The path is relative, so it resolves against the test's working directory.
        val out = File("target/walk").apply { mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(out, "$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "$name.txt").writeText(lines.joinToString("\n"))
    }
}
