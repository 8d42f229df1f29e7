/*
 * Serves one record per row entity plus fixed header objects, asking the adapter for the row's
 * value first and for the header objects' value second.
 */
package rs.evvinor.reports.engine.standard;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import rs.evvinor.db.PzEntity;

/**
 * Izvor podataka sa jednim slogom po redu i statickim objektima (zaglavlje). Polje se prvo
 * trazi na redu ({@link PzDefaultDataSourceAdapter#getDynamicValue}), pa medju statickim
 * objektima.
 */
public class PzDataSourceExtended implements JRRewindableDataSource {

	private final List<Object> statics;
	private final List<? extends PzEntity> rows;
	/**
	 * The default adapter returns no row values, so only ClassName.property header fields resolve
	 * until setAdapter is called before filling.
	 */
	private PzDefaultDataSourceAdapter adapter = new PzDefaultDataSourceAdapter();
	/**
	 * Current row index; it is -1 before the first next and after moveFirst.
	 */
	private int index = -1;

	public PzDataSourceExtended(List<Object> statics, List<? extends PzEntity> rows) {
		this.statics = statics;
		this.rows = rows;
	}

	public void setAdapter(PzDefaultDataSourceAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean next() {
		return rows != null && ++index < rows.size();
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object v = adapter.getDynamicValue(field.getName(), rows.get(index));
		// A null row value, whether the field is missing or really null, also falls back to the
		// static objects.
		return v != null ? v : adapter.getStaticValue(field.getName(), statics);
	}

	public void moveFirst() {
		index = -1;
	}
}
