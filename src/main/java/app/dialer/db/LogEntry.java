/*
 * Mutable call-log record; minInSec defaults to 60, like the mininsec column.
 */
package app.dialer.db;

public final class LogEntry
{
  public String number;
  public short type = 0;
  public long duration = 0L;
  public long time;
  public boolean flagged = false;
  public int minInSec = 60;
}
