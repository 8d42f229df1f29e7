package rs.evvinor.nabavka.gui;

import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.nabavka.gui.kalkulacija.PzDialogKalkulacijaArhiviranje;
import rs.evvinor.swing.PzDialog;

/**
 * Testovi arhive kalkulacija: pokrenut program sa arhiviranom kalkulacijom, listovi stabla, izbor
 * radne jedinice i Enter u tabeli.
 */
public final class ArhivaGui {
	private ArhivaGui() {
	}

	/** Nova baza i program; kalkulacija iz KalkulacijaGui.kalkulacija arhivirana kroz PzDialogKalkulacija. */
	public static Kalkulacija arhivirana(String gTip, String podTip) throws Exception {
		Kalkulacija k = kalkulacija(gTip, podTip);
		if (podTip.equals("FAKTURA")) {
			// PDV sa fakture dobavljaca (bez njega faktura se ne arhivira)
			Taksakalkulacija pdv = new Taksakalkulacija();
			pdv.setId(new TaksakalkulacijaPK(k.getIdDok(), tarifa.getOznTarGr()));
			pdv.setVrsta("PDV");
			pdv.setOsnovica(new BigDecimal("500.00"));
			pdv.setIznos(new BigDecimal("100.00"));
			TestDatabase.save(pdv);
			k = ucitaj(k.getIdDok());
		}
		PzApplication.create();
		PzDialogKalkulacija dk = otvori(k);
		klikni(dk, "arhiva");
		klikni(cekaj(PzDialogKalkulacijaArhiviranje.class), "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(dk);
		return ucitaj(k.getIdDok());
	}

	/** Otvara list stabla programa sa dijalogom klase c (kao dvoklik); uz rj bira prvu ponuđenu radnu jedinicu. */
	public static <T extends PzDialog> T izStabla(Class<T> c, boolean rj) throws Exception {
		MainViewWidget mv = (MainViewWidget) PzApplication.getApplication().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
		TreeElement list = null;
		for (Enumeration<TreeNode> e = ((DefaultMutableTreeNode) mv.getTree().getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			TreeNode n = e.nextElement();
			if (n instanceof TreeElement && ((TreeElement) n).getDialogClass() == c) {
				list = (TreeElement) n;
			}
		}
		TreeElement l = list;
		SwingUtilities.invokeLater(() -> mv.open(l));
		if (rj) {
			izaberiRJ();
		}
		return cekaj(c);
	}

	/** Enter u tabeli; ne ceka (akcija moze otvoriti modalni dijalog). */
	public static void enter(JTable t) {
		SwingUtilities.invokeLater(() -> t.getActionMap().get(t.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))).actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, null)));
	}

	public static void zatvori(PzDialog d) throws Exception {
		naEdt(() -> {
			d.dispose();
			return null;
		});
	}
}
