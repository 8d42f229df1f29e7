/*
 * Tests that PzDialogRJ.jedinice filters work units by type. It rebuilds the test database, adds
 * four units of types V, E, C and T, and then queries twice through one EntityManager, with the
 * column names "gTip" and "tip", each with its own type list. It then checks which unit codes come
 * back.
 */
package rs.evvinor.sifarnici.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;

class PzDialogRJTest {

	@Test
	void filtrira() throws Exception {
		TestDatabase.recreate();
		TestDatabase.radnaJedinica("91", "V");
		TestDatabase.radnaJedinica("92", "E");
		TestDatabase.radnaJedinica("93", "C");
		TestDatabase.radnaJedinica("94", "T");
		EntityManager em = PzEntityManager.getEm();
		try {
			// With types V and E, only units 91 and 92 should match; 93 (C) and 94 (T) must be
			// left out.
			List<String> ve = oznake(PzDialogRJ.jedinice(em, "gTip", Arrays.asList("V", "E"), "%"));
			assertTrue(ve.containsAll(Arrays.asList("91", "92")));
			assertFalse(ve.contains("93") || ve.contains("94"));
			// Unit 92 has type E, but the list entry "ET" is expected not to match it, so entries
			// are compared as whole values and not letter by letter.
			List<String> t = oznake(PzDialogRJ.jedinice(em, "tip", Arrays.asList("T", "ET"), "%"));
			assertTrue(t.contains("94"));
			assertFalse(t.contains("91") || t.contains("92") || t.contains("93"));
		} finally {
			// The EntityManager is closed in finally, so it is released even when an assertion
			// fails.
			em.close();
		}
	}

	/**
	 * Casts each result to Radnajedinica and collects the code from its id; any other element type
	 * would throw ClassCastException.
	 */
	private static List<String> oznake(List<?> jedinice) {
		List<String> l = new ArrayList<>();
		for (Object o : jedinice)
			l.add(((Radnajedinica) o).getId().getOznRj());
		return l;
	}
}
