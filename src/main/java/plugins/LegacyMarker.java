/*
 * Empty deprecated marker interface, visible only in this package, that BasePlugin implements.
 */
package plugins;

@Deprecated
interface LegacyMarker {
}
