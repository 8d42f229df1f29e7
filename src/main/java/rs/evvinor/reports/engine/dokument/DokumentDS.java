/*
 * Supplies a single record for a document header: fields starting with Firma. are read from the
 * firm, and all others as property paths of the Kalkulacija.
 */
package rs.evvinor.reports.engine.dokument;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.reports.engine.standard.PzDefaultDataSourceAdapter;

/**
 * Zaglavlje dokumenta kao izvor podataka sa jednim slogom (za header.standard.jasper): polja
 * <code>Firma.svojstvo</code> su podaci nase firme, ostala polja putanje svojstava dokumenta.
 */
public class DokumentDS implements JRRewindableDataSource {

	private static final String FIRMA = "Firma.";

	private final Kalkulacija dokument;
	private Firma firma;
	/**
	 * Whether the single record was handed out; next returns true once, then false until
	 * moveFirst.
	 */
	private boolean procitan;

	public DokumentDS(Kalkulacija dokument) {
		this.dokument = dokument;
	}

	public DokumentDS(Kalkulacija dokument, Firma firma) {
		this.dokument = dokument;
		this.firma = firma;
	}

	public boolean next() {
		if (procitan)
			return false;
		procitan = true;
		return true;
	}

	public void moveFirst() {
		procitan = false;
	}

	public Object getFieldValue(JRField field) throws JRException {
		String name = field.getName();
		if (name.startsWith(FIRMA)) {
			// When the constructor got no firm, the current firm is fetched on first use and kept
			// for later fields.
			if (firma == null)
				firma = PzFirma.getFirma();
			// Example: Firma.naziv reads the property naziv of the firm; a missing property gives
			// null.
			return PzDefaultDataSourceAdapter.svojstvo(firma, name.substring(FIRMA.length()));
		}
		return PzDefaultDataSourceAdapter.svojstvo(dokument, name);
	}
}
