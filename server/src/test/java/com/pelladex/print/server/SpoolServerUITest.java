/*
 * Drives the whole print server end to end. Each test starts SpoolServerUI.main on its own thread
 * with a settings file in a temporary folder, finds that thread's SWT display, and works the
 * windows, buttons, tray icon and log table through calls run on it. Server T prints to the queue
 * VELA and X to the absent printer NESSUNA, so one prints and the other fails. Some tests also run
 * lpstat and xdotool.
 */
package com.pelladex.print.server;

import static org.junit.Assert.*;

import com.pelladex.common.business.PropertyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as main starts it and uses it through its widgets; VELA is build.sh's queue.
 */
public class SpoolServerUITest {

	/**
	 * Window titles are this prefix plus the server name.
	 */
	private static final String TITLE = "Vela Print server Interface 5.2.1@";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File props;
	private Thread main;
	private Display display;

	@Before
	public void settings() throws Exception {
		props = tmp.newFile();
		// T spools to <tmp>/t and X to <tmp>/x; setting the static FILE redirects every
		// PropertyManager the program creates.
		Files.writeString(props.toPath(), "T.spool=" + tmp.getRoot() + "/t\nT.printer=VELA\nX.spool=" + tmp.getRoot()
				+ "/x\nX.printer=NESSUNA\n");
		PropertyManager.FILE = props.getPath();
	}

	@After
	public void exit() throws Exception {
		// If main is still running, Esci in the tray must end it within 10 seconds.
		if (main.isAlive())
			menu("Esci");
		main.join(10000);
		assertFalse(main.isAlive());
	}

	/** Returns the window of the server named, or with no name the chooser. */
	private Shell start(String... args) throws Exception {
		// main blocks in its event loop, so it gets a thread of its own, which becomes the UI
		// thread.
		main = new Thread(() -> SpoolServerUI.main(args));
		main.start();
		// The display can be found a moment before it takes calls.
		waitFor(() -> {
			try {
				(display = Display.findDisplay(main)).syncExec(() -> {});
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		});
		// With no argument the chooser appears first.
		return shell(args.length == 0 ? "Scelta del server" : TITLE + args[0]);
	}

	private <T> T ui(SwtCallable<T, RuntimeException> call) {
		// Widgets may be touched only on the UI thread, so each read goes through syncCall and
		// waits for the value.
		return display.syncCall(call);
	}

	private void waitFor(Callable<Boolean> cond) throws Exception {
		// Up to 200 polls 100 ms apart, about 20 seconds, then one more check whose assert fails
		// the test on timeout.
		for (int i = 0; i < 200 && !cond.call(); i++)
			Thread.sleep(100);
		assertTrue(cond.call());
	}

	private Shell shell(String title) throws Exception {
		// Only a visible shell counts, since a hidden window keeps its title.
		waitFor(() -> ui(() -> Arrays.stream(display.getShells()).anyMatch(s -> s.getText().equals(title) && s.isVisible())));
		return ui(() -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals(title)).findFirst().get());
	}

	private <W> W child(Shell shell, Class<W> type, int index) {
		// index counts only children of that type, in the order getChildren gives, so Button 0 is
		// the first button.
		return ui(() -> Arrays.stream(shell.getChildren()).filter(type::isInstance).map(type::cast).skip(index)
				.findFirst().get());
	}

