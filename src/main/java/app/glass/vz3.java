/*
 * Empty base interface that ScopeHolder extends; it declares no members.
 */
package app.glass;

public interface vz3 {
}
