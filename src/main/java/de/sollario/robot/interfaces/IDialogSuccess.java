package de.sollario.robot.interfaces;

import android.content.DialogInterface;

public interface IDialogSuccess {
	
	/**
	 * Called with the dialog that succeeded, plus an int and an untyped result.
	 */
	void onSuccess(final DialogInterface dialogInterface, int value, Object obj);
}
