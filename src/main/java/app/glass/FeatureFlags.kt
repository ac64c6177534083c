/*
 * FeatureFlags, UserSession and AccountSession are the account store under the names parts of the
 * code use for it: uid, deviceSecret, isPro()… all read AccountStore.INSTANCE.
 */
package app.glass

val FeatureFlags: AccountStore get() = AccountStore.INSTANCE

/** The signed-in account as the account sheets name it. */
val UserSession: AccountStore get() = AccountStore.INSTANCE

/** The signed-in account as the more-sheets name it. */
val AccountSession: AccountStore get() = AccountStore.INSTANCE

/** The home card's recents row flag: nothing in the code turns the row off, so it is on. */
fun AccountStore.recentsEnabled(): Boolean = true
