package contacts;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device contacts keyed by phone number (as stored, digits only, with "+" and with "00"), filled by
 * CommonDataLoaderService on its own thread and read by the call log.
 */
public final class ContactLookup {
    public static final Map<String, String> contactNamesMap = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> contactPhotoUrisMap = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> contactKeysMap = Collections.synchronizedMap(new HashMap<String, String>());
}
