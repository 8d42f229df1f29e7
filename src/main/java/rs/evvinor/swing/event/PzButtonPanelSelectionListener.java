package rs.evvinor.swing.event;

import javax.swing.AbstractButton;

/**
 * Prima radio dugme koje je korisnik izabrao u panelu.
 */
public interface PzButtonPanelSelectionListener {
	void buttonSelected(AbstractButton b);
}
