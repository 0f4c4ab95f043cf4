package app.dialer.db;

/**
 * One topuplog row; status starts at 1 and time goes to the date column.
 */
public final class TopupEntry
{
  public String topupId;
  public String number;
  public short status = 1;
  public long time;
}
