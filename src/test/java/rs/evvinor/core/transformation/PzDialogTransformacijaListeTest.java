/*
 * Drives PzDialogTransformacijaListe, found in the main view's tree, through a round trip. A
 * Kalkulacija with one stored and one unstored article becomes a saved Lista, and that Lista then
 * becomes a saved Kalkulacija again. Probni stands in as the DokumentTransformer: it supplies the
 * source document, delegates conversion to DefaultDokumentTransformer, and records the items
 * passed to handleNonExistent. A DialogCloser is created just before each dialog call, and its
 * text is checked afterwards. The last step repeats the conversion with a transformer that refuses
 * nonexistent articles and expects null and an error message.
 */
package rs.evvinor.core.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.DialogCloser;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzDialog;

class PzDialogTransformacijaListeTest {
	/**
	 * Opened once in open(), shared by the test and disposed in close().
	 */
	private static PzDialogTransformacijaListe dlg;
	/**
	 * The only article saved to the database; the other article in kalkulacija() exists only in
	 * memory.
	 */
	private static Artikal a1;

	/** Transformator za test: dokument zadaje test, ostalo radi DefaultDokumentTransformer. */
	private static class Probni extends DokumentTransformer {
		/**
		 * Value returned by acceptsNonExistent; false makes listaUDokument return null in the last
		 * step.
		 */
		private final boolean prihvata;
		/**
		 * Handed to the dialog by getDokumentToTransform; the test sets it directly before calling
		 * dokumentUListu.
		 */
		private PzDokument zaListu;
		/**
		 * Collects every item passed to handleNonExistent, so the test can count and inspect them.
		 */
		private final List<Artikallista> nepostojeci = new Vector<Artikallista>();

		Probni(boolean prihvata) {
			this.prihvata = prihvata;
		}

		@Override
		public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
			return new HashMap<String, Object>();
		}

		@Override
		public PzDokument getDokumentToTransform(PzDialog parent) {
			return zaListu;
		}

		@Override
		public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
			// Only kolicina is paired, so the saved document's quantity is the only item value the
			// test checks; tip and podTip are set on the result here.
			DefaultDokumentTransformer t = new DefaultDokumentTransformer(Kalkulacija.class, Artikalkalkulacija.class);
			t.addCustomFieldsToCopy(new String[] { "kolicina", "kolicina" });
			Kalkulacija k = (Kalkulacija) t.toDokument(l, parameters, em);
			k.setTip("KALKULACIJA");
			k.setPodTip("FAKTURA");
			return k;
		}

		@Override
		public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
			return new DefaultDokumentTransformer(Kalkulacija.class, Artikalkalkulacija.class).toLista(dokument, parameters, em);
		}

		@Override
		public String getName() {
			return "Probni";
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public boolean acceptsNonExistent() {
			return prihvata;
		}

		@Override
		public void handleNonExistent(PzDialog parent, List<Artikallista> nonexistent, EntityManager em) {
			nepostojeci.addAll(nonexistent);
		}
	}

	@BeforeAll
	static void open() throws Exception {
		TestDatabase.recreate();
		// PzApplication.create() builds the workbench, and the dialog is located by its class
		// among the tree elements.
		MainViewWidget mainView = (MainViewWidget) PzApplication.create().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
		a1 = TestDatabase.artikal("A1", "P20", 20);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mainView.getTree().getModel().getRoot();
		// Depth-first walk over all nodes; if several elements point to the dialog class, the last
		// one opened is kept.
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			TreeNode n = e.nextElement();
			if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() == PzDialogTransformacijaListe.class) {
				dlg = (PzDialogTransformacijaListe) mainView.open((TreeElement) n);
			}
		}
		assertNotNull(dlg);
	}

	@AfterAll
	static void close() {
		if (dlg != null) dlg.dispose();
	}

	/**
	 * Unsaved Kalkulacija with two items, each with quantity 4 and price 9.90; NEMA is never
	 * stored, so it becomes a nonexistent item when the list is converted back.
	 */
	private static Kalkulacija kalkulacija() {
		Kalkulacija k = new Kalkulacija();
		k.setKomitent(TestDatabase.komitent("100", true));
		Artikal nema = new Artikal();
		nema.setSfrProizvod("NEMA");
		nema.setNaziv("Nepostojeći");
		for (Artikal a : new Artikal[] { a1, nema }) {
			Artikalkalkulacija ak = new Artikalkalkulacija();
			ak.init(a, k);
			ak.setKolicina(4);
			ak.setProdCena(new BigDecimal("9.90"));
			k.getArtikalkalkulacijas().add(ak);
		}
		return k;
	}

	@Test
	void documentToListAndBack() throws Exception {
		Probni t = new Probni(true);
		t.zaListu = kalkulacija();
		DialogCloser closer = new DialogCloser(dlg);
		// The saved Lista keeps both items, NEMA included, as the size check of 2 shows.
		Lista l = dlg.dokumentUListu(t);
		String poruka = closer.text();
		assertTrue(poruka.startsWith("Napravljena je lista"), poruka);
		EntityManager em = PzEntityManager.getEm();
		try {
			Lista sacuvana = em.find(Lista.class, l.getIdLista());
			assertEquals(2, sacuvana.getArtikallistas().size());
			Artikallista prva = sacuvana.getArtikallistas().get(0);
			assertEquals("A1", prva.getSfrProizvod());
			assertEquals(4, prva.getKolicina(), 1e-9);
			assertEquals(0, new BigDecimal("9.90").compareTo(prva.getCena()));
		} finally {
			em.close();
		}

		closer = new DialogCloser(dlg);
		// With prihvata true, the conversion goes on: NEMA goes to handleNonExistent and only A1
		// reaches the saved document.
		Kalkulacija k = (Kalkulacija) dlg.listaUDokument(t, l);
		poruka = closer.text();
		assertTrue(poruka.startsWith("Dokument je napravljen"), poruka);
		assertEquals(1, t.nepostojeci.size());
		assertEquals("NEMA", t.nepostojeci.get(0).getSfrProizvod());
		em = PzEntityManager.getEm();
		try {
			Kalkulacija sacuvana = em.find(Kalkulacija.class, k.getIdDok());
			// The saved document is expected to carry the admin user and an arhiviran value of 0.
			assertEquals("admin", sacuvana.getUserKraj().getPzusername());
			assertEquals(0, sacuvana.getArhiviran());
			assertEquals(1, sacuvana.getArtikalkalkulacijas().size());
			assertEquals(4, sacuvana.getArtikalkalkulacijas().get(0).getKolicina(), 1e-9);
		} finally {
			em.close();
		}

		// No zaListu is set, because this transformer is used only with listaUDokument.
		Probni odbija = new Probni(false);
		closer = new DialogCloser(dlg);
		assertNull(dlg.listaUDokument(odbija, l));
		// Only the first line of the message is compared; the lines after it are not fixed.
		assertEquals("Lista sadrži artikle kojih nema u šifarniku artikala.", closer.text().split("\n")[0]);
	}
}
