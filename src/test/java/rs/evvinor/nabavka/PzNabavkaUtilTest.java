/*
 * Tests PzNabavkaUtil against data from the test helpers: purchase value and price difference of a
 * document, conversion of a customs document into a kalkulacija, and the output of main. The
 * conversion needs an EntityManager, which the test opens and closes itself.
 */
package rs.evvinor.nabavka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui;

class PzNabavkaUtilTest {

	@Test
	void razlikaNabavnaVrednostPrijemnicaUKalkulacijuIPrimer() throws Exception {
		// 5 kom A1: nabavna 100, prodajna 150 (sa PDV 20%), RJ 10 tipa V; na stanju RJ prodajna 150.
		Kalkulacija k = KalkulacijaGui.kalkulacija("V", "FAKTURA");
		// 5 pieces at purchase price 100 give 500.
		assertEquals(0, new BigDecimal("500").compareTo(PzNabavkaUtil.getNabavnaVrednost(k)));
		// For unit type V the sale price with PDV is used: 5 × 150 − 500 = 250.
		assertEquals(0, new BigDecimal("250").compareTo(PzNabavkaUtil.getRazlikaUCeni(k)));
		k.getRadnajedinica().setgTip("M");
		// For type M the price is taken without PDV: 150 / 1.2 = 125, and 5 × 125 − 500 = 125.
		assertEquals(0, new BigDecimal("125").compareTo(PzNabavkaUtil.getRazlikaUCeni(k)));

		Artikal a2 = TestDatabase.artikal("A2", "P20", 20);
		CarinaDokument p = new CarinaDokument();
		p.setOznDokumenta("P-1");
		p.setKomitent(KalkulacijaGui.dobavljac);
		p.setKurs(117.5);
		// Header value matches the items: 3 × 1175 for the first article plus 1 × 2350 for A2,
		// 5875 in total.
		p.setVrednostD(3 * 1175 + 2350);
		for (Artikal a : new Artikal[] { KalkulacijaGui.artikal, a2 }) {
			Artikalcarinadokument s = new Artikalcarinadokument();
			s.init(a, p);
			// The shared KalkulacijaGui article gets 3 pieces at 1175, A2 one piece at 2350.
			s.setKolicina(a == a2 ? 1 : 3);
			s.setCenaD(a == a2 ? 2350 : 1175);
			p.getArtikalcarinadokuments().add(s);
		}
		EntityManager em = PzEntityManager.getEm();
		Kalkulacija c;
		try {
			// The EntityManager is closed in finally even if the conversion throws.
			c = PzNabavkaUtil.convertCarinaToKalkulacija(p, KalkulacijaGui.rj, em);
		} finally {
			em.close();
		}
		assertEquals("KALKULACIJA", c.getTip());
		assertEquals("FAKTURA", c.getPodTip());
		assertEquals("BEZ_PDV", c.getPdv());
		assertEquals("P-1", c.getOznDokumenta());
		// The converted amount equals the header value 5875, not multiplied by the rate 117.5.
		assertEquals(0, new BigDecimal("5875").compareTo(c.getIznos()));
		Artikalkalkulacija s1 = c.getArtikalkalkulacijas().get(0), s2 = c.getArtikalkalkulacijas().get(1);
		assertEquals(3.0, s1.getKolicina());
		assertEquals(1175.0, s1.getNabCena());
		// Sa redom stanja prodajna je cena sa stanja, bez njega carinska cena.
		assertEquals(0, new BigDecimal("150").compareTo(s1.getProdCena()));
		assertEquals(0, new BigDecimal("2350").compareTo(s2.getProdCena()));

		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// main's output is captured as UTF-8; the real System.out comes back in finally even if
		// main throws.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			PzNabavkaUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Every kind of line break becomes a space, so the comparison holds under any platform
		// line separator.
		assertEquals("2165.66 644.17  3070.53 589.29  10561.77 618.75", b.toString("UTF-8").trim().replaceAll("\\R", " "));
	}
}
