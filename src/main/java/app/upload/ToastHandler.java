/*
 * Shows a toast hint from UploadService on the looper's thread whenever it receives message code
 * 100 with a "hint" string in its data bundle.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler {
	public final UploadService service;

	@Override
	public void handleMessage(Message message) {
		if (message.what == 100) {
			UploadService myService = this.service;
			String hint = message.getData().getString("hint");
			// Duration 1 equals Toast.LENGTH_LONG.
			Toast.makeText(myService.context, hint, 1).show();
		}
	}

	public ToastHandler(UploadService service, Looper looper) {
		super(looper);
		this.service = service;
	}
}
