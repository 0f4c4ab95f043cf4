package app.dialer.db;

/**
 * One mobilemoneylog row; amount is text to match its column type.
 */
public final class MobileMoneyEntry {

    public String number;
    public long date;
    public String amount;
    public int status;
    public int transactionId;

}
