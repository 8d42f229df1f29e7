/*
 * Converts item lists into calculations, and a calculation back into a list, through the list
 * transformation window. Before each test a calculation in preparation is made and A1's last
 * purchase price is set to 90. prozor then opens the window from the application tree and selects
 * the KalkulacijaTransformer. lista saves a list with its lines, listaUKalkulaciju picks it and
 * fills the parameter dialog, izbor answers the follow-up choice, and napravljena reloads the
 * resulting calculation by mark.
 */
package rs.evvinor.nabavka.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.transformation.PzDialogTransformacijaListe;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.nabavka.gui.PzDialogDokumenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.DodavanjeExtended;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzTextField;

/** Lista u kalkulaciju i kalkulacija u listu kroz PzDialogTransformacijaListe i KalkulacijaTransformer. */
class KalkulacijaTransformerTest {
	/**
	 * Set by prozor, which each test calls before touching it.
	 */
	private PzDialogTransformacijaListe dlg;
	private Kalkulacija uPripremi;

	/** Kalkulacija u pripremi iz KalkulacijaGui (A1: 5 kom po 100, na stanju prodajna 150, zadnja nabavna 90). */
	@BeforeEach
	void podaci() throws Exception {
		uPripremi = kalkulacija("V", "FAKTURA");
		Stanje s = (Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", rj));
		// 90 differs from both the calculation's 100 and the list prices, so a purchase price of
		// 90 can only come from this stock row.
		s.setZadNabCena(90);
		TestDatabase.save(s);
	}

	/** Prozor "Transformacija liste" iz stabla aplikacije (liste čita pri otvaranju), sa izabranim transformatorom kalkulacije. */
	private void prozor() throws Exception {
		MainViewWidget mv = (MainViewWidget) PzApplication.create().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mv.getTree().getModel().getRoot();
		// Walks the whole tree depth first; each matching node is opened and the last one is kept.
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			TreeNode n = e.nextElement();
			if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() == PzDialogTransformacijaListe.class) {
				dlg = (PzDialogTransformacijaListe) mv.open((TreeElement) n);
			}
		}
		assertNotNull(dlg);
		// The transformer is chosen by type, not by position; with several matches the last one
		// wins.
		naEdt(() -> {
			JComboBox<?> t = polje(dlg, "transformatori");
			for (int i = 0; i < t.getItemCount(); i++)
				if (t.getItemAt(i) instanceof KalkulacijaTransformer) t.setSelectedIndex(i);
			return null;
		});
	}

	/** {šifra, naziv, količina, pomoćna količina, cena, pomoćna cena} po stavci. */
	private static Lista lista(Komitent komitent, Object[]... stavke) {
		// The list is saved first so its generated id can key the lines, which are numbered from
		// 1. It is then saved again with them.
		Lista l = new Lista();
		l.setKomitent(komitent);
		l = TestDatabase.save(l);
		int rb = 0;
		for (Object[] s : stavke) {
			Artikallista al = new Artikallista();
			al.setId(new ArtikallistaPK(l.getIdLista(), ++rb));
			al.setLista(l);
			al.setSfrProizvod((String) s[0]);
			al.setNaziv((String) s[1]);
			al.setJm("kom");
			// Quantities must be boxed doubles such as 7.0, and prices must be strings, or the
			// casts throw ClassCastException.
			al.setKolicina((Double) s[2]);
			al.setPomKolicina((Double) s[3]);
			al.setCena(new BigDecimal((String) s[4]));
			al.setPomCena(new BigDecimal((String) s[5]));
			l.getArtikallistas().add(al);
		}
		return TestDatabase.save(l);
	}

	/** F2 za listu: radna jedinica, parametri dokumenta (oznaka, nabavna, prodajna, količina). */
	private void listaUKalkulaciju(Lista l, String oznaka, int nabavna, int prodajna, int kolicina) throws Exception {
		// Selects the list by id, since its position in the list box is not known.
		naEdt(() -> {
			JList<Lista> liste = polje(dlg, "liste");
			for (int i = 0; i < liste.getModel().getSize(); i++)
				if (liste.getModel().getElementAt(i).getIdLista().equals(l.getIdLista())) liste.setSelectedIndex(i);
			return null;
		});
		klikni(dlg, "dokument");
		PzDialogRJ rjDlg = cekaj(PzDialogRJ.class);
		// Waits until the RJ table has its first row selected, which is the row izaberi then
		// takes.
		cekajDa(() -> ((PzTable) polje(rjDlg, "table")).getSelectedRow() == 0, "Nema radnih jedinica");
		klikni(rjDlg, "izaberi");
		KalkulacijaTransformerParametri p = cekaj(KalkulacijaTransformerParametri.class);
		// Radio indices are the transformer's PARAMETER_ constants, passed through unchanged.
		naEdt(() -> {
			((PzTextField) polje(p, "txtOznDokumenta")).setVal(oznaka);
			((PzRadioGroup<?>) polje(p, "rgrNabavna")).setSelectedIndex(nabavna);
			((PzRadioGroup<?>) polje(p, "rgrProdajna")).setSelectedIndex(prodajna);
			((PzRadioGroup<?>) polje(p, "rgrKolicina")).setSelectedIndex(kolicina);
			return null;
		});
		klikni(p, "OK");
		cekajZatvaranje(p);
	}

	private void izbor(int i) throws Exception {
		PzDialogChoice c = cekaj(PzDialogChoice.class);
		naEdt(() -> {
			((PzRadioGroup<?>) polje(c, "grupa")).setSelectedIndex(i);
			return null;
		});
		klikni(c, "ok");
		cekajZatvaranje(c);
	}

	/**
	 * getSingleResult fails unless exactly one calculation has the mark. Touching the lines loads
	 * them before the EntityManager closes.
	 */
	private static Kalkulacija napravljena(String oznaka) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija k = (Kalkulacija) em.createQuery("SELECT k FROM Kalkulacija k WHERE k.oznDokumenta = :o").setParameter("o", oznaka)
					.getSingleResult();
			k.getArtikalkalkulacijas().size();
			return k;
		} finally {
			em.close();
		}
	}

	@Test
	void listaUKalkulacijuPreskaceNepostojeceArtikle() throws Exception {
		// NEMA is not an article, and the second list has no partner.
		Lista l = lista(dobavljac, new Object[] { "A1", "Artikal A1", 7.0, 6.0, "95", "160" },
				new Object[] { "NEMA", "Nepostojeći", 1.0, 1.0, "10", "10" });
		Lista bezKomitenta = lista(null, new Object[] { "A1", "Artikal A1", 1.0, 1.0, "1", "1" });
		prozor();
		// The mark is entered as l-7 and is read back as L-7.
		listaUKalkulaciju(l, "l-7", KalkulacijaTransformer.PARAMETER_IZBOR_ZATECENA_NABAVNA,
				KalkulacijaTransformer.PARAMETER_IZBOR_POMOCNA_CENA_SA_LISTE, KalkulacijaTransformer.PARAMETER_IZBOR_POMOCNA_KOLICINA_SA_LISTE);
		// With option 0 the missing article is skipped, leaving only the A1 line.
		izbor(0);
		assertEquals("Dokument je napravljen i nalazi se u pripremi.", potvrdi());
		Kalkulacija k = napravljena("L-7");
		assertEquals("KALKULACIJA", k.getTip());
		assertEquals("FAKTURA", k.getPodTip());
		assertEquals(rj.getId(), k.getRadnajedinica().getId());
		assertEquals(dobavljac.getSfrKomitent(), k.getKomitent().getSfrKomitent());
		assertEquals(1, k.getArtikalkalkulacijas().size());
		Artikalkalkulacija ak = k.getArtikalkalkulacijas().get(0);
		assertEquals("A1", ak.getId().getSfrProizvod());
		// Purchase and invoice price 90 come from stock, not from the list's 95. Sale price 160
		// and quantity 6 come from the auxiliary price and quantity.
		assertEquals(90, ak.getNabCena(), 1e-9);
		assertEquals(90, ak.getFakturnaCena(), 1e-9);
		assertEquals(0, new BigDecimal("160").compareTo(ak.getProdCena()));
		assertEquals(6, ak.getKolicina(), 1e-9);

		// A list without a partner cannot become a calculation and is refused with an error.
		listaUKalkulaciju(bezKomitenta, "X", 1, 1, 0);
		assertTrue(potvrdi().startsWith("Greška! Da biste mogli listu da transformisete u kalkulaciju"));
	}

	@Test
	void nepostojeciArtikliSeUnoseKaoNovi() throws Exception {
		Lista l = lista(dobavljac, new Object[] { "N1", "Novi artikal", 2.0, 0.0, "50", "0" });
		prozor();
		listaUKalkulaciju(l, "L-8", KalkulacijaTransformer.PARAMETER_IZBOR_CENA_SA_LISTE, KalkulacijaTransformer.PARAMETER_IZBOR_CENA_SA_LISTE,
				KalkulacijaTransformer.PARAMETER_IZBOR_KOLICINA_SA_LISTE);
		// Option 1 instead offers the missing articles in a table. Checking N1 opens the article
		// form prefilled from the list, where only the tariff must be added.
		izbor(1);
		JDialog izbor = cekaj(PzGenericTableDialog.class);
		assertTrue(naEdt(() -> {
			PzTable t = polje(izbor, "table");
			t.setRowChecked(0, true);
			return String.valueOf(t.getValueAt(0, 1)) + t.getValueAt(0, 2);
		}).contains("N1"));
		klikni(izbor, "Potvrdi (Enter)");
		DodavanjeExtended d = cekaj(DodavanjeExtended.class);
		naEdt(() -> {
			assertEquals("N1", ((PzTextField) polje(d, "tfSifra")).getVal());
			assertEquals("Novi artikal", ((PzTextField) polje(d, "tfNaziv")).getVal());
			((PzTextField) polje(d, "tfTarifa")).setVal("P20");
			return null;
		});
		klikni(d, "snimi");
		assertEquals("Dokument je napravljen i nalazi se u pripremi.", potvrdi());
		Artikal novi = (Artikal) PzEntityManager.find(Artikal.class, "N1");
		assertEquals("P20", novi.getTarifnaGrupa("PDV").getOznTarGr());
		Artikalkalkulacija ak = napravljena("L-8").getArtikalkalkulacijas().get(0);
		assertEquals("N1", ak.getId().getSfrProizvod());
		// Both prices are taken from the list's price 50, so the auxiliary price 0 is not used.
		// Quantity 2 is the list quantity.
		assertEquals(50, ak.getNabCena(), 1e-9);
		assertEquals(0, new BigDecimal("50").compareTo(ak.getProdCena()));
		assertEquals(2, ak.getKolicina(), 1e-9);
	}

	@Test
	void kalkulacijaUPripremiUListu() throws Exception {
		prozor();
		klikni(dlg, "lista");
		// Option 1 here leads to the document picker, which has the calculation in preparation
		// selected.
		izbor(1);
		PzDialogDokumenti picker = cekaj(PzDialogDokumenti.class);
		naEdt(() -> {
			PzTable t = polje(picker, "table");
			assertEquals(uPripremi.getIdDok(), ((Kalkulacija) t.getSelectedEntity()).getIdDok());
			// The Enter action is queued with invokeLater so the EDT task returns first. potvrdi
			// can then answer the message the action raises.
			SwingUtilities.invokeLater(() -> t.getActionMap().get("pzEnter").actionPerformed(null));
			return null;
		});
		String poruka = potvrdi();
		assertTrue(poruka.startsWith("Napravljena je lista"), poruka);
		EntityManager em = PzEntityManager.getEm();
		try {
			@SuppressWarnings("unchecked")
			List<Lista> liste = em.createQuery("SELECT l FROM Lista l").getResultList();
			assertEquals(1, liste.size());
			Lista l = liste.get(0);
			// The new list keeps the calculation's supplier and its 5 pieces, and puts the price
			// 100 into the auxiliary price.
			assertEquals(dobavljac.getSfrKomitent(), l.getKomitent().getSfrKomitent());
			Artikallista al = l.getArtikallistas().get(0);
			assertEquals("A1", al.getSfrProizvod());
			assertEquals(5, al.getKolicina(), 1e-9);
			assertEquals(0, new BigDecimal("100").compareTo(al.getPomCena()));
		} finally {
			em.close();
		}
	}
}
