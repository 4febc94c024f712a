package de.sollario.robot.classes;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IShowLoader;

public class Toast {
	private static android.widget.Toast _toast;

	/**
	 * Any failure is swallowed and only a fixed debug message is logged.
	 */
	public static void show(Context context, String message) {
		try {
			// Hides the activity's loader before showing the message.
			if(context instanceof IShowLoader)
				((IShowLoader)context).showLoader(false);
			// The previous toast is cancelled only while it is shown and only on API 28 or higher.
			// Otherwise the new toast queues behind it.
			if(_toast != null && _toast.getView() != null && _toast.getView().isShown() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				_toast.cancel();
			_toast = android.widget.Toast.makeText(
				context,
				message,
				android.widget.Toast.LENGTH_SHORT
			);
			_toast.show();
		} catch (Exception e) {
			Log.d("Exception", "Toast failed.");
		}
	}

	public static void showDefaultError(Context context) {
		// A null context shows nothing.
		if(context == null)
			return;
		Toast.show(
			context,
			context.getString(R.string.toast_operation_error)
		);
	}
}
