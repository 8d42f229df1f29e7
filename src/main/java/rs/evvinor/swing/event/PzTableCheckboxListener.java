package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;

/**
 * Obavestenje o promeni oznake reda u koloni za izbor (red je indeks u modelu).
 */
public interface PzTableCheckboxListener {
	void valueChanged(int row, PzEntity entity, boolean newValue);
}
