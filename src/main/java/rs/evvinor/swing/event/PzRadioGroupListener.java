package rs.evvinor.swing.event;

/**
 * Prima promene izbora u grupi radio dugmadi.
 */
public interface PzRadioGroupListener {
	void selectionChanged(PzRadioGroupEvent evt);
}
