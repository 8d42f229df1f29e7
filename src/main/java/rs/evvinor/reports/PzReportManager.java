/*
 * Loads compiled JasperReports files from the classpath, fills them with parameters and a data
 * source, and shows the result in an application-modal viewer dialog. The createAndShowReport
 * variants either let PzDokumentIzvestaj pick the report, data and title for a document, or take
 * them from the caller, and each ends in prikazi. Any exception from loading, filling or display
 * goes to PzMysqlExceptionHandler with the owner component instead of being thrown.
 */
package rs.evvinor.reports;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.swing.JRViewer;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Puni prevedene JasperReports izvestaje sa classpath-a i prikazuje ih u modalnom pregledniku.
 * Greske salje {@link PzMysqlExceptionHandler}.
 */
public class PzReportManager {

	/**
	 * The only report type the reportType overload accepts.
	 */
	public static final int REPORT_TYPE_JASPER = 1;

	public PzReportManager() {
	}

	/** Slika dokumenta: izvestaj se bira po klasi i tipu dokumenta. */
	public static void createAndShowReport(Component owner, PzEntity dokument) {
		try {
			// The firm is fetched from PzFirma at each call and passed to the document report.
			PzDokumentIzvestaj izvestaj = PzDokumentIzvestaj.za(dokument, PzFirma.getFirma());
			prikazi(owner, izvestaj.fill(), izvestaj.naslov);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(owner, e);
		}
	}

	public static void createAndShowReport(Component owner, JRDataSource ds, String jasper,
			Map<String, Object> params, String title) {
		try {
			prikazi(owner, fill(jasper, params, ds), title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(owner, e);
		}
	}

	public static void createAndShowReport(Component owner, JRDataSource ds, String jasper,
			Map<String, Object> params, String title, int reportType) {
		// Any other type is reported through the handler, and nothing is shown.
		if (reportType != REPORT_TYPE_JASPER) {
			PzMysqlExceptionHandler.handle(owner, new JRException("Nepoznat tip izveštaja: " + reportType));
			return;
		}
		createAndShowReport(owner, ds, jasper, params, title);
	}

	/** Puni izvestaj sa classpath putanje {@code jasper}. */
	public static JasperPrint fill(String jasper, Map<String, Object> params, JRDataSource ds) throws JRException {
		// Parameters are copied into a new map, so the caller's map is not passed to the engine;
		// null becomes an empty map.
		Map<String, Object> p = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		return JasperFillManager.fillReport(loadReport(jasper), p, ds);
	}

	public static JasperReport loadReport(String jasper) throws JRException {
		// The path is a class-loader resource name, relative to the classpath root.
		InputStream in = PzReportManager.class.getClassLoader().getResourceAsStream(jasper);
		if (in == null)
			throw new JRException("Izveštaj " + jasper + " ne postoji.");
		// try-with-resources closes the stream after loading, also when loading fails.
		try (InputStream s = in) {
			return (JasperReport) JRLoader.loadObject(s);
		} catch (IOException e) {
			throw new JRException("Greška pri čitanju izveštaja " + jasper, e);
		}
	}

	private static void prikazi(Component owner, JasperPrint print, String title) {
		// A Window owner becomes the dialog's parent directly, any other component contributes its
		// ancestor window, and null gives an ownerless dialog.
		Window w = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		// The dialog is application-modal, so setVisible blocks the caller until the viewer is
		// closed; a null title becomes empty.
		JDialog dialog = new JDialog(w, title == null ? "" : title, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(new JRViewer(print));
		dialog.setSize(1000, 750);
		dialog.setLocationRelativeTo(w);
		dialog.setVisible(true);
	}
}
