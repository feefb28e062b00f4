/*
 * Empty abstract base type with no members, usable only through subclasses.
 */
package app.base;

public abstract class BaseMarker {
}
