/*
 * Holds the program's settings as a Properties object. loadProperty refills it from the file named
 * by FILE, can let the user edit its text in a modal SWT dialog, and can write it back. FILE is a
 * public static, so changing it (as the tests do) redirects every instance. getProperties returns
 * the live object, which the next load replaces with a new one.
 */
package com.pelladex.common.business;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The settings of the program, kept in the properties file FILE.
 */
public class PropertyManager {

	public static String FILE = "vela.properties";
	private Shell shell = null;
	private Properties properties = new Properties();

	public PropertyManager(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Reads FILE (a missing file is an error only when mandatory); when edit, the user edits the
	 * settings in a dialog, and Annulla leaves them as read and saves nothing; when save, they are
	 * written back to FILE.
	 */
	public void loadProperty(boolean edit, boolean mandatory, boolean save) throws IOException {
		// A new object, so keys from an earlier load do not linger; a caller still holding the old
		// one from getProperties keeps the old values.
		properties = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(FILE))) {
			properties.load(in);
		} catch (NoSuchFileException e) {
			// Only a missing file is forgiven, and then the settings stay empty; any other read
			// error propagates.
			if (mandatory)
				throw e;
		}
		// Cancelling also skips the save, so the file is left untouched.
		if (edit && !editProperties())
			return;
		if (save)
			try (Writer out = Files.newBufferedWriter(Paths.get(FILE))) {
				// store rewrites the whole file, so comments and key order from the old file are
				// not kept.
				properties.store(out, null);
			}
	}

	private boolean editProperties() throws IOException {
		final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText("Proprietà");
		dialog.setLayout(new GridLayout(2, true));
		StringWriter current = new StringWriter();
		// The dialog shows the settings as properties-file text, so the user edits them in the
		// same syntax that load reads back.
		properties.store(current, null);
		final Text text = new Text(dialog, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(current.toString());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		text.setLayoutData(gridData);
		// A one-cell array, because the lambda can only capture effectively final variables; null
		// means the dialog closed without OK.
		final String[] edited = { null };
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.addListener(SWT.Selection, e -> {
			edited[0] = text.getText();
			dialog.dispose();
		});
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Annulla");
		cancel.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setSize(500, 350);
		dialog.open();
		Display display = dialog.getDisplay();
		// A local event loop: the method blocks here until OK, Annulla or the window's close
		// disposes the dialog.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (edited[0] == null)
			return false;
		// Clearing first makes a key deleted from the text disappear instead of keeping its old
		// value.
		properties.clear();
		properties.load(new StringReader(edited[0]));
		return true;
	}

	public Properties getProperties() {
		return properties;
	}

}
