package com.pelladex.print.server;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Closing the window only hides it: the server goes on running until Esci in the tray menu.
 */
public class ShellHandler extends ShellAdapter {

	private SpoolServerUI ui = null;

	public ShellHandler(SpoolServerUI ui) {
		this.ui = ui;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		e.doit = false;
		((Shell) e.widget).setVisible(false);
		ui.showEvent("Il server " + ui.getServerName() + " continua a funzionare", false);
	}

}
