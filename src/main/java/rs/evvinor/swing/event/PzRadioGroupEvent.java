/*
 * Immutable value passed to PzRadioGroupListener: the source that fired, whether a value became
 * selected or deselected, and that value.
 */
package rs.evvinor.swing.event;

/**
 * Izbor ili poništenje izbora jedne vrednosti grupe ({@code ItemEvent.SELECTED}/{@code DESELECTED}).
 */
public class PzRadioGroupEvent {
	private final Object source;
	private final int stateChange;
	private final Object value;

	public PzRadioGroupEvent(Object source, int stateChange, Object value) {
		this.source = source;
		this.stateChange = stateChange;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public int getStateChange() {
		return stateChange;
	}

	public Object getValue() {
		return value;
	}
}
