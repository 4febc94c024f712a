/*
 * Shows a confirmation dialog for a failover update. OK calls IDialogSuccess with a null result,
 * and Cancel does nothing further. The Back key cancels the dialog explicitly. Create builds and
 * shows the dialog in one step, and each show call creates a fresh AlertDialog from the stored
 * builder.
 */
package de.sollario.robot.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

public class FailoverDialog implements IDialog
{
	private Context _context;
	private AlertDialog.Builder _alertDialogBuilder;
	private IDialogSuccess _iDialogSuccess;
	/*
	 * Constructor
	 */
	public FailoverDialog(Context context, IDialogSuccess iDialogSuccess) 
	{
		_context = context;
		_iDialogSuccess = iDialogSuccess;
		
		// Uses the androidx AlertDialog builder, unlike the platform builder used by the other
		// dialogs here.
		_alertDialogBuilder = new AlertDialog.Builder(_context);
 
		_alertDialogBuilder.setTitle(_context.getString(R.string.failover_update));
		_alertDialogBuilder.setMessage(_context.getString(R.string.failover_update_message));
		
		_alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				// No data is collected, so the result argument is always null.
				_iDialogSuccess.onSuccess(dialog, id, null);
			}
		  })
		.setNegativeButton(_context.getString(R.string.cancel),new DialogInterface.OnClickListener() 
		{
			// An empty handler still gives the dialog a Cancel button. The dialog closes after the
			// click without any callback.
			public void onClick(DialogInterface dialog,int id) 
			{
			}
	    })
	    .setOnKeyListener(new DialogInterface.OnKeyListener()
	    {
	    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	    	{
	    		// Back cancels the dialog and returns false, so the key event is not consumed and
	    		// other handling still sees it.
	    		if (keyCode == KeyEvent.KEYCODE_BACK) dialog.cancel();
	    		return false;
	    	}
	    });
	}
	
	/*
	 * Factory Method
	 */
	public static FailoverDialog Create(Context context, IDialogSuccess iDialogSuccess)
	{
		// Constructs the dialog and shows it immediately. The returned instance can call show
		// again for another fresh dialog.
		FailoverDialog failoverDialog = new FailoverDialog(context, iDialogSuccess);
		failoverDialog.show();
		return failoverDialog;
	}

	@Override
	public void show()
	{
		AlertDialog alertDialog = _alertDialogBuilder.create();
		alertDialog.show();
	}
}
