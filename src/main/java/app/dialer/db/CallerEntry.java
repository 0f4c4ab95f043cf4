/*
 * Plain holder pairing a phone number with an integer type.
 */
package app.dialer.db;

public final class CallerEntry
{
  public int type;
  public String number;
}
