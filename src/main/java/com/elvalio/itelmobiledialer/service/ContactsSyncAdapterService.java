/*
 * Provides a sync adapter to the system: onBind returns the binder of one static SyncAdapter, and
 * each sync calls performContactSync for the account being synced. performContactSync walks the
 * numbers from CallLogDatabase's last-call contacts. For each one with no raw contact of that
 * account whose SYNC1 equals the number, it inserts in one batch a raw contact plus name, phone
 * and two app-defined data rows. The bare number in SYNC1 is what later syncs match on, so it must
 * stay written exactly as the call log returns it.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import app.dialer.db.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;

import java.util.ArrayList;

public class ContactsSyncAdapterService extends Service {
	
	/**
	 * Static, so every bind in the process gets the same adapter and binder; it is created on the
	 * first bind with that service instance as its context.
	 */
	private static SyncAdapter syncAdapter = null;
	
	public ContactsSyncAdapterService() {
		Log.i("ContactsSyncAdapterService","ContactsSyncAdapterService constructor");
	}
	
	 public final class SyncAdapter extends AbstractThreadedSyncAdapter {

		 private Context context;
	        /**
	         * Set up the sync adapter
	         */
	        public SyncAdapter(Context context) {
	       
	            // autoInitialize is true, so the base class handles initialization requests by
	            // marking the account syncable.
	            super(context, true);
	            Log.i("ContactsSyncAdapterService","Sync adapter created");
	            this.context = context;
	        }
	 	@Override
	    public final void onPerformSync(Account account, Bundle extras, String authority,
	                ContentProviderClient provider, SyncResult syncResult) {

	    	Log.i("ContactsSyncAdapterService","Sync adapter called");
	    	// Runs on the sync thread that AbstractThreadedSyncAdapter provides; writes go through
	    	// the context's ContentResolver, not the provider client passed in.
	    	performContactSync(context,account);
	    	
	    }
	 	}
	
	 	@Override
	    public final IBinder onBind(Intent intent) {
		 Log.i("ContactsSyncAdapterService","ContatsSyncAdapterSerice onBind function");	
		 IBinder ret = null;
	        // The system calls onPerformSync through this binder.
	        ret = getSyncAdapter().getSyncAdapterBinder();
	        return ret;
	    }
	 	
	 	private SyncAdapter getSyncAdapter() {
	 		Log.i("ContactsSyncAdapterService","ContatsSyncAdapterSerice getSyncAdapter");
	        if (syncAdapter == null)
	            syncAdapter = new SyncAdapter(this);
	        return syncAdapter;
	    }
	 	
	 	public final void performContactSync(Context mContext,Account account){
	 		Log.i("ContactsSyncAdapterService","ContatsSyncAdapterSerice performSync");
	        ArrayList<String> lastCallContact = CallLogDatabase.getInstance(this).getLastCallContacts();
	        	for(String mNumber : lastCallContact){
	        		String number = mNumber;
	    			String accountName = account.name;
	    			String accountType= account.type;
	    			String name =  ContactNameResolver.getContactName(mContext, number);
	    			Log.i("ContactEngine","Searching Contact: Name: "+name + " Number: "+number);
	    			int rawContactID = -1;
	    			
	    			// Binds the account name, account type and number as SYNC1, so any row
	    			// returned means this account already holds a raw contact for the number.
	    			Cursor c = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
	    					new String[] { RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.CONTACT_ID, RawContacts.SYNC1 },
	    					"account_name= ? and account_type= ? and sync1= ?",
	    					new String[] { accountName, accountType, number }, null);

	    			if( c!=null && c.moveToFirst())
	    				 do {
	    					 // Any matching row moves this off -1, and the last row's CONTACT_ID
	    					 // is kept; below it is used only for the existence test and the log.
	    					 rawContactID = c.getInt(c.getColumnIndex(RawContacts.CONTACT_ID));
	    				
	    				} while (c.moveToNext()); 
	    			
	    			if(rawContactID != -1){

	    				Log.i("ContactEngine","Contact Already exists!! RawContactID: "+rawContactID);
	    			} else{
	    				Log.i("ContactEngine","Contact not found!! inserting new contact");
	    				
	    				Log.i("ContactEngine","Adding contact: "+name);
		    			// Operation 0 inserts the raw contact; every later operation refers back
		    			// to its id.
		    			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		    			ContentProviderOperation.Builder op =
		    		            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI) ;
		    			op.withValue(RawContacts.ACCOUNT_NAME, accountName) ;
		    			op.withValue(RawContacts.ACCOUNT_TYPE, accountType) ;
		    			op.withValue(RawContacts.SYNC1, number);
		    			ops.add(op.build()) ;
		    			
		    			 op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI) ;
		    		            // The back reference fills RAW_CONTACT_ID from the result of
		    		            // operation 0 when the batch is applied.
		    		            op.withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0) ;
		    		            op.withValue( ContactsContract.Data.MIMETYPE,
		    		                          ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) ;
		    		            op.withValue( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name) ;
		    		            ops.add(op.build()) ;
		    		            
		    		    op =  ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    		            op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		    	            	op.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		    	                // The phone row gets a "+" prefix ("4420…" becomes "+4420…"),
		    	                // while SYNC1 and the two custom rows keep the bare number; DATA2
		    	                // is the phone type column.
		    	                op.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+"+number);
		    	                op.withValue(ContactsContract.Data.DATA2,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		    	                ops.add(op.build());
		    	                
		    	         op =  ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			    	                op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
			    	                // Two app-defined MIME-type rows carry the bare number in
			    	                // DATA1 and fixed labels in DATA2 and DATA3.
			    	                op.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/"+"com.elvalio.itelmobiledialer.mimetype_call");
			    	                op.withValue(ContactsContract.Data.DATA1, number);
			    	                op.withValue(ContactsContract.Data.DATA2, "Free Call");
			    	                op.withValue(ContactsContract.Data.DATA3, "Free Call ("+number+")");
			    	                ops.add(op.build());
			    	    op =  ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			    	                op.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
			    	                op.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/"+"com.elvalio.itelmobiledialer.mimetype_im");
			    	                op.withValue(ContactsContract.Data.DATA1, number);
			    	                op.withValue(ContactsContract.Data.DATA2, "iTel IM");
			    	                op.withValue(ContactsContract.Data.DATA3, "IM ("+number+")");
			    	                ops.add(op.build());
			    	                
			    	                try{
										
			    	                	// A failed batch is only printed, and the loop moves on to
			    	                	// the next number; the next sync will try that number
			    	                	// again because no matching raw contact exists.
			    	                	mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
			    	                } 
			    	                catch(Exception e){
										e.printStackTrace();
									} 
			    			
	    			}
	    			c.close();
	    		    }
	    	}
}
