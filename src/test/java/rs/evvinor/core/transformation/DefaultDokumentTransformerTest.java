/*
 * Converts a Lista of three items into a Kalkulacija with DefaultDokumentTransformer and custom
 * field pairs. One item names an article that is absent from the test database. The test checks
 * that this item is dropped and that the kept items stay in their order with row numbers that
 * follow them. It also checks that a source field is copied into every target it was paired with.
 */
package rs.evvinor.core.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Lista;

class DefaultDokumentTransformerTest {

	@BeforeAll
	static void data() throws Exception {
		TestDatabase.recreate();
		TestDatabase.artikal("A1", "P20", 20);
		TestDatabase.artikal("A2", "P20", 20);
	}

	/**
	 * Builds an unsaved list item with only its code, price and quantity set.
	 */
	private static Artikallista stavka(String sfr, String cena, double kolicina) {
		Artikallista al = new Artikallista();
		al.setSfrProizvod(sfr);
		al.setCena(new BigDecimal(cena));
		al.setKolicina(kolicina);
		return al;
	}

	@Test
	void toDokumentSkipsMissingArticlesAndCopiesPairs() throws Exception {
		Lista l = new Lista();
		l.setKomitent(TestDatabase.komitent("100", true));
		l.getArtikallistas().add(stavka("A2", "7.25", 2));
		l.getArtikallistas().add(stavka("NEMA", "5", 1));
		l.getArtikallistas().add(stavka("A1", "12.50", 3));
		DefaultDokumentTransformer t = new DefaultDokumentTransformer(Kalkulacija.class, Artikalkalkulacija.class);
		// cena is registered twice, so one source field fills both nabCena and prodCena.
		t.addCustomFieldsToCopy(new String[] { "cena", "nabCena" });
		t.addCustomFieldsToCopy(new String[] { "cena", "prodCena" });
		t.addCustomFieldsToCopy(new String[] { "kolicina", "kolicina" });
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija k = (Kalkulacija) t.toDokument(l, new HashMap<String, Object>(), em);
			assertEquals("100", k.getKomitent().getSfrKomitent());
			List<Artikalkalkulacija> items = k.getArtikalkalkulacijas();
			assertEquals(2, items.size());
			assertEquals("A2", items.get(0).getSifra());
			assertEquals("A1", items.get(1).getSifra());
			// The row number is 2, not 3, because the skipped NEMA item takes no number.
			assertEquals(2, items.get(1).getId().getrBroj());
			assertEquals(7.25, items.get(0).getNabCena(), 1e-9);
			assertEquals(0, new BigDecimal("12.50").compareTo(items.get(1).getProdCena()));
			assertEquals(3, items.get(1).getKolicina(), 1e-9);
			// fakturnaCena is in no pair, so it keeps 0.
			assertEquals(0, items.get(0).getFakturnaCena(), 1e-9);
		} finally {
			// Closing in finally keeps a failed assertion from leaving the EntityManager open.
			em.close();
		}
	}
}
