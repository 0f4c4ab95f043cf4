package app.dialer.db;

/**
 * One topuplog row (ConfirmTopUpActivity); transactionId goes to topupid, amount is text as its column.
 */
public final class MobileMoneyEntry {

    public String number;
    public long date;
    public String amount;
    public int status;
    public int transactionId;

}
