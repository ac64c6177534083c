/*
 * Empty abstract base that lets subclasses count as EntryScope implementations.
 */
package app.glass;

public abstract class AbstractEntry implements EntryScope {

}
