/*
 * FeatureFlags under the common package (imported by com.elbefen.app code): the account store,
 * app.glass.AccountStore.
 */
package common

import app.glass.AccountStore

val FeatureFlags: AccountStore get() = AccountStore.INSTANCE
