/*
 * Runs the NZK_SERVICE against a freshly recreated database and reads the text of the modal dialog
 * it shows. Setup stores document 1001 with two lines in order 7 and document 1002 with none, so
 * one test sees a posted document and the other an unposted one.
 */
package rs.evvinor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Stavkanzk;

class NzkServiceTest {
	private static PzApplication app;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.recreate();
		app = PzApplication.create();
		Dokument proknjizen = dokument(1001);
		dokument(1002);
		Nzk nzk = new Nzk();
		nzk.setIdNalog(7);
		nzk = TestDatabase.save(nzk);
		// Both lines point to the same order 7; postedDocumentShowsItsOrderOnce relies on this to
		// see "nalozima: 7" with no repeat.
		stavka(1, nzk, proknjizen, "4350", "120.00");
		stavka(2, nzk, proknjizen, "1340", "-120.00");
	}

	private static Dokument dokument(int idDok) {
		Dokument d = new Dokument();
		d.setIdDok(idDok);
		d.setTip("KALKULACIJA");
		return TestDatabase.save(d);
	}

	private static void stavka(int id, Nzk nzk, Dokument d, String konto, String iznos) {
		Stavkanzk s = new Stavkanzk();
		s.setIdStavka(id);
		s.setNzk(nzk);
		s.setDokument(d);
		s.setKonto(konto);
		s.setDuguje(new BigDecimal(iznos));
		TestDatabase.save(s);
	}

	/**
	 * Only idDok is set on the Kalkulacija passed as NZK_DOKUMENT.
	 */
	private static String upit(int idDok) throws Exception {
		Kalkulacija k = new Kalkulacija();
		k.setIdDok(idDok);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("NZK_DOKUMENT", k);
		params.put("NZK_PARENT_DIALOG", null);
		// Created before run so its thread is already watching when the service opens its dialog;
		// except null accepts any modal dialog.
		DialogCloser closer = new DialogCloser(null);
		app.getGenericServiceRegistry().getService("NZK_SERVICE").run(params);
		return closer.text();
	}

	@Test
	void postedDocumentShowsItsOrderOnce() throws Exception {
		String text = upit(1001);
		assertTrue(text.contains("nalozima: 7\n"), text);
		assertTrue(text.contains("4350") && text.contains("1340"), text);
		assertFalse(text.contains("nije proknjižen"), text);
	}

	@Test
	void unpostedDocumentSaysSo() throws Exception {
		// The message must be the whole first line of the gathered text.
		assertEquals("Dokument nije proknjižen.", upit(1002).split("\n")[0]);
	}
}
