package app.dialer.db;

/**
 * One sent SMS for sms_log (SmsSender); the names do not match the columns: topupId holds the
 * number, number the content, status the type (0 sent, 1 failed) and time the date.
 */
public final class TopupEntry
{
  public String topupId;
  public String number;
  public short status = 1;
  public long time;
}
