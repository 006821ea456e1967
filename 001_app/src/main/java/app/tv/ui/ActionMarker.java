/*
 * Marker interface with no members; implementing it only tags a type.
 */
package app.tv.ui;

public interface ActionMarker {
}
