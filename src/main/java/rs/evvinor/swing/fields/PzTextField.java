package rs.evvinor.swing.fields;

/**
 * Tekstualno polje; vrednost je tekst, prazan kada nije unet.
 */
public class PzTextField extends PzFieldImpl {
	private static final long serialVersionUID = 1L;

	public PzTextField() {
		super();
	}

	@Override
	public String getVal() {
		String t = getText();
		return t == null ? "" : t;
	}

	public void setVal(Object value) {
		setText(value == null ? "" : value.toString());
	}
}
