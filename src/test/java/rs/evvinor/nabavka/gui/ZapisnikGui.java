/*
 * Builds test data for record documents that join several delivery notes from one supplier, and
 * opens dialogs from the main tree. podaci must run first, because it fills the static app,
 * suppliers, tariff, notes and unit that zapisnik and otvori read. Every saved document is
 * reloaded through zapisnikIzBaze, so callers get entities with their tax and link collections
 * already loaded.
 */
package rs.evvinor.nabavka.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.naEdt;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Enumeration;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.KalkulacijazapisnikPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/**
 * Podaci za naknadne fakture: dva dobavljaca (500, 600), arhivirane otpremnice OT-1 (600) i prenosnica PR-1 (400) dobavljaca
 * 500, otpremnica OT-1 (700) dobavljaca 600, tarifa P20; otvaranje listova stabla.
 */
public final class ZapisnikGui {
	/**
	 * Application created by podaci; otvori searches its main tree.
	 */
	public static PzApplication app;
	public static Komitent dob1, dob2;
	public static Tarifnagrupa tarifa;
	/**
	 * Archived notes from podaci: ot1 and pr1 belong to dob1, ot2 to dob2 under the same mark
	 * OT-1.
	 */
	public static Kalkulacija ot1, pr1, ot2;
	private static Radnajedinica rj;

	private ZapisnikGui() {
	}

	public static void podaci() throws Exception {
		// Windows left over from an earlier test are disposed on the event thread before the
		// database is rebuilt, so window searches cannot find them.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		TestDatabase.recreate();
		app = PzApplication.create();
		rj = TestDatabase.radnaJedinica("10", "V");
		dob1 = TestDatabase.komitent("500", true);
		dob2 = TestDatabase.komitent("600", true);
		tarifa = TestDatabase.artikal("A1", "P20", 20).getTarifnaGrupa("PDV");
		ot1 = otpremnica(dob1, "OTPREMNICA", "OT-1", "600.00");
		pr1 = otpremnica(dob1, "PRENOSNICA", "PR-1", "400.00");
		ot2 = otpremnica(dob2, "OTPREMNICA", "OT-1", "700.00");
	}