	/** Sent later, as a dialog that the button opens returns only when it closes. */
	private void press(Button button) {
		display.asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	private TrayItem tray() {
		return ui(() -> display.getSystemTray().getItem(0));
	}

	private void menu(String text) throws Exception {
		Object detect = ui(() -> tray().getListeners(SWT.MenuDetect)[0]);
		// Reads the tray menu by reflection from field val$menu of the first MenuDetect listener,
		// so it depends on that listener capturing a local named menu.
		java.lang.reflect.Field field = detect.getClass().getDeclaredField("val$menu");
		field.setAccessible(true);
		for (MenuItem item : ui(((Menu) field.get(detect))::getItems))
			if (ui(item::getText).equals(text))
				display.asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	private String log(Shell shell) {
		Table table = child(shell, Table.class, 0);
		// The log is the window's first Table, joined into one string such as [a, b] so contains
		// can search it.
		return ui(() -> Arrays.toString(Arrays.stream(table.getItems()).map(TableItem::getText).toArray()));
	}

	private void waitForLog(Shell shell, String text) throws Exception {
		waitFor(() -> log(shell).contains(text));
	}

	private void write(String spoolFile) throws Exception {
		// The content is the file's own relative path; for example t/a.txt lands in T's spool
		// folder.
		Files.writeString(new File(tmp.getRoot(), spoolFile).toPath(), spoolFile);
	}

	@Test
	public void startsWithName() throws Exception {
		waitForLog(start("T"), "Server T avviato: spool " + tmp.getRoot() + "/t, stampante VELA");
		assertEquals("Vela Print Server\nStato Inattivo", ui(tray()::getToolTipText));
	}

	@Test
	public void choosesNameWithoutOne() throws Exception {
		// Button 1 is Annulla: with no name main must end, and a second start shows the chooser
		// again.
		press(child(start(), Button.class, 1));
		main.join(10000);
		assertFalse(main.isAlive());
		Shell dialog = start();
		Combo combo = child(dialog, Combo.class, 0);
		// Sorted through a TreeSet because the combo follows the order of the key set.
		assertEquals("[T, X]", ui(() -> new TreeSet<>(Arrays.asList(combo.getItems())).toString()));
		for (String name : new String[] { " ", " T " }) {
			display.syncExec(() -> combo.setText(name));
			press(child(dialog, Button.class, 0));
			// press is queued with asyncExec and this syncCall runs after it, so the check sees
			// the press's effect: a blank name keeps the dialog open and " T " closes it.
			assertEquals(name.isBlank(), ui(() -> !dialog.isDisposed()));
		}
		waitForLog(shell(TITLE + "T"), "Server T avviato");
	}

	private long printed() throws Exception {
		Process lpstat = new ProcessBuilder("lpstat", "-W", "completed", "-o", "VELA").start();
		// One output line per completed job; the queue keeps older jobs, so tests compare against
		// a count taken first.
		return new String(lpstat.getInputStream().readAllBytes()).lines().count();
	}

	@Test
	public void printsSpoolFiles() throws Exception {
		long jobs = printed();
		Shell shell = start("T");
		waitForLog(shell, "Server T avviato");
		write("t/a.txt");
		write("t/b.txt");
		waitForLog(shell, "Stampato a.txt sulla stampante VELA");
		waitForLog(shell, "Stampato b.txt sulla stampante VELA");
		// Printed files are deleted, so the folder ends empty.
		assertEquals(0, new File(tmp.getRoot(), "t").list().length);
		waitFor(() -> printed() == jobs + 2);
	}

	@Test
	public void failedPrintEndsAsErr() throws Exception {
		Shell shell = start("X");
		waitForLog(shell, "Server X avviato");
		write("x/c.txt");
		waitForLog(shell, "Stampa di c.txt fallito: stampante NESSUNA non trovata");
		assertTrue(new File(tmp.getRoot(), "x/c.txt.err").exists());
		Table table = child(shell, Table.class, 0);
		// The failure line is expected at index 1, right after the start line, and in red.
		assertTrue(ui(() -> table.getItem(1).getForeground().equals(display.getSystemColor(SWT.COLOR_RED))));
		assertEquals("Vela Print Server\nTrovato Errore!!!!", ui(tray()::getToolTipText));
	}

	/** Answers the restart warning, a native dialog out of SWT's reach, with the Enter key. */
	private void answerWarning() throws Exception {
		// The warning counts as open while main's stack holds a MessageBox frame, where its native
		// call blocks.
		Callable<Boolean> open = () -> Arrays.stream(main.getStackTrace())
				.anyMatch(f -> f.getClassName().endsWith("MessageBox"));
		waitFor(open);
		for (int i = 0; i < 50 && open.call(); i++) {
			// Return goes to the focused window up to 50 times, 200 ms apart, until the box is
			// gone.
			new ProcessBuilder("xdotool", "key", "Return").start().waitFor();
			Thread.sleep(200);
		}
		assertFalse(open.call());
	}

	@Test
	public void propertiesSavedOnOkOnly() throws Exception {
		Shell shell = start("T");
		// Annulla (button 1) first, then OK (0): the added Y.spool line must reach the file only
		// on OK, and existing settings must survive both.
		for (int button = 1; button >= 0; button--) {
			press(child(shell, Button.class, 0));
			Shell dialog = shell("Proprietà");
			Text text = child(dialog, Text.class, 0);
			display.syncExec(() -> text.append("Y.spool=y\n"));
			press(child(dialog, Button.class, button));
			answerWarning();
			assertEquals(button == 0, Files.readString(props.toPath()).contains("Y.spool=y"));
			assertTrue(Files.readString(props.toPath()).contains("T.printer=VELA"));
		}
	}

	@Test
	public void verboseShowsOtherLines() throws Exception {
		Shell shell = start("T");
		Button verbose = child(shell, Button.class, 1);
		for (boolean checked : new boolean[] { false, true }) {
			display.syncExec(() -> {
				verbose.setSelection(checked);
				shell.close();
			});
			// Closing only hides the window and logs a not-relevant line, which the table shows
			// only when verbose is checked.
			assertEquals(checked, log(shell).contains("Il server T continua a funzionare"));
		}
	}

	@Test
	public void trayAndWindow() throws Exception {
		Shell shell = start("T");
		waitForLog(shell, "Server T avviato");
		menu("Nascondi");
		// menu sends the selection asynchronously, so the hiding is waited for.
		waitFor(() -> !ui(shell::isVisible));
		menu("Mostra");
		shell(TITLE + "T");
		display.syncExec(shell::close);
		// close runs on the UI thread, where ShellHandler hides the window at once, so no wait is
		// needed.
		assertFalse(ui(shell::isVisible));
		write("t/d.txt");
		// Printing goes on while the window is hidden.
		waitForLog(shell, "Stampato d.txt");
		TrayItem item = tray();
		// DefaultSelection on the tray item, as a double-click sends, must show the window again.
		display.syncExec(() -> item.notifyListeners(SWT.DefaultSelection, new Event()));
		shell(TITLE + "T");
		menu("Esci");
		main.join(10000);
		assertFalse(main.isAlive());
	}
}
