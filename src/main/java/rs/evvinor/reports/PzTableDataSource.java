/*
 * Feeds JasperReports with the rows of a Swing table in their displayed order, mapping each view
 * row to its model row so that sorting and filtering are honoured. A field resolves first to a
 * column by exact header name, then by its COLUMN_n index, and last to a property of the first
 * static object whose simple class name equals the text before the first dot.
 */
package rs.evvinor.reports;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Izvor podataka nad redovima tabele, redom kojim su prikazani. Polje je naslov kolone ili
 * <code>COLUMN_n</code> (indeks kolone modela od 0, i skrivene kolone), a polje
 * <code>ImeKlase.svojstvo</code> cita svojstvo prvog statickog objekta te klase. Nepoznato
 * polje je greska.
 */
public class PzTableDataSource implements JRRewindableDataSource {

	private static final String COLUMN = "COLUMN_";

	private final JTable table;
	private final Vector<?> statics;
	/**
	 * View index of the current row; it is -1 before the first next.
	 */
	private int row = -1;

	public PzTableDataSource(JTable table, Vector<?> statics) {
		this.table = table;
		this.statics = statics;
	}

	public boolean next() {
		// Example: with 3 visible rows, next returns true for rows 0, 1 and 2, and false once row
		// reaches 3.
		return ++row < table.getRowCount();
	}

	public void moveFirst() {
		row = -1;
	}

	public Object getFieldValue(JRField field) throws JRException {
		String name = field.getName();
		TableModel model = table.getModel();
		int modelRow = table.convertRowIndexToModel(row);
		// A header name wins over COLUMN_n, so a column actually titled COLUMN_1 is matched by its
		// name.
		int kolona = kolona(name, model);
		if (kolona >= 0)
			return model.getValueAt(modelRow, kolona);
		int tacka = name.indexOf('.');
		if (tacka > 0 && statics != null) {
			String klasa = name.substring(0, tacka);
			for (Object o : statics) {
				// The class-name match is case sensitive here.
				if (o != null && o.getClass().getSimpleName().equals(klasa))
					return svojstvo(o, name.substring(tacka + 1), name);
			}
		}
		throw new JRException("Nepoznato polje izveštaja: " + name);
	}

	private static int kolona(String name, TableModel model) {
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (name.equals(model.getColumnName(i)))
				return i;
		}
		if (name.startsWith(COLUMN)) {
			try {
				// Example: COLUMN_2 gives 2 if the model has at least 3 columns. COLUMN_x or an
				// index out of range gives -1, and the name is then tried on the static objects.
				int i = Integer.parseInt(name.substring(COLUMN.length()));
				if (i >= 0 && i < model.getColumnCount())
					return i;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	private static Object svojstvo(Object o, String putanja, String name) throws JRException {
		try {
			return PropertyUtils.getProperty(o, putanja);
		} catch (NestedNullException e) {
			return null;
		} catch (Exception e) {
			throw new JRException("Nepoznato polje izveštaja: " + name, e);
		}
	}
}
