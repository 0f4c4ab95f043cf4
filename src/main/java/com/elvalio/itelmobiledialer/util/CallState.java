package com.elvalio.itelmobiledialer.util;

/**
 * Progress of the current VoIP call: READY (idle), INITIATING (INVITE sent), _183_PROGRESS
 * (ringing or early media), _200_OK (connected).
 */
public enum CallState {
    READY, INITIATING, _183_PROGRESS, _200_OK
}
