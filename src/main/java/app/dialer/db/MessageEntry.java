package app.dialer.db;

/**
 * One messages or group_messages row. The names do not match the columns: notification holds the
 * call id (callerid), rowId the deliverystatus (200 received, -1 trying), deliveryStatus the
 * notification read flag (0 unread) and callerId the groupid.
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
