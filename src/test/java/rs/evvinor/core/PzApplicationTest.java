/*
 * End-to-end checks of the started application: its registries, the module tree in the main view,
 * and that every tree leaf opens its screen. Modal dialogs that screens show first are answered by
 * DialogCloser threads while opening runs on the event dispatch thread, and standard error is
 * captured to detect logged exceptions. The last test also checks resource texts on the screens
 * and that every .png named in the source tree exists on the classpath.
 */
package rs.evvinor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

class PzApplicationTest {
	private static PzApplication app;

	@BeforeAll
	static void start() throws Exception {
		// Setup archives the document that KalkulacijaGui.kalkulacija builds from "V" and
		// "FAKTURA" and adds unit "20" of type "C" before the application starts; the database is
		// not recreated here.
		PzDokumentManager.getInstance().arhivirajDokument(KalkulacijaGui.kalkulacija("V", "FAKTURA"), true, null);
		TestDatabase.radnaJedinica("20", "C");
		app = PzApplication.create();
	}

	private static MainViewWidget mainView() {
		// Looks the main view up by its ID in the workbench's work area.
		return (MainViewWidget) app.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
	}

	private static HashMap<String, TreeElement> leaves() {
		HashMap<String, TreeElement> leaves = new HashMap<String, TreeElement>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mainView().getTree().getModel().getRoot();
		// Walks the whole tree depth-first; nodes without a dialog class are skipped, and a later
		// leaf with the same class replaces an earlier one.
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			TreeNode n = e.nextElement();
			if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() != null) {
				leaves.put(((TreeElement) n).getDialogClass().getName(), (TreeElement) n);
			}
		}
		return leaves;
	}

	@Test
	void startRegistersModuleTreeAndFinalizer() throws Exception {
		assertEquals("admin", app.getSession().getLoggedUser().getPzusername());
		assertTrue(app.getDokumentFinalizerRegistry().stream().anyMatch(f -> f.getClass().getName().equals("rs.evvinor.nabavka.util.PzNabavkaFinalizer")));
		int size = app.getTreeElementRegistry().size();
		// Adding null must leave the registry size unchanged.
		app.getTreeElementRegistry().add(null);
		assertEquals(size, app.getTreeElementRegistry().size());
		assertTrue(app.getDokumentTransformerRegistry().stream().anyMatch(c -> !c.getTransformers().isEmpty()));
		Set<String> expected = new TreeSet<String>();
		for (String c : new String[] { "PzDialogDokumenti", "PzDialogKalkArhiva", "PzDialogStornoKalkArhiva", "PzDialogStorniranjeKalkulacije",
				"PzDialogBrisanjeStornoKalkulacija", "PzDialogVratiKalkulacijuUPripremu", "PzDialogPregledKalkulacija",
				"pregledKalkulacija.PregledKalkulacijaPeriod", "PzDialogZatvaranjeRazlikom", "PzDialogDokumentiZapisnik",
				"PzDialogZapisnikArhiva", "PzDialogStornoZapisnikaIzArhive", "PzDialogNaknadnaFakturaIzArhive",
				"PzDialogPregledNaknadnihFaktura", "pregledNaknadnihFaktura.PregledNaknadnihFakturaPeriod",
				"PzDialogKakoZatvaranaOtpremnica", "PzDialogKojeOtpremniceNaNaknadnoj",
				"PzDialogOtpremniceNepokriveneFakturom", "PzDialogNeocarinjenaRobaPrijem", "neocarinjenaRoba.PrijemniceIzArhive",
				"PzDialogZapisnikNeispravnaIsporuka", "PzDialogZapisnikNeispravnaIsporukaIzArhive" }) {
			expected.add("rs.evvinor.nabavka.gui." + c);
		}
		HashMap<String, TreeElement> leaves = leaves();
		// The failure message is built only when the check fails and lists the missing class
		// names.
		assertTrue(leaves.keySet().containsAll(expected), () -> "nedostaju: " + diff(expected, leaves.keySet()));
		assertEquals("korekcija", leaves.get("rs.evvinor.nabavka.gui.PzDialogVratiKalkulacijuUPripremu").getParameter());
		assertTrue(leaves.containsKey("rs.evvinor.core.transformation.PzDialogTransformacijaListe"));
		// The Properties returned by getSettings are changed in place, and create is expected to
		// read the user from them.
		Properties podesavanja = PzEntityManagerFactory.getSettings();
		podesavanja.setProperty("app.user", "nepostojeci");
		try {
			assertEquals("Korisnik 'nepostojeci' ne postoji. Pokretanje programa je prekinuto.", assertThrows(PzInfoException.class, PzApplication::create).getMessage());
		} finally {
			// Restores the user and starts a new app so that later tests do not use one from a
			// failed start.
			podesavanja.setProperty("app.user", "admin");
			app = PzApplication.create();
		}
	}

	private static Set<String> diff(Set<String> a, Set<String> b) {
		Set<String> d = new TreeSet<String>(a);
		d.removeAll(b);
		return d;
	}

	/** Svaki list stabla otvara svoj ekran bez izuzetka u initGUI; jedinicu bira korisnik, neispravna isporuka traži kalkulaciju 1. */
	@Test
	void everyLeafOpensItsScreen() throws Exception {
		// Screens that first show a modal dialog asking for a unit; the test answers each one by
		// choosing the first offered unit.
		Set<String> pitaRJ = new TreeSet<String>(Arrays.asList("PzDialogKalkArhiva", "PzDialogVratiKalkulacijuUPripremu",
				"PzDialogBrisanjeStornoKalkulacija", "PzDialogStorniranjeKalkulacije", "PzDialogStornoKalkArhiva", "PzDialogPregledKalkulacija",
				"PrijemniceIzArhive", "PzDialogZapisnikNeispravnaIsporukaIzArhive", "PzDialogZapisnikNeispravnaIsporuka"));
		PrintStream err = System.err;
		ByteArrayOutputStream greske = new ByteArrayOutputStream();
		// Standard error is redirected into greske and reset before each leaf, so any "Exception"
		// text printed while that screen opens fails its check.
		System.setErr(new PrintStream(greske, true));
		int labele = 0;
		try {
			for (TreeElement leaf : leaves().values()) {
				String ime = leaf.getDialogClass().getSimpleName();
				greske.reset();
				DialogCloser rj = pitaRJ.contains(ime) ? new DialogCloser(null, d -> odgovori(d, null)) : null;
				CompletableFuture<PzDialog> otvoren = new CompletableFuture<PzDialog>();
				// Opening runs on the event dispatch thread and is handed back through a future,
				// leaving the test thread free to wait on the DialogCloser texts meanwhile.
				SwingUtilities.invokeLater(() -> {
					try {
						otvoren.complete(mainView().open(leaf));
					} catch (Throwable t) {
						otvoren.completeExceptionally(t);
					}
				});
				// Every unit prompt must name "Radna jedinica 10", except the one for
				// PrijemniceIzArhive.
				if (rj != null) assertTrue(rj.text().contains("Radna jedinica 10") || ime.equals("PrijemniceIzArhive"), ime);
				// Created only after the unit prompt has been handled, so it catches the following
				// dialog that asks for the kalkulacija number, and it answers "1".
				if (ime.equals("PzDialogZapisnikNeispravnaIsporuka")) new DialogCloser(null, d -> odgovori(d, "1")).text();
				PzDialog d;
				try {
					d = otvoren.get(20, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
					// On a 20 s timeout, the failure message includes KalkulacijaGui.poruka().
					throw new AssertionError(ime + " nije otvoren: " + KalkulacijaGui.poruka());
				}
				assertNotNull(d, ime);
				assertTrue(d.isVisible(), ime);
				assertFalse(greske.toString().contains("Exception"), () -> ime + ": " + greske);
				ResourceMap rm = Application.getInstance().getContext().getResourceMap(d.getClass());
				// Counts resource-backed components against the screen's ResourceMap on the event
				// dispatch thread, and disposes the screen before the next leaf.
				labele += KalkulacijaGui.naEdt(() -> ubrizganeLabele(d.getContentPane(), rm));
				SwingUtilities.invokeAndWait(d::dispose);
			}
		} finally {
			System.setErr(err);
		}
		// Adding or removing a named, resource-backed label or button on any leaf screen changes
		// this total.
		assertEquals(9, labele);
		// Each entry is a class under rs.evvinor.nabavka followed by component names whose
		// "<name>.text" key must exist in that class's ResourceMap.
		for (String kljucevi : new String[] { "gui.PzDialogKalkulacija lblInoKomitent lblNijeObveznikPDV", "gui.PzDialogUnosNaknadneFakture lblInoKomitent lblNijeObveznikPDV",
				"gui.PzDialogSelektovanje btnOK", "gui.kalkulacija.PzDialogPomocPriObradiNabCene lblCena lblPDV", "dataimport.importers.panels.XlsPanel lblFormat" }) {
			String[] k = kljucevi.split(" ");
			ResourceMap rm = Application.getInstance().getContext().getResourceMap(Class.forName("rs.evvinor.nabavka." + k[0]));
			for (int i = 1; i < k.length; i++) assertNotNull(rm.getString(k[i] + ".text"), kljucevi);
		}
		// Every .png named in a Java source must be present under rs/evvinor/nabavka/resource/img
		// on the classpath.
		for (String slika : slikeIzKoda()) {
			assertNotNull(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/" + slika), slika);
		}
	}

	/** Bira prvu ponuđenu jedinicu, ili upisuje broj kalkulacije (izlazak iz polja) i potvrđuje. */
	private static void odgovori(JDialog d, String brojKalkulacije) {
		try {
			// The field is filled and its InputVerifier is run on the event dispatch thread, as if
			// the user had left the field, before "potvrdi" is pressed.
			if (brojKalkulacije != null) {
				KalkulacijaGui.naEdt(() -> {
					PzNumericOnlyTextField broj = KalkulacijaGui.polje(d, "tfBrojKalkulacije");
					broj.setText(brojKalkulacije);
					return broj.getInputVerifier().verify(broj);
				});
			}
			KalkulacijaGui.klikni(d, brojKalkulacije != null ? "potvrdi" : "izaberi");
			KalkulacijaGui.cekajZatvaranje(d);
		} catch (Exception e) {
			// Runs on the DialogCloser thread; DialogCloser still completes its text when this
			// exception escapes.
			throw new IllegalStateException(e);
		}
	}

	/** Broj komponenti sa imenom čiji tekst dolazi iz resursa klase; svaka mora imati taj tekst. */
	private static int ubrizganeLabele(Container c, ResourceMap rm) {
		int n = 0;
		for (Component k : c.getComponents()) {
			String kljuc = k.getName() + ".text";
			// Only named components with a "<name>.text" key count, and the check uses the
			// resource text up to the first "|", so a value "Cena|Price" requires the component's
			// text to contain "Cena".
			if (k.getName() != null && rm.containsKey(kljuc)) {
				// Any such component that is not a JLabel is cast to AbstractButton, so a
				// component of another type with a matching key throws ClassCastException.
				String tekst = k instanceof JLabel ? ((JLabel) k).getText() : ((AbstractButton) k).getText();
				assertTrue(tekst != null && tekst.contains(rm.getString(kljuc).split("\\|")[0]), kljuc);
				n++;
			}
			// Every Swing component is a Container, so labels and buttons are searched as well.
			if (k instanceof Container) n += ubrizganeLabele((Container) k, rm);
		}
		return n;
	}

	/** Imena slika (.png) koje kod modula i okvira učitava. */
	private static Set<String> slikeIzKoda() throws Exception {
		Set<String> slike = new TreeSet<String>();
		// Matches a quoted file name of word characters and spaces ending in .png, with an
		// optional resource path in front; the quoted "/rs/evvinor/nabavka/resource/img/ok.png"
		// yields "ok.png", while a name after any other folder does not match.
		Matcher m = Pattern.compile("\"(?:/?rs/evvinor/nabavka/resource/img/)?([\\w ]+\\.png)\"").matcher("");
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		try (Stream<Path> fajlovi = Files.walk(Paths.get("src/main/java"))) {
			// The stream is turned into an Iterable so that Files.readString, which throws
			// IOException, can be called in a plain loop.
			for (Path f : (Iterable<Path>) fajlovi.filter(f -> f.toString().endsWith(".java"))::iterator) {
				m.reset(Files.readString(f));
				while (m.find()) slike.add(m.group(1));
			}
		}
		// At least 52 names must be found, so a pattern that stops matching fails here instead of
		// passing with nothing to check.
		assertTrue(slike.size() >= 52, slike::toString);
		return slike;
	}
}