	/**
	 * Saves and archives the note in one transaction, then returns it reloaded from the database.
	 */
	private static Kalkulacija otpremnica(Komitent dob, String podTip, String ozn, String iznos) throws Exception {
		Kalkulacija k = new Kalkulacija();
		k.setTip("KALKULACIJA");
		k.setPodTip(podTip);
		k.setPdv("SA_PRAVOM");
		k.setKomitent(dob);
		k.setRadnajedinica(rj);
		k.setOznDokumenta(ozn);
		k.setDatFakture(PzDateUtility.getCurrentDate());
		k.setDatDPO(PzDateUtility.getCurrentDate());
		k.setDatValute(PzDateUtility.getCurrentDate());
		k.setIznos(new BigDecimal(iznos));
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(k, true, null, em);
			PzDokumentManager.getInstance().arhivirajDokument(k, false, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		return zapisnikIzBaze(k.getIdDok());
	}

	/**
	 * Zapisnik 1001 dobavljaca 500 (faktura od pre 5 dana): bruto 1200, PDV 200 (P20), OT-1 600 i PR-1 400; arhiviran: i nalog 7
	 * sa dve stavke.
	 */
	public static Kalkulacija zapisnik(boolean arhiviran) throws Exception {
		// The gross 1200 is the tax row's base 1000 plus VAT 200. The base equals OT-1 600 plus
		// PR-1 400.
		Kalkulacija z = new Kalkulacija();
		z.setTip("ZAPISNIK_OTPREMNICE");
		z.setPdv("SA_PRAVOM");
		z.setKomitent(dob1);
		z.setOznDokumenta("1001");
		z.setDatFakture(PzDateUtility.add(PzDateUtility.getCurrentDate(), -5));
		z.setDatDPO(PzDateUtility.getCurrentDate());
		z.setDatValute(PzDateUtility.getCurrentDate());
		z.setIznos(new BigDecimal("1200.00"));
		z.setPoruka("");
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(z, true, null, em);
			Taksakalkulacija t = new Taksakalkulacija();
			t.setId(new TaksakalkulacijaPK(z.getIdDok(), "P20"));
			t.setTarifnagrupa(tarifa);
			t.setKalkulacija(z);
			t.setVrsta("PDV");
			t.setOsnovica(new BigDecimal("1000.00"));
			t.setIznos(new BigDecimal("200.00"));
			z.getTaksakalkulacijas().add(t);
			// Links ot1 and pr1 to the record, each fully invoiced. otp is managed by em, so its
			// new invoiced total is written at commit.
			for (Kalkulacija o : new Kalkulacija[] { ot1, pr1 }) {
				Kalkulacija otp = em.find(Kalkulacija.class, o.getIdDok());
				Kalkulacijazapisnik kz = new Kalkulacijazapisnik();
				kz.setId(new KalkulacijazapisnikPK(otp.getIdDok(), z.getIdDok()));
				kz.setKalkulacija(otp);
				kz.setZapisnik(z);
				kz.setFakturisano(otp.getIznos());
				otp.setUkupnoFakturisano(otp.getIznos());
				z.getKalkulacijazapisniks2().add(kz);
			}
			if (arhiviran) {
				PzDokumentManager.getInstance().arhivirajDokument(z, false, null, em);
			} else {
				em.merge(z);
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		// A record that is not archived is returned without a posting order.
		if (!arhiviran) {
			return zapisnikIzBaze(z.getIdDok());
		}
		Nzk nzk = new Nzk();
		nzk.setIdNalog(7);
		nzk = TestDatabase.save(nzk);
		// Posting order 7 gets two items on the record: account 4350 owes 1000 and account 2700
		// owes 200. Together they match the gross 1200.
		for (int i = 1; i <= 2; i++) {
			Stavkanzk s = new Stavkanzk();
			s.setIdStavka(i);
			s.setNzk(nzk);
			s.setDokument((Dokument) PzEntityManager.find(Dokument.class, z.getIdDok()));
			s.setKonto(i == 1 ? "4350" : "2700");
			s.setDuguje(new BigDecimal(i == 1 ? "1000.00" : "200.00"));
			TestDatabase.save(s);
		}
		return zapisnikIzBaze(z.getIdDok());
	}

	public static Kalkulacija zapisnikIzBaze(int idDok) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija k = em.find(Kalkulacija.class, idDok);
			// refresh rereads the row instead of taking any cached copy.
			em.refresh(k);
			// Calling size() loads the lazy collections while em is still open, so the returned
			// entity can use them after close.
			k.getTaksakalkulacijas().size();
			k.getKalkulacijazapisniks2().size();
			return k;
		} finally {
			em.close();
		}
	}

	/** Otvara list stabla za dati dijalog, kao dvoklik u glavnom prozoru. */
	@SuppressWarnings("unchecked")
	public static <T extends PzDialog> T otvori(Class<T> klasa) throws Exception {
		// The tree walk and opening run on the event thread. A missing leaf yields null, which
		// assertNotNull reports under the class name.
		MainViewWidget mv = (MainViewWidget) app.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
		T d = naEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) mv.getTree().getModel().getRoot();
			for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
				TreeNode n = e.nextElement();
				if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() == klasa) {
					return (T) mv.open((TreeElement) n);
				}
			}
			return null;
		});
		assertNotNull(d, klasa.getSimpleName());
		return d;
	}

	/** Enter na tabeli (izbor u pretrazivacu, izmena u listi). */
	public static void enter(PzTable t) {
		// The action is queued rather than awaited, so an action that opens a modal dialog does
		// not block the caller.
		SwingUtilities.invokeLater(() -> t.getActionMap().get("pzEnter").actionPerformed(null));
	}
}
