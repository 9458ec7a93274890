/*
 * Holds only the game id, as a plain mutable field with no checks.
 */
package com.s.core.model;

public class SdkConfig {
    public String gameId;
}
