/*
 * Runs an SWT window and system-tray front end for a print spool server thread. The constructor
 * builds the display and shell, loads the controls and tray, takes the server name from the
 * command line or a chooser dialog, starts a SpoolServerThread, then runs the event loop until the
 * shell is disposed. The worker reports through showEvent, which moves each message onto the UI
 * thread, appends a log row and sets the tray icon and tooltip. appClose stops the worker and
 * disposes the tray and shell, which ends the loop.
 */
package com.pelladex.print.server;

import com.pelladex.common.business.PropertyManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class SpoolServerUI implements SelectionListener {

	public static int WIDTH = 700;
	public static int HEIGHT = 450;
	private Shell shell = null;
	private Display display = null;
	private PropertyManager propMgr = null;
	private Table table1 = null;
	private SpoolServerThread st = null;
	private Button showProp = null;
	private Button isVerbose = null;
	private String serverName = null;
	private Color colorErr = null;
	private Tray tray = null;
	private TrayItem trayItem = null;
	/**
	 * trayImages and trayTips share indices: 0 idle, 1 working, 2 error; showEvent picks both with
	 * the same index.
	 */
	private Image trayImages[] = null;
	private String trayTips[] = {
			"Vela Print Server\nStato Inattivo",
			"Vela Print Server\nElaborazione in Corso",
			"Vela Print Server\nTrovato Errore!!!!" };

	public static void main(String[] args) {
		// A null name makes init open the chooser dialog instead.
		String srv = args.length > 0 ? args[0] : null;
		new SpoolServerUI(srv);
	}

	/**
	 * Blocks until the shell is disposed; the calling thread owns the Display created in init, so
	 * it is the UI thread.
	 */
	public SpoolServerUI(String serverName) {
		this.serverName = serverName;
		init();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	private void loadUI() {
		colorErr = display.getSystemColor(SWT.COLOR_RED);
		shell.setImage(new Image(display, this.getImageData("images/server.gif")));
		trayImages = new Image[3];
		trayImages[0] = new Image(display,
				this.getImageData("icons/serveri.ico"));
		trayImages[1] = new Image(display,
				this.getImageData("icons/serverw.ico"));
		trayImages[2] = new Image(display,
				this.getImageData("icons/servere.ico"));
		propMgr = new PropertyManager(shell);
		// Two columns: the button and the checkbox take one cell each, and the table spans both
		// below them.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 4;
		shell.setLayout(layout);
		showProp = new Button(shell, SWT.PUSH);
		showProp.setText("Proprietà");
		showProp.addSelectionListener(this);
		isVerbose = new Button(shell, SWT.CHECK);
		isVerbose.setText("Log verbose");
		isVerbose.setToolTipText("Visualizza i messaggi dettagliati di log");
		createTable();
		shell.addShellListener(new ShellHandler(this));
	}

	/**
	 * Looks the file up on the class path; on any failure it prints the exception and returns
	 * null.
	 */
	private ImageData getImageData(String filename) {
		try {
			return new ImageData(SpoolServerUI.class.getClassLoader().getResource(filename).openStream());
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	private void propertyChanger() {
		try {
			// On success the user is told to restart the service for new values to apply; on any
			// exception an error box is shown and the process exits with status 0.
			propMgr.loadProperty(true, false, true);
			MessageBox mb = new MessageBox(shell, SWT.OK
					| SWT.ICON_WARNING);
			mb
					.setMessage("Attenzione! qulora il servizio sia attivo riavviarlo per attivare le nuove proprietà!");
			mb.open();
		} catch (Exception e) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			mb
					.setMessage("Errore in fase di gestione proprietà! Impossibile continuare");
			mb.open();
			System.exit(0);
		}
	}


	/**
	 * Runs only if the garbage collector finalizes this object; disposes a shell still alive at
	 * that point.
	 */
	@Override
	public void finalize() throws Throwable {
		if (shell != null && !shell.isDisposed())
			shell.dispose();

		super.finalize();
	}

	private void init() {
		Display.setAppName("Vela Print server Interface 5.2.1");
		display = new Display();
		shell = new Shell(display,
				SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX);
		shell.setText("Vela Print server Interface 5.2.1");
		shell.setSize(SpoolServerUI.WIDTH, SpoolServerUI.HEIGHT);
		this.loadUI();
		loadTray();
		// The chooser runs only when no name was passed; if it yields null, appClose disposes the
		// shell, so the event loop in the constructor ends at once.
		if (this.serverName == null)
			this.serverName = this.requestServerName();
		if (this.serverName != null) {

			shell.setText(shell.getText() + "@" + this.serverName);
			loadServer();
			shell.open();
		} else
			this.appClose();
	}

	private String requestServerName() {
		SpoolServerChoser ssc = new SpoolServerChoser(shell);
		return ssc.open();
	}

	private void loadTray() {
		// getSystemTray returns null where no tray exists; trayItem then stays null and showEvent
		// skips every icon update.
		tray = shell.getDisplay().getSystemTray();
		if (tray == null) {
			System.out.println("The system tray is not available");
		} else {
			trayItem = new TrayItem(tray, SWT.NONE);
			trayItem.setToolTipText(trayTips[0]);
			final Menu menu = new Menu(shell, SWT.POP_UP);
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText("Mostra");
			mi.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					shell.setVisible(true);
				}
			});
			mi = new MenuItem(menu, SWT.PUSH);
			mi.setText("Nascondi");
			mi.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					shell.setVisible(false);
				}
			});
			mi = new MenuItem(menu, SWT.PUSH);
			mi.setText("Esci");
			mi.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					appClose();
				}
			});
			// MenuDetect opens the popup menu; DefaultSelection shows the window again.
			trayItem.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});
			trayItem.addListener(SWT.DefaultSelection, new Listener() {
				public void handleEvent(Event event) {
					shell.setVisible(true);
				}
			});
			// Starts with the window image rather than trayImages[0]; the first logged event
			// replaces it.
			trayItem.setImage(new Image(display, this.getImageData("images/server.gif")));
		}
	}

	private void loadServer() {
		// The thread is a daemon so it does not keep the JVM alive after the UI loop ends; it gets
		// this instance to call back into showEvent and getServerName.
		st = new SpoolServerThread(this);
		st.setDaemon(true);
		st.start();
	}

	private void createTable() {
		int style = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		table1 = new Table(shell, style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		table1.setLayoutData(gridData);

		table1.setLinesVisible(true);
		table1.setHeaderVisible(true);

		TableColumn column = new TableColumn(table1, SWT.NONE);
		// Wider than the 700-pixel window, so long lines scroll horizontally.
		column.setWidth(900);
		column.setText("Evento log");
	}

	/**
	 * Adds a log line to the table from any thread; non relevant lines are
	 * shown only in verbose mode.
	 */
	public void showEvent(final String evt, final boolean relevant) {
		// syncExec makes the calling worker thread wait until the row is added on the UI thread.
		display.syncExec(new Runnable() {
			public void run() {
				// The checkbox must be read on the UI thread, so the verbose filter runs inside
				// the runnable.
				if (!relevant && !isVerbose.getSelection())
					return;
				String logLine = "[" + new java.util.Date() + "] - " + evt;
				if (trayItem != null) {
					trayItem.setImage(trayImages[1]);
					trayItem.setToolTipText(trayTips[1]);
				}
				TableItem item = new TableItem(table1, SWT.NONE);
				item.setText(logLine);
				// Example: relevant true with "Stampa fallito" gives a red row and tray state 2;
				// the same text with relevant false stays default colour and sets state 0.
				boolean isError = relevant && evt != null
						&& (evt.contains("fallito") || evt.contains("Errore"));
				if (isError)
					item.setForeground(colorErr);
				if (trayItem != null) {
					// The state set here overwrites the working icon set above, so after each
					// event the tray shows either idle or error.
					int state = isError ? 2 : 0;
					trayItem.setImage(trayImages[state]);
					trayItem.setToolTipText(trayTips[state]);
				}
			}
		});
	}

	public void widgetSelected(SelectionEvent e) {
		// Only the Proprietà button registers this listener, so every selection here opens the
		// property editor.
		propertyChanger();
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Each step has its own try so a failure does not skip later disposals; the shell goes last,
	 * which ends the event loop.
	 */
	private void appClose() {
		try {
			if (st != null)
				st.close();
		} catch (Exception e) {
		}
		try {
			if (trayItem != null)
				trayItem.dispose();
		} catch (Exception e) {
		}
		try {
			if (tray != null)
				tray.dispose();
		} catch (Exception e) {
		}
		try {
			if (trayImages != null) {
				for (Image image : trayImages) {
					image.dispose();
				}

			}
		} catch (Exception e) {
		}
		try {
			if (shell != null && !shell.isDisposed())
				shell.dispose();
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized because the spool thread reads the name while the UI thread may have set it.
	 */
	public synchronized String getServerName() {
		return serverName;
	}

}
