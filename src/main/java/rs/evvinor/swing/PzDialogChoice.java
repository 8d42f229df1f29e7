/*
 * Shows a modal dialog that lists the choices as a vertical radio group under a message and
 * returns the value of the picked choice. showPzDialogChoice builds the dialog, makes it modal and
 * blocks in setVisible until actionPerformed disposes it. actionPerformed fills izbor only for the
 * "ok" command, so cancelling leaves it null. The radio group starts with its first entry
 * selected, so pressing OK straight away returns the first choice's value; an empty choices array
 * gives null.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modalni izbor jedne od ponuđenih stavki.
 */
public class PzDialogChoice extends PzDialog {
	private static final long serialVersionUID = 1L;

	private final PzRadioGroup<PzChoice<?>> grupa;
	/**
	 * Stays null unless OK is pressed; a choice whose own value is null also yields null, so
	 * callers cannot tell that case from cancelling.
	 */
	private Object izbor;

	private PzDialogChoice(PzDialog parent, PzChoice<?>[] choices, String message) {
		super(parent);
		setTitle("Izbor");
		JPanel sadrzaj = new JPanel(new BorderLayout(10, 10));
		sadrzaj.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		sadrzaj.add(new JLabel(message == null ? "" : "<html>" + message.replace("\n", "<br>") + "</html>"),
				BorderLayout.NORTH);
		grupa = new PzRadioGroup<PzChoice<?>>(choices);
		grupa.setLayoutAxis(BoxLayout.Y_AXIS);
		sadrzaj.add(grupa, BorderLayout.CENTER);
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		PzButton ok = new PzButton();
		ok.setText("U redu");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		ok.setShortcut("ENTER");
		PzButton odustani = new PzButton();
		odustani.setText("Odustani");
		odustani.setActionCommand("odustani");
		odustani.addActionListener(this);
		dugmad.add(ok);
		dugmad.add(odustani);
		sadrzaj.add(dugmad, BorderLayout.SOUTH);
		getContentPane().add(sadrzaj);
		pack();
	}

	/** Vraća vrednost izabrane stavke, ili null kada korisnik odustane. */
	public static Object showPzDialogChoice(PzDialog parent, PzChoice[] choices, String message) {
		PzDialogChoice d = new PzDialogChoice(parent, choices, message);
		d.setModal(true);
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
		return d.izbor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(((PzButton) e.getSource()).getActionCommand())) {
			PzChoice<?> c = grupa.getSelectedValue();
			izbor = c != null ? c.getValue() : null;
		}
		dispose();
	}
}
