/*
 * Test support for calculation dialogs. It rebuilds the database with one calculation, loads
 * entities, and opens dialogs either directly or through the main tree. It also clicks buttons,
 * fills fields and answers messages and report viewers. Swing work runs on the event thread
 * through naEdt. Actions that can open modal dialogs are queued with invokeLater and not awaited,
 * so the test thread stays free to poll for windows with cekaj and cekajDa and to answer them. The
 * static fields hold the data created by the last kalkulacija call.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.sf.jasperreports.swing.JRViewer;
import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.nabavka.gui.PzDialogDokumenti;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.util.PzDateUtility;

/**
 * Podaci i upravljanje prozorima za testove dijaloga kalkulacije: zatvaranje zaostalih prozora, kalkulacija u bazi, roditeljski
 * dijalog, klik na dugme po komandi (van niti dogadjaja, jer dijalozi blokiraju) i cekanje prozora.
 */
public final class KalkulacijaGui {
	public static Radnajedinica rj;
	public static Komitent dobavljac;
	public static Artikal artikal;
	public static Tarifnagrupa tarifa;

	private KalkulacijaGui() {
	}

	/** Nova baza; kalkulacija u pripremi: domaci obveznik PDV-a, 5 kom artikla A1 po 100, prodajna 150, na stanju 10. */
	public static Kalkulacija kalkulacija(String gTip, String podTip) throws Exception {
		// Windows left by an earlier test are disposed first, so cekaj and message searches cannot
		// match them.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		TestDatabase.recreate();
		rj = TestDatabase.radnaJedinica("10", gTip);
		dobavljac = TestDatabase.komitent("500", true);
		artikal = TestDatabase.artikal("A1", "P20", 20);
		tarifa = artikal.getTarifnaGrupa("PDV");
		TestDatabase.stanje(artikal, rj, 10, 150);
		Kalkulacija k = new Kalkulacija();
		k.setTip("KALKULACIJA");
		k.setPodTip(podTip);
		k.setPdv("SA_PRAVOM");
		k.setKomitent(dobavljac);
		k.setRadnajedinica(rj);
		k.setOznDokumenta("F-1");
		k.setDatum(PzDateUtility.getCurrentDate());
		k.setDatFakture(PzDateUtility.getCurrentDate());
		k.setDatDPO(PzDateUtility.getCurrentDate());
		k.setDatValute(PzDateUtility.getCurrentDate());
		// The amount 500.00 equals the one item: 5 pieces at 100.
		k.setIznos(new BigDecimal("500.00"));
		Artikalkalkulacija ak = new Artikalkalkulacija();
		ak.init(artikal, k);
		ak.setKolicina(5);
		ak.setFakturnaCena(100);
		ak.setNabCena(100);
		ak.setProdCena(new BigDecimal("150.00"));
		k.getArtikalkalkulacijas().add(ak);
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(k, true, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		// Returns a copy reloaded with its collections, not the instance that was saved.
		return ucitaj(k.getIdDok());
	}

	public static Kalkulacija ucitaj(int idDok) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija k = em.find(Kalkulacija.class, idDok);
			// Each size() call loads a lazy collection while em is open, so the detached result
			// can be read after close.
			k.getArtikalkalkulacijas().size();
			k.getTaksakalkulacijas().size();
			k.getTrosaks().size();
			k.getDokument().getNalogprijems().size();
			return k;
		} finally {
			em.close();
		}
	}

	/** Top-level dijalog bez sadrzaja (roditelj dijaloga koji se testira). */
	public static PzDialog vrh() throws Exception {
		// An empty anonymous subclass with no owner frame.
		return naEdt(() -> new PzDialog((JFrame) null) {
			private static final long serialVersionUID = 1L;
		});
	}

	/** PzDialogKalkulacija otvoren za izmenu kalkulacije k, kao iz liste kalkulacija u pripremi. */
	public static PzDialogKalkulacija otvori(Kalkulacija k) throws Exception {
		PzDialog vrh = vrh();
		return naEdt(() -> {
			Vector<Kalkulacija> lista = new Vector<Kalkulacija>();
			lista.add(k);
			PzTable t = new PzTable(lista, Kalkulacija.class);
			t.setRowSelectionInterval(0, 0);
			// The one-row table with row 0 selected and the update flag go into the parent's
			// session before the dialog is built, as the list would pass them.
			vrh.getSession().putParameter("table", t);
			vrh.getSession().putParameter("update", true);
			PzDialogKalkulacija d = new PzDialogKalkulacija(vrh);
			d.setVisible(true);
			return d;
		});
	}

	/** Program sa stablom (posle unosa podataka) i list "Kalkulacije u pripremi" otvoren iz stabla. */
	public static PzDialogDokumenti lista() throws Exception {
		return naEdt(() -> {
			// Creates the application on the event thread and opens the first leaf, in depth-first
			// order, whose dialog class is PzDialogDokumenti. If no leaf matches, it returns null.
			MainViewWidget mv = (MainViewWidget) PzApplication.create().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
			for (Enumeration<TreeNode> e = ((DefaultMutableTreeNode) mv.getTree().getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
				TreeNode t = e.nextElement();
				if (t instanceof TreeElement && ((TreeElement) t).getDialogClass() == PzDialogDokumenti.class) {
					return (PzDialogDokumenti) mv.open((TreeElement) t);
				}
			}
			return null;
		});
	}

	/** Prva kalkulacija liste otvorena za izmenu (F3). */
	public static PzDialogKalkulacija izListe() throws Exception {
		klikni(lista(), "update");
		return cekaj(PzDialogKalkulacija.class);
	}

	/** Upis u polje i napuštanje polja (provera polja); ne čeka, jer provera može otvoriti dijalog. */
	public static CompletableFuture<Boolean> ostavi(JComponent polje, Object vrednost) {
		CompletableFuture<Boolean> rez = new CompletableFuture<Boolean>();
		SwingUtilities.invokeLater(() -> {
			// A null value leaves the field as it is and only re-runs its verifier.
			if (vrednost != null) {
				((PzFieldImpl) polje).setVal(vrednost);
			}
			// The future completes with the verifier's answer only after any modal dialog the
			// verifier opens has closed.
			rez.complete(polje.getInputVerifier().verify(polje));
		});
		return rez;
	}

	public static <T> T naEdt(Callable<T> posao) throws Exception {
		AtomicReference<T> rez = new AtomicReference<T>();
		AtomicReference<Exception> greska = new AtomicReference<Exception>();
		// invokeAndWait must not be called from the event thread itself. Exceptions thrown by the
		// task are caught there and rethrown here on the caller's thread. Errors are not caught
		// and come back wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				rez.set(posao.call());
			} catch (Exception e) {
				greska.set(e);
			}
		});
		if (greska.get() != null) {
			throw greska.get();
		}
		return rez.get();
	}

	/** Klik na dugme prozora sa datom komandom; ne ceka (dugme moze otvoriti modalni dijalog). */
	public static void klikni(Container prozor, String komanda) throws Exception {
		AbstractButton b = naEdt(() -> dugme(prozor, komanda));
		if (b == null) {
			fail("Nema dugmeta " + komanda + " u " + prozor.getClass().getSimpleName());
		}
		// Queued, so a modal dialog opened by the click does not block this thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Depth-first search of the component tree. A button must have the given command and be
	 * enabled; disabled matches are skipped and the search goes on.
	 */
	private static AbstractButton dugme(Container c, String komanda) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && komanda.equals(((AbstractButton) k).getActionCommand()) && k.isEnabled()) {
				return (AbstractButton) k;
			}
			if (k instanceof Container) {
				AbstractButton b = dugme((Container) k, komanda);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Ceka prikazan prozor date klase. */
	public static <T extends Window> T cekaj(Class<T> klasa) throws Exception {
		// Polls up to 200 times with 50 ms pauses, about 10 seconds, looking at showing windows
		// only.
		for (int i = 0; i < 200; i++) {
			T w = naEdt(() -> {
				for (Window p : Window.getWindows()) {
					if (klasa.isInstance(p) && p.isShowing()) {
						return klasa.cast(p);
					}
				}
				return null;
			});
			if (w != null) {
				return w;
			}
			Thread.sleep(50);
		}
		// Any message on screen is added to the failure, since it usually tells why the window did
		// not open.
		fail("Nije otvoren " + klasa.getSimpleName() + (poruka() != null ? ": " + poruka() : ""));
		return null;
	}

	public static void cekajDa(Callable<Boolean> uslov, String opis) throws Exception {
		for (int i = 0; i < 200; i++) {
			// The condition is checked on the event thread; null counts as false.
			if (Boolean.TRUE.equals(naEdt(uslov))) {
				return;
			}
			Thread.sleep(50);
		}
		fail(opis + (poruka() != null ? " (poruka: " + poruka() + ")" : ""));
	}

	public static void cekajZatvaranje(Window w) throws Exception {
		cekajDa(() -> !w.isShowing(), w.getClass().getSimpleName() + " nije zatvoren");
	}

	/** Tekst prikazane poruke (JOptionPane) ili null. */
	public static String poruka() throws Exception {
		JOptionPane p = naEdt(KalkulacijaGui::prikazanaPoruka);
		return p == null ? null : String.valueOf(p.getMessage());
	}

	/**
	 * Returns the option pane of the first showing JDialog that contains one.
	 */
	private static JOptionPane prikazanaPoruka() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane p = nadji(((JDialog) w).getContentPane(), JOptionPane.class);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/** Ceka poruku i bira prvo dugme (Da / OK); vraca tekst poruke. */
	public static String potvrdi() throws Exception {
		cekajDa(() -> prikazanaPoruka() != null, "Nema poruke");
		// The text is read before the click, because the pane is gone afterwards.
		String tekst = poruka();
		SwingUtilities.invokeLater(() -> {
			JOptionPane p = prikazanaPoruka();
			// The first button found depth-first is taken as the confirming one.
			nadji(p, AbstractButton.class).doClick();
		});
		cekajDa(() -> prikazanaPoruka() == null, "Poruka nije zatvorena");
		return tekst;
	}

	/** Ceka poruku i bira "Ne"; vraca tekst poruke. */
	public static String odbij() throws Exception {
		cekajDa(() -> prikazanaPoruka() != null, "Nema poruke");
		String tekst = poruka();
		// Setting the value on an option pane shown by JOptionPane closes its dialog with the No
		// answer.
		SwingUtilities.invokeLater(() -> prikazanaPoruka().setValue(JOptionPane.NO_OPTION));
		cekajDa(() -> prikazanaPoruka() == null, "Poruka nije zatvorena");
		return tekst;
	}

	/** Ceka pregled izvestaja i zatvara ga. */
	public static void zatvoriIzvestaj() throws Exception {
		cekajDa(() -> izvestaj() != null, "Izveštaj nije prikazan");
		Window w = naEdt(KalkulacijaGui::izvestaj);
		// Disposed later on the event thread, then awaited until the viewer window is no longer
		// showing.
		SwingUtilities.invokeLater(w::dispose);
		cekajZatvaranje(w);
	}

	private static Window izvestaj() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && nadji(((JDialog) w).getContentPane(), JRViewer.class) != null) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Depth-first, and a component is tested before its children. The first match in component
	 * order wins.
	 */
	private static <T> T nadji(Container c, Class<T> klasa) {
		for (Component k : c.getComponents()) {
			if (klasa.isInstance(k)) {
				return klasa.cast(k);
			}
			if (k instanceof Container) {
				T t = nadji((Container) k, klasa);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Izbor radne jedinice: čeka PzDialogRJ i bira označeni red ("Izaberi"). */
	public static void izaberiRJ() throws Exception {
		klikni(cekaj(PzDialogRJ.class), "izaberi");
	}

	/** Posao u svojoj niti (npr. otvaranje prozora koje čeka modalni izbor), da test može da odgovori. */
	public static <T> CompletableFuture<T> uPozadini(Callable<T> posao) {
		CompletableFuture<T> rez = new CompletableFuture<T>();
		// Any Throwable from the task completes the future exceptionally, so get reports it
		// instead of waiting forever.
		new Thread(() -> {
			try {
				rez.complete(posao.call());
			} catch (Throwable t) {
				rez.completeExceptionally(t);
			}
		}).start();
		return rez;
	}

	/** Privatno polje objekta (polja dijaloga). */
	@SuppressWarnings("unchecked")
	public static <T> T polje(Object o, String ime) throws Exception {
		// Walks from the object's class up through its superclasses, so inherited private fields
		// are found. The first declaration met from the subclass upward wins, and
		// NoSuchFieldException is thrown only when no class declares the name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(ime);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
		throw new NoSuchFieldException(ime);
	}
}
