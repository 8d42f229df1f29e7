package rs.evvinor.db;

import java.util.List;

import rs.evvinor.db.entity.Dokument;

/**
 * Dokument sa zajednickim redom u tabeli Dokument i stavkama.
 */
public interface PzDokument extends PzEntity {
	String getTip();

	String getPodTip();

	Dokument getDokument();

	List<?> getArtikalDocuments();
}
