// The car app's start (README): the app's CarAppService and Session in the car app library's
// testing host under Robolectric, with the stand-in adapter paired. It prints each template's title
// and rows as the host gets them: InitScreen, the screen that it opens, and each screen of the grid.
package xyz.cyviza.jagobd

import android.content.Intent
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.InitScreen

/**
 * Runs under Robolectric, so the car screens, Bluetooth and preferences work in a plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class CarStart {
    @Test
    fun run() {
        // Pairing comes before the session starts, so InitScreen finds the paired device and its
        // socket is already answering.
        StandInHost.pair(StandInHost.carFromProperties())
        // With -Daa.default=true the address is saved as the default device and the run goes
        // straight to MainScreen. Without it, the run passes through BluetoothDeviceScreen.
        if (System.getProperty("aa.default") == "true") {
            // commit writes synchronously, so the preference is in place before the session reads
            // it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_auto_connect", StandInHost.ADDRESS).commit()
        }
        val host = CarHost.start()
        // Waits until InitScreen has been replaced, printing each template it shows in the
        // meantime.
        host.show { host.top() !is InitScreen }
        if (host.top() is BluetoothDeviceScreen) {
            // Picks the row whose text holds the address, as a user would; the click pushes
            // MainScreen.
            host.click(host.items().first { StandInHost.ADDRESS in CarHost.describe(it) })
        }
        host.show { it is GridTemplate }
        // Each grid item is opened in turn by title prefix, its loaded list is printed, and then
        // it is popped back to the grid.
        for (name in listOf("Live data", "My car", "DTC's")) {
            host.click(host.items().first { CarHost.describe(it).startsWith(name) })
            // A loading list is skipped, so the printed rows hold the replies.
            val data = host.show { it is ListTemplate && !it.isLoading }
            // Live data refreshes every 1.5 s: show the next one too.
            if (name == "Live data") host.show { CarHost.describe(it) != CarHost.describe(data) }
            // Pops through the TestScreenManager, returning to MainScreen's grid.
            host.screens.pop()
            host.show { it is GridTemplate }
        }
    }
}

/** Drives the app's car screens as the host does, and tells their templates. */
class CarHost(val carContext: TestCarContext) {
    /**
     * The same TestScreenManager the app's screens push onto, so top always shows where the app
     * has navigated.
     */
    val screens: TestScreenManager = carContext.getCarService(TestScreenManager::class.java)
    /**
     * The last printed line, kept across show calls. A template is printed only when its text
     * differs from this, so unchanged refreshes stay silent.
     */
    private var shown = ""

    fun top(): Screen = screens.top

    /**
     * Builds a fresh template on every call. Templates other than lists and grids, such as
     * messages, give no items.
     */
    fun items(): List<Any> = when (val template = top().onGetTemplate()) {
        is ListTemplate -> template.singleList!!.items
        is GridTemplate -> template.singleList!!.items
        else -> emptyList()
    }

    /** Taps a row or grid item as the host would. */
    fun click(item: Any) {
        // Items must be rows or grid items; anything else fails the cast.
        val delegate = if (item is Row) item.onClickDelegate else (item as GridItem).onClickDelegate
        // The callback's default methods are enough, since the result is not checked.
        delegate!!.sendClick(object : OnDoneCallback {})
        // A condition that is already true just idles the main looper once, which runs whatever
        // the click posted.
        StandInHost.waitUntil { true }
    }

    /** Prints the top screen's templates as they change, until one satisfies done. */
    fun show(seconds: Int = 40, done: (Template) -> Boolean): Template {
        // Set by every look, so the template returned is the one that satisfied done.
        lateinit var template: Template
        fun look(): Boolean {
            template = top().onGetTemplate()
            val text = "${top().javaClass.simpleName}: ${describe(template)}"
            if (text != shown) println(text.also { shown = it })
            return done(template)
        }
        // The first look runs at once, so a template that already matches returns without waiting.
        if (!look()) StandInHost.waitUntil(seconds) { look() }
        return template
    }

    companion object {
        fun start(): CarHost {
            val carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
            // Creating the service through Robolectric runs the app's own onCreateSession.
            val session = Robolectric.setupService(CarAppService::class.java).onCreateSession()
            // Moving the session to RESUMED runs onCreateScreen, which puts InitScreen on the
            // stack.
            SessionController(session, carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
            // The car context has its own lifecycle. It is resumed here as well, and tests later
            // set it to DESTROYED to end the session.
            carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
            return CarHost(carContext)
        }

        /**
         * Turns a template or item into one text. A list becomes its title followed by indented
         * "title: text" rows, and a loading list prints " (loading)" in place of rows. Tests
         * compare these strings.
         */
        fun describe(item: Any?): String = when (item) {
            is MessageTemplate -> listOfNotNull(item.title, item.message).joinToString(" | ") +
                item.actions.joinToString("") { " [${it.title}]" } + if (item.isLoading) " (loading)" else ""
            is ListTemplate -> "${item.title}" + (if (item.isLoading) " (loading)" else describe(item.singleList))
            is GridTemplate -> "${item.title}" + describe(item.singleList)
            is ItemList -> item.items.joinToString("") { "\n  " + describe(it) }
            is Row -> "${item.title}" + item.texts.joinToString("") { ": $it" }
            is GridItem -> "${item.title}"
            else -> "$item"
        }
    }
}
