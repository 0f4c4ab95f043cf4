package exit;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;

/**
 * Takes over the dial pad's exit when one is set on it.
 */
public interface ExitHandler {
    void handleExit(ITelMobileDialerGUI dialer);
}
