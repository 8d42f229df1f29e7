package rs.evvinor.swing;

/**
 * Stavka izbora: tekst koji se prikazuje i vrednost koja se koristi.
 */
public class PzChoice<T> {
	private String text;
	private T value;

	public PzChoice(String text, T value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return text;
	}
}
