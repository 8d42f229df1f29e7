package rs.evvinor.db;

import java.math.BigDecimal;

import rs.evvinor.db.entity.Tarifnagrupa;

/**
 * Red poreza na dokumentu.
 */
public interface PzTaksaDokument extends PzEntity {
	/** Ukalkulisani PDV, racunat pri arhiviranju. */
	String TIP_UKALKULISANI = "UK";
	/** Izracunati PDV, racunat pri arhiviranju. */
	String TIP_IZRACUNATI = "U";

	BigDecimal getIznos();

	void setIznos(BigDecimal iznos);

	BigDecimal getOsnovica();

	void setOsnovica(BigDecimal osnovica);

	Tarifnagrupa getTarifnagrupa();

	String getTip();
}
