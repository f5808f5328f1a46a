/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.sqlite;

/**
 * When an entity listener runs: before or after the statement.
 */
public enum Phase {
    BEFORE,
    AFTER
}
