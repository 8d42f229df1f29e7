package rs.evvinor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.swing.PzDialog;

class PzApplicationTest {
	private static PzApplication app;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.recreate();
		app = PzApplication.create();
	}

	private static MainViewWidget mainView() {
		return (MainViewWidget) app.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
	}

	private static HashMap<String, TreeElement> leaves() {
		HashMap<String, TreeElement> leaves = new HashMap<String, TreeElement>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mainView().getTree().getModel().getRoot();
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			TreeNode n = e.nextElement();
			if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() != null) {
				leaves.put(((TreeElement) n).getDialogClass().getName(), (TreeElement) n);
			}
		}
		return leaves;
	}

	@Test
	void startRegistersModuleTreeAndFinalizer() {
		assertEquals("admin", app.getSession().getLoggedUser().getPzusername());
		assertTrue(app.getDokumentFinalizerRegistry().stream().anyMatch(f -> f.getClass().getName().equals("rs.evvinor.nabavka.util.PzNabavkaFinalizer")));
		int size = app.getTreeElementRegistry().size();
		app.getTreeElementRegistry().add(null);
		assertEquals(size, app.getTreeElementRegistry().size());
		assertTrue(app.getDokumentTransformerRegistry().stream().anyMatch(c -> !c.getTransformers().isEmpty()));
		Set<String> expected = new TreeSet<String>();
		for (String c : new String[] { "PzDialogDokumenti", "PzDialogKalkArhiva", "PzDialogStornoKalkArhiva", "PzDialogStorniranjeKalkulacije",
				"PzDialogBrisanjeStornoKalkulacija", "PzDialogVratiKalkulacijuUPripremu", "PzDialogPregledKalkulacija",
				"pregledKalkulacija.PregledKalkulacijaPeriod", "PzDialogZatvaranjeRazlikom", "PzDialogDokumentiZapisnik",
				"PzDialogZapisnikArhiva", "PzDialogStornoZapisnikaIzArhive", "PzDialogNaknadnaFakturaIzArhive",
				"PzDialogPregledNaknadnihFaktura", "pregledNaknadnihFaktura.PregledNaknadnihFakturaPeriod",
				"pregledNaknadnihFaktura.ZatvoreneOtpremnice", "PzDialogKakoZatvaranaOtpremnica", "PzDialogKojeOtpremniceNaNaknadnoj",
				"PzDialogOtpremniceNepokriveneFakturom", "PzDialogNeocarinjenaRobaPrijem", "neocarinjenaRoba.PrijemniceIzArhive",
				"PzDialogZapisnikNeispravnaIsporuka", "PzDialogZapisnikNeispravnaIsporukaIzArhive" }) {
			expected.add("rs.evvinor.nabavka.gui." + c);
		}
		HashMap<String, TreeElement> leaves = leaves();
		assertTrue(leaves.keySet().containsAll(expected), () -> "nedostaju: " + diff(expected, leaves.keySet()));
		assertEquals("korekcija", leaves.get("rs.evvinor.nabavka.gui.PzDialogVratiKalkulacijuUPripremu").getParameter());
		assertTrue(leaves.containsKey("rs.evvinor.core.transformation.PzDialogTransformacijaListe"));
	}

	private static Set<String> diff(Set<String> a, Set<String> b) {
		Set<String> d = new TreeSet<String>(a);
		d.removeAll(b);
		return d;
	}

	@Test
	void openingLeavesBuildsTheirDialogs() {
		PzDialog arhiva = mainView().open(leaves().get("rs.evvinor.nabavka.gui.PzDialogZapisnikArhiva"));
		assertNotNull(arhiva);
		assertTrue(arhiva.isVisible());
		assertEquals("Pregled naknadnih faktura", arhiva.getTitle());
		arhiva.dispose();
		PzDialog dokumenti = mainView().open(leaves().get("rs.evvinor.nabavka.gui.PzDialogDokumenti"));
		assertNotNull(dokumenti);
		assertTrue(dokumenti.getTitle().startsWith("Kalkulacije u pripremi za korisnika "), dokumenti.getTitle());
		dokumenti.dispose();
	}
}
