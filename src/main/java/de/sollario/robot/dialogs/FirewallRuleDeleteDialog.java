/*
 * Asks the user to confirm deleting a firewall rule with Yes and No buttons. Yes calls the passed
 * IDialogSuccess with a null result, while No has no effect beyond closing. The Back key cancels
 * the dialog explicitly. The static Create method constructs the dialog and shows it immediately.
 * Each show call lets the builder create and display a new dialog.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

public class FirewallRuleDeleteDialog implements IDialog
{
	private Context _context;
	private IDialogSuccess _iDialogSuccess;
	private AlertDialog.Builder _alertDialogBuilder;
	
	/*
	 * Factory Method
	 */
	public static FirewallRuleDeleteDialog Create(Context context, final IDialogSuccess iDialogSuccess)
	{
		// Construction only configures the builder. Nothing appears on screen until show is called
		// here.
		FirewallRuleDeleteDialog dialog = new FirewallRuleDeleteDialog(context, iDialogSuccess);
		dialog.show();
		
		return dialog;
	}
	
	/*
	 * Constructor
	 */
	public FirewallRuleDeleteDialog(Context context, final IDialogSuccess iDialogSuccess)
	{
		_context = context;
		_iDialogSuccess = iDialogSuccess;
        
		_alertDialogBuilder = new AlertDialog.Builder(context);
 
		_alertDialogBuilder.setTitle(context.getString(R.string.firewall_rule_delete_title));
		_alertDialogBuilder.setMessage(context.getString(R.string.firewall_rule_delete_message));
		
		// Only the Yes button reaches the callback.
		_alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				// The final constructor parameter is captured here. It refers to the same object
				// stored in _iDialogSuccess.
				iDialogSuccess.onSuccess(dialog, id, null);
			}
		  }
		);
		
		_alertDialogBuilder.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() 
		{
			// Empty on purpose: the dialog closes after the click and no callback runs.
			public void onClick(DialogInterface dialog,int id) { }
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener()
	    {
	    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	    	{
	    		// Back cancels the dialog and returns false, leaving the key event unconsumed for
	    		// other handlers.
	    		if (keyCode == KeyEvent.KEYCODE_BACK) dialog.cancel();
	    		return false;
	    	}
	    });
	}

	@Override
	public void show()
	{
		// Builder.show creates and displays a new AlertDialog, so calling show twice opens two
		// dialogs.
		_alertDialogBuilder.show();
	}
}
