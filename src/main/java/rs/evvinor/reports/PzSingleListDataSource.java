package rs.evvinor.reports;

import java.util.Collection;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Izvor podataka nad listom objekata: polje je putanja svojstva objekta.
 */
public class PzSingleListDataSource extends JRBeanCollectionDataSource {

	public PzSingleListDataSource(Collection<?> data) {
		super(data);
	}
}
