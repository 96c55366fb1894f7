/*
 * Shows a modal dialog with an editable combo. The combo lists every name that has a <name>.spool
 * key in the settings, and the user may also type a name. open blocks in its own event loop until
 * OK with a non-blank entry, Annulla or closing disposes it. result carries the answer out of the
 * OK listener.
 */
package com.pelladex.print.server;

import com.pelladex.common.business.PropertyManager;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name of the print server among those configured in the settings.
 */
public class SpoolServerChoser {

	private Shell parent = null;
	private String result = null;

	public SpoolServerChoser(Shell parent) {
		this.parent = parent;
	}

	/**
	 * Returns the trimmed name, or null on Annulla or when the dialog is closed.
	 */
	public String open() {
		final Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText("Scelta del server");
		dialog.setLayout(new GridLayout(2, true));
		Label label = new Label(dialog, SWT.NONE);
		label.setText("Nome del print server:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Combo combo = new Combo(dialog, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		PropertyManager propMgr = new PropertyManager(null);
		try {
			// Not mandatory, and errors are only printed, so a missing or unreadable file leaves
			// the list empty while a name can still be typed.
			propMgr.loadProperty(false, false, false);
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		// For example T.spool=/tmp/t gives the entry T; the order follows the key set, not the
		// file.
		for (String key : propMgr.getProperties().stringPropertyNames())
			if (key.endsWith(".spool"))
				combo.add(key.substring(0, key.length() - ".spool".length()));
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.addListener(SWT.Selection, e -> {
			// A blank entry leaves the dialog open, so open never returns an empty name.
			if (!combo.getText().trim().isEmpty()) {
				result = combo.getText().trim();
				dialog.dispose();
			}
		});
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Annulla");
		cancel.addListener(SWT.Selection, e -> dialog.dispose());
		// Enter in the combo presses OK.
		dialog.setDefaultButton(ok);
		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

}
