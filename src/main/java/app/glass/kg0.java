/*
 * kotlinx.coroutines.CancellableContinuation under the name the consent callbacks resume.
 */
package app.glass;

import kotlinx.coroutines.CancellableContinuation;

public interface kg0 extends CancellableContinuation<Object> {
}
