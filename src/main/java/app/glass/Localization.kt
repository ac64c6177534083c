/*
 * UI words looked up by key among the app's string resources, so a translated resource set
 * replaces them; a key without a string, or a lookup before AccountStore.init kept the app's
 * context, comes back as it is.
 */
package app.glass

object Localization {
    fun text(key: String): String {
        val ctx = AccountStore.appCtx ?: return key
        val id = ctx.resources.getIdentifier(key, "string", ctx.packageName)
        return if (id != 0) ctx.getString(id) else key
    }
}
