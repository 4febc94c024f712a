package de.sollario.robot.interfaces;

import android.content.DialogInterface;

public interface IDialogSuccess {
	
	/**
	 * Called with the dialog that succeeded, plus the clicked button and an untyped result.
	 */
	void onSuccess(final DialogInterface dialogInterface, int which, Object result);
}
