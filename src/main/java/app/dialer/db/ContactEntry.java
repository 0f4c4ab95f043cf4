/*
 * Plain holder for a contact's lookup key, presence state and name.
 */
package app.dialer.db;

public final class ContactEntry
{
  public String lookupKey;
  public int presenceState;
  public String name;
}
