package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;

/**
 * Obavestenje o redu dodatom u tabelu ili uklonjenom iz nje.
 */
public interface PzTablePropertyListener {
	void entityAdded(PzEntity entity);

	void entityRemoved(PzEntity entity);
}
