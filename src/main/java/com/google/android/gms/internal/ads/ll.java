/*
 * Declares two keyed settings: an on/off switch defaulting to false, and a long value defaulting
 * to 2000.
 */
package com.google.android.gms.internal.ads;

public final class ll {
    public static final il a = il.c("gads:timeout_for_app_set_id_info_gmscore:enabled", false);
    public static final il b = il.a("gads:timeout_for_app_set_id_info_gmscore:millis", 2000L);
}
