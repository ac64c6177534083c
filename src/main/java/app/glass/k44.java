/*
 * kotlin.Lazy under the name the Appodeal service holders keep their lazy values in.
 */
package app.glass;

import kotlin.Lazy;

public interface k44 extends Lazy<Object> {
}
