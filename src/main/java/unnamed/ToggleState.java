/*
 * Stored in view tags and compared by identity.
 */
package unnamed;

/** On or off, kept as a view's tag. */
public enum ToggleState {
    ON, OFF
}
