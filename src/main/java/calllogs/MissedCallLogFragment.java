package calllogs;

import android.content.Context;
import android.database.Cursor;

import app.calllog.CallLogFragment;
import app.dialer.db.CallLogDatabase;

/**
 * The call log page of missed calls only (type 2); paging, selection and deletes work as in
 * CallLogFragment.
 */
public class MissedCallLogFragment extends CallLogFragment {
    @Override
    protected Cursor queryCallLogs(Context context, int limit) {
        return CallLogDatabase.getInstance(context).getMissedCallLogs(limit);
    }

    @Override
    protected void deleteAllCallLogs(Context context) {
        CallLogDatabase.getInstance(context).deleteMissedCallLogs();
    }
}
