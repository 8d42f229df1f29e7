package rs.evvinor.nabavka.gui.storniranjeKalkulacije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

class StornoKalkulacijeTest {

	@Test
	void delimicanStornoUmanjujeStanjeIUvecavaStornoIznos() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().arhivirajDokument(k, true, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		Kalkulacija arhivirana = ucitaj(k.getIdDok());
		PzDialog vrh = vrh();
		vrh.getSession().putParameter("kalkulacija", arhivirana);
		SwingUtilities.invokeLater(() -> vrh.showDialog(StornoKalkulacije.class));
		StornoKalkulacije s = cekaj(StornoKalkulacije.class);
		naEdt(() -> {
			((PzTable) polje(s, "table")).setRowSelectionInterval(0, 0);
			return null;
		});
		klikni(s, "kolicina");
		Kolicina kol = cekaj(Kolicina.class);
		naEdt(() -> {
			((PzDoubleField) polje(kol, "kolicina")).setVal(2.0);
			return null;
		});
		klikni(kol, "Potvrdi");
		cekajZatvaranje(kol);
		cekajDa(() -> ((PzDoubleField) polje(s, "dfNabavna")).getVal() == 200.0, "Zbir čekiranih stavki nije 200");
		naEdt(() -> {
			((PzTextAreaPanel) polje(s, "razlog")).getArea().setText("Povrat robe");
			return null;
		});
		klikni(s, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(s);

		em = PzEntityManager.getEm();
		try {
			Kalkulacija orig = em.find(Kalkulacija.class, k.getIdDok());
			assertEquals(0, new BigDecimal("200").compareTo(orig.getStornoIznos()));
			List<Kalkulacija> storna = em.createQuery("SELECT s FROM Kalkulacija s WHERE s.original.idDok = :id", Kalkulacija.class)
					.setParameter("id", k.getIdDok()).getResultList();
			assertEquals(1, storna.size());
			Kalkulacija st = storna.get(0);
			assertEquals(1, st.getStorno());
			assertEquals(1, st.getArhiviran());
			assertEquals(orig.getrBroj(), st.getrBroj());
			assertEquals("Povrat robe", st.getPoruka());
			assertEquals(1, st.getArtikalkalkulacijas().size());
			assertEquals(2.0, st.getArtikalkalkulacijas().get(0).getKolicina());
			assertEquals(8.0, em.find(Stanje.class, new StanjePK("A1", rj)).getKolicina());
		} finally {
			em.close();
		}
		naEdt(() -> {
			vrh.dispose();
			return null;
		});
	}
}
