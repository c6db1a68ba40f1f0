/*
 * Receives upload broadcasts and acts only when the packagename extra matches this app's package.
 * It stores the login and quick-upload flags in UndoRedoNote's static fields. If quick upload is
 * on, it starts an upload through UploadService with the host, projectId and user extras.
 */
package app.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import app.config.ContextHolder;

public class UploadReceiver extends BroadcastReceiver {
	public final UploadService service;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String host = intent.getStringExtra("host");
			String packageName = intent.getStringExtra("packagename");
			String projectId = intent.getStringExtra("projectId");
			String user = intent.getStringExtra("user");
			boolean loggedOn = intent.getBooleanExtra("logon", false);
			boolean quickUploadOn = intent.getBooleanExtra("quickuploadon",
					false);

			if (!TextUtils.isEmpty(packageName) && !"".equals(packageName)) {
				String packageNameDest = ContextHolder.packageName;
				if (packageNameDest.equals(packageName)) {
					// Flags are stored before the quick-upload check, so a broadcast that disables
					// quick upload still updates them.
					UndoRedoNote.loggedOn = loggedOn;
					UndoRedoNote.quickUploadOn = quickUploadOn;
					if (!quickUploadOn)
						return; // don't start
					UploadService.upload(this.service, host, projectId, user);
				}
			}
		} catch (Exception e) {
			// Any exception is logged under the service tag so onReceive returns normally.
			UndoRedoNote.logError(UploadService.getTag(), e.getMessage());
		}
	}

	public UploadReceiver(UploadService service) {
		this.service = service;
	}
}
