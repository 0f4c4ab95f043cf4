package loader;

import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;

import app.dialer.db.CallLogDatabase;

/**
 * Run once CommonDataLoaderService has filled ContactLookup: tells the call log list to reload, so it shows the
 * contacts' names and photos.
 */
public final class ContactsLoadedTask implements Runnable {
    private final CommonDataLoaderService service;

    public ContactsLoadedTask(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.getContentResolver().notifyChange(CallLogDatabase.CALL_LOG_URI, null);
    }
}
