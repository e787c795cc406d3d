/*
 * Dialog button listener whose action code decides the click: 0 does nothing and any other value
 * dismisses the dialog.
 */
package app.sunmoon;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
	public final int action;

	public DialogDismissListener(int action) {
		this.action = action;
	}

	public final void onClick(DialogInterface dialog, int which) {
		switch (this.action) {
		case 0:
			break;
		default:
			dialog.dismiss();
			break;
		}
	}
}
