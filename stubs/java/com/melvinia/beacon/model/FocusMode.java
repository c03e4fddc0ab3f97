/*
 * Stand-in for the help SDK's FocusMode: which part of the Beacon leads.
 */
package com.melvinia.beacon.model;

public enum FocusMode {
    NEUTRAL,
    SELF_SERVICE,
    ASK_FIRST
}
