/*
 * Interface that adds no members of its own to vz3.
 */
package app.glass;

import app.glass.vz3;

public interface ScopeHolder extends vz3 {}
