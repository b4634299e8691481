// Stand-in for the remote-config service, which is not served here: it holds the app's defaults
// and whatever a test sets with its own call.
package remoteconfig

object RemoteConfigStore {
    private val values = HashMap<String, String>()

    fun setDefaults(defaults: Map<String, Any>) = defaults.forEach { (key, value) -> values.putIfAbsent(key, value.toString()) }

    fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value.toString()
    }

    fun getString(key: String): String = values[key] ?: ""

    fun getBoolean(key: String, default: Boolean): Boolean = values[key]?.toBooleanStrictOrNull() ?: default
}
