package rs.evvinor.db;

import javax.persistence.EntityManager;

/**
 * Zavrsna obrada dokumenta pri snimanju, arhiviranju i storniranju.
 */
public interface PzDokumentFinalizer {
	boolean appliesTo(PzDokument d);

	void finalize(PzDokument d, EntityManager em);
}
