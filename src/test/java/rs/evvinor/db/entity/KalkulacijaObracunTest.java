/*
 * Unit tests of the cost arithmetic on a Kalkulacija and its items, built in memory without a
 * database. Three builders make a 20% PDV article, a PDV tax line and an item tied to a document.
 * Each test starts from one document whose costs are 20 from the document plus internal 7 and
 * external 3. The tests check how an item's cost share, purchase price and value are derived, and
 * what rounding leaves on the document.
 */
package rs.evvinor.db.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class KalkulacijaObracunTest {

	/**
	 * Builds an article whose only tariff group is P20 at rate 20 under the PDV kind, so a lookup
	 * of its "PDV" tax resolves to P20.
	 */
	private static Artikal artikal(String sfr, double tezina) {
		Vrstatg pdv = new Vrstatg("PDV");
		Tarifnagrupa tg = new Tarifnagrupa();
		tg.setOznTarGr("P20");
		tg.setStopa(20);
		tg.setVrstatg(pdv);
		Artikal a = new Artikal();
		a.setSfrProizvod(sfr);
		a.setTezina(tezina);
		Vector<Tarifnagrupa> grupe = new Vector<>();
		grupe.add(tg);
		a.setTarifneGrupe(grupe);
		return a;
	}

	/**
	 * The amount is parsed from a string, so its scale is exact.
	 */
	private static Taksakalkulacija pdv(int idDok, String tarifa, String iznos) {
		Taksakalkulacija t = new Taksakalkulacija();
		t.setId(new TaksakalkulacijaPK(idDok, tarifa));
		t.setVrsta("PDV");
		t.setIznos(new BigDecimal(iznos));
		return t;
	}

	/**
	 * init ties the item to the document before the item is added to the document's list.
	 */
	private static Artikalkalkulacija stavka(Kalkulacija k, Artikal a, double cena, double rabat, double kolicina) {
		Artikalkalkulacija s = new Artikalkalkulacija();
		s.init(a, k);
		s.setFakturnaCena(cena);
		s.setProcRabata(rabat);
		s.setKolicina(kolicina);
		k.getArtikalkalkulacijas().add(s);
		return s;
	}

	/** Roba 380 (iznos 580 - trosak sa dokumenta 20 - PDV 180; tarifa S se ne racuna), troskovi 30. */
	private static Kalkulacija kalkulacija() {
		Kalkulacija k = new Kalkulacija();
		k.setIdDok(7);
		k.setIznos(new BigDecimal("580"));
		k.setTrosakBezPdv(new BigDecimal("20"));
		k.setTroskoviInterni(new BigDecimal("7"));
		k.setTroskoviEksterni(new BigDecimal("3"));
		k.getTaksakalkulacijas().add(pdv(7, "P20", "180"));
		k.getTaksakalkulacijas().add(pdv(7, "S10", "15"));
		return k;
	}

	/**
	 * Trace for A1: 100 less 10% rabat is 90, and 90 × 30 / 380 ≈ 7.1053; the asserted 8.1053 is 1
	 * more, equal to eko 0.5 times weight 2. A2 has weight 0, so 70 × 30 / 380 ≈ 5.5263 is its
	 * whole share, giving 75.5263.
	 */
	@Test
	void zavisniTrosakINabavnaCenaStavke() {
		Kalkulacija k = kalkulacija();
		Artikalkalkulacija a1 = stavka(k, artikal("A1", 2), 100, 10, 1);
		a1.setEko(new BigDecimal("0.5"));
		Artikalkalkulacija a2 = stavka(k, artikal("A2", 0), 70, 0, 3);

		// The second item added gets ordinal 2 and the document's id 7.
		assertEquals(2, a2.getId().getrBroj());
		assertEquals(7, a2.getId().getIdDok());
		assertEquals("P20", a2.getTaksa("PDV").getOznTarGr());
		assertEquals(new BigDecimal("8.1053"), a1.calculateZavTrosak());
		assertEquals(new BigDecimal("98.1053"), a1.calculateNabCena());
		assertEquals(new BigDecimal("5.5263"), a2.calculateZavTrosak());
		assertEquals(new BigDecimal("75.5263"), a2.calculateNabCena());
		// The derived price is stored before asking for the value, expected as 75.5263 × 3 rounded
		// to 226.58.
		a2.setNabCena(a2.calculateNabCena().doubleValue());
		assertEquals(new BigDecimal("226.58"), a2.calculateNabVrednost());
	}

	/**
	 * Amount 200 leaves 200 − 20 − 180 = 0 for goods, and the item's share then comes out as zero.
	 */
	@Test
	void bezVrednostiRobeNemaUdelaTroskova() {
		Kalkulacija k = kalkulacija();
		k.setIznos(new BigDecimal("200"));
		Artikalkalkulacija a = stavka(k, artikal("A1", 0), 100, 0, 1);
		assertEquals(0, a.calculateZavTrosak().signum());
	}

	/**
	 * Rounded shares are 7.11 for A1 (90 × 30 / 380, without eko), 16.58 for A2 (210 × 30 / 380)
	 * and 6.32 for A3 (80 × 30 / 380).
	 */
	@Test
	void razlikaTroskovaJeOstatakZaokruzivanja() {
		Kalkulacija k = kalkulacija();
		stavka(k, artikal("A1", 2), 100, 10, 1).setEko(new BigDecimal("0.5"));
		stavka(k, artikal("A2", 0), 70, 0, 3);
		stavka(k, artikal("A3", 0), 40, 0, 2);
		// 30 - (7.11 + 16.58 + 6.32)
		assertEquals(new BigDecimal("-0.01"), k.calculateRazlikaTroskova());
		// getPdvIznos is expected to be 195, the sum of the P20 and S10 lines, so removing 15
		// leaves 180.
		assertEquals(new BigDecimal("180"), k.getPdvIznos().subtract(new BigDecimal("15")));
	}
}
