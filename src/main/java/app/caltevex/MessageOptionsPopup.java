/*
 * Shows a small popup with copy, delete and forward buttons that act on the message
 * SendMessageActivity holds in its static pending fields, not on anything passed to the popup.
 * Each button does its work and then dismisses the popup, so those fields must describe the chosen
 * message before the popup is shown.
 */
package app.caltevex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialerplus.R;

import app.dialer.db.CallLogDatabase;

public final class MessageOptionsPopup extends PopupWindow {

	public View contentView;
	public Button copyButton;
	public Button deleteButton;
	public Button forwardButton;
	CallLogDatabase chatDatabase;
	public	Context context;
	public MessageOptionsPopup(Context context) {
	super(context);
	this.context=context;
	LayoutInflater inflater = LayoutInflater.from(context);
	contentView = inflater.inflate(R.layout.ims_popup_options_layout, null);
	
	setContentView(contentView);
	chatDatabase = CallLogDatabase.getInstance(this.context);
	
	
	this.copyButton = ((Button) contentView.findViewById(R.id.im_popup_me_copy_textview));
	this.deleteButton = ((Button) contentView.findViewById(R.id.im_popup_me_delete_textview));
	this.forwardButton = ((Button) contentView.findViewById(R.id.im_popup_me_forward_textview));

	// -2 is the layout value for wrap content, so the popup takes the size of the inflated
	// buttons.
	setHeight(-2);
	setWidth(-2);
	setOutsideTouchable(true);
	setFocusable(true);
	// Being focusable and having a background set lets the popup close on outside touches and the
	// back key; older platform versions ignore outside touches on a popup without a background.
	setBackgroundDrawable(new BitmapDrawable());
	
	
	copyButton.setOnClickListener(new View.OnClickListener()
	{
	  public void onClick(View v)
	  {
	    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(
	      "clipboard");
	    ClipData clip = ClipData.newPlainText("label", SendMessageActivity.pendingComposeText);
	    clipboard.setPrimaryClip(clip);
	    Toast.makeText(context, "Text copied.", Toast.LENGTH_SHORT).show();
	    dismiss();
	  }
	});
	
	deleteButton.setOnClickListener(new View.OnClickListener()
	{
	  public void onClick(View v)
	  {
		  // Group messages are found by group id and one-to-one messages by the peer number, each
		  // together with the message date.
		  if(SendMessageActivity.isGroupChat){
			  chatDatabase.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.pendingDate);
		  }else{
		    chatDatabase.deleteMessage(SendMessageActivity.pendingNumber, SendMessageActivity.pendingDate);
		  }		
		  Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
		  MessageOptionsPopup.this.dismiss();
	  }
	});
	
	forwardButton.setOnClickListener(new View.OnClickListener()
	{
	  public void onClick(View v)
	  {
	    // Forwarding only raises the pick-contact flag and puts the text on the clipboard; the
	    // popup sends nothing itself.
	    SendMessageActivity.pickContactPending = true;
	    ClipboardManager clipboard = (ClipboardManager)context.getSystemService("clipboard");
	    ClipData clip = ClipData.newPlainText("label",SendMessageActivity.pendingComposeText);
	    clipboard.setPrimaryClip(clip);
	    dismiss();
	  }
	});
	}
	
}
