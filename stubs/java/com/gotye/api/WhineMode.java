/* Stand-in for the Gotye chat SDK: in-process replacement, written from this app's callers. */
package com.gotye.api;

/**
 * Voice changer mode for recording. Only the plain voice exists here.
 */
public enum WhineMode {
    DEFAULT
}
