/*
 * Holds two app-wide mutable values, location and demoMode, shared by every reader.
 */
package unnamed

object AppState {
    /**
     * Set by each screen's onGetTemplate to its own class name, for example "MainScreen".
     */
    var location: String = ""
    var demoMode: Boolean = false
}
