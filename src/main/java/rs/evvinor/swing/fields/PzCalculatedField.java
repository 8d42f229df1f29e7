package rs.evvinor.swing.fields;

/**
 * Polje samo za prikaz izračunate vrednosti (zbira).
 */
public class PzCalculatedField extends PzDoubleField {
	private static final long serialVersionUID = 1L;

	public PzCalculatedField() {
		super();
		setEditable(false);
	}
}
