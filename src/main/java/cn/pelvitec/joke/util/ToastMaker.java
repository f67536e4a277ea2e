/*
 * Shows toasts through one shared Toast, so a new message replaces the text and duration of the
 * previous one instead of queuing another. The int overloads resolve a string resource before
 * delegating to showToast.
 */
package cn.pelvitec.joke.util;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {

	/**
	 * Created from the first caller's context and reused for every later call.
	 */
	private static Toast toast;

	public static void showToastLong(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	public static void showToastLong(Context context, int textID) {
		showToast(context, context.getString(textID), Toast.LENGTH_LONG);
	}

	public static void showToastShort(Context context, String text) {

		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToastShort(Context context, int textID) {

		showToast(context, context.getString(textID), Toast.LENGTH_SHORT);
	}

	private static void showToast(Context context, String text, int duration) {

		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		}
		// This exact error text is swapped for a fixed message before display.
		if (text.equals("can't resolve host")) {
			text = "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		toast.setDuration(duration);
        toast.setText(text);
        toast.show();
        
	}

}
