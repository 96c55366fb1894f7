/*
 * Runs one server's spool loop on its own thread. run reads the settings for the name the UI
 * gives: <name>.spool is the folder, and <name>.printer, or else the default printer, is the
 * target. It then polls the folder until close. Each file goes through print, and events reach the
 * UI through log, which falls silent once close is called; showEvent is therefore called from this
 * thread.
 */
package com.pelladex.print.server;

import com.pelladex.common.business.PropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * The print spool of one server: every 2 seconds each file of its folder is sent as it is to its
 * printer, then deleted; a file that fails is renamed to .err and left there.
 */
public class SpoolServerThread extends Thread {

	private SpoolServerUI ui = null;
	/**
	 * volatile because close sets it from another thread while run and log read it here.
	 */
	private volatile boolean running = true;

	public SpoolServerThread(SpoolServerUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		String name = ui.getServerName();
		File spool = null;
		String printer = null;
		try {
			PropertyManager propMgr = new PropertyManager(null);
			propMgr.loadProperty(false, true, false);
			Properties prop = propMgr.getProperties();
			// A name with no .spool key gives new File(null), a NullPointerException caught below,
			// so the server never starts.
			spool = new File(prop.getProperty(name + ".spool"));
			spool.mkdirs();
			PrintService def = PrintServiceLookup.lookupDefaultPrintService();
			// With no .printer key and no default printer, printer is null and every file fails as
			// not found.
			printer = prop.getProperty(name + ".printer", def == null ? null : def.getName());
		} catch (Exception e) {
			log("Errore in avvio del server " + name + ": " + e, true);
			return;
		}
		log("Server " + name + " avviato: spool " + spool.getAbsolutePath() + ", stampante " + printer, true);
		while (running) {
			File[] files = spool.listFiles();
			// running is tested per file so close stops between files; .err files are skipped so a
			// failure is not retried.
			for (int i = 0; files != null && i < files.length && running; i++)
				if (files[i].isFile() && !files[i].getName().endsWith(".err"))
					print(files[i], printer);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// close interrupts this sleep, so the thread ends at once instead of after up to 2
				// seconds.
				return;
			}
		}
	}

	private void print(File file, String printer) {
		log("Invio di " + file.getName() + " alla stampante " + printer, false);
		try (InputStream in = new FileInputStream(file)) {
			PrintService service = null;
			// Looked up by exact name for each file, so a printer added later is found without a
			// restart; with duplicate names the last match wins.
			for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null))
				if (ps.getName().equals(printer))
					service = ps;
			if (service == null)
				throw new PrintException("stampante " + printer + " non trovata");
			// AUTOSENSE hands the raw bytes over and leaves the format to the print service.
			service.createPrintJob().print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null), null);
		} catch (Exception e) {
			// try-with-resources has already closed the stream when this catch runs, as it has
			// before the delete below.
			file.renameTo(new File(file.getPath() + ".err"));
			log("Stampa di " + file.getName() + " fallito: " + e.getMessage(), true);
			return;
		}
		file.delete();
		log("Stampato " + file.getName() + " sulla stampante " + printer, true);
	}

	private void log(String evt, boolean relevant) {
		if (running)
			ui.showEvent(evt, relevant);
	}

	public void close() {
		running = false;
		// Clearing running first silences log; the interrupt wakes the sleep in run.
		interrupt();
	}

}
