package app.dialer.db;

/**
 * One messages row; rowId 100 matches the _id column default.
 */
public final class MessageEntry
{
  public String callerId;
  public short rowId = 100;
  public String number;
  public String messageContent;
  public String notification;
  public long date;
  public short messageType = 0;
  public short deliveryStatus = 0;
}
