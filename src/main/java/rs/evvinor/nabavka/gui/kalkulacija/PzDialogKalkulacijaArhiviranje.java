/*
 * Shows a confirmation step before a calculation is archived. It reads the calculation, the
 * document amount and the purchase value from the session, lets the user correct the document
 * amount while the difference updates, and offers a levelling checkbox. On confirmation it
 * captures the amount and the checkbox state, closes itself and passes both to the parent
 * calculation dialog's arhiviraj. The constructor order matters: the calculation must be loaded
 * before the GUI is built, and the fields must exist before values are put into them.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

/**
 * Potvrda arhiviranja kalkulacije: iznos dokumenta, nabavna vrednost i razlika, izbor nivelacije;
 * potvrda poziva arhiviranje u PzDialogKalkulacija.
 */
public class PzDialogKalkulacijaArhiviranje extends PzDialog {
	private static final long serialVersionUID = 1L;
	private PzPanel mainPanel;
	private PzPanelHeader header;
	private PzDoubleField dfIznos;
	private PzDoubleField dfNabavna;
	private PzDoubleField dfRazlika;
	private PzCheckbox cbNivelacija;
	private PzButton btnPotvrdi;
	/**
	 * Calculation from the session key "kalkulacija"; only its document mark and supplier name are
	 * used, for the header text.
	 */
	private Kalkulacija kalkulacija;

	public PzDialogKalkulacijaArhiviranje(PzDialog parent) {
		super(parent);
		// Must be read before initGUI, because the header text is built from this calculation and
		// its supplier.
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		initGUI();
		paintPanel();
		// Both values come from the session and the difference is computed once here, because the
		// key listener only reacts to typing.
		dfIznos.setVal(getSession().getParameter("iznos_dokumenta"));
		dfNabavna.setVal(getSession().getParameter("nabavna"));
		izracunajRazliku();
		// The document amount is the only editable, focusable input, so it gets the initial focus.
		setFirstComponentInFocus(dfIznos);
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// Uses the session-wide gradient when one is stored, otherwise the default, so the dialog
		// matches the rest of the session.
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {
		try {
			setTitle("Arhiviranje kalkulacije");
			getContentPane().setLayout(new BorderLayout());

			header = new PzPanelHeader();
			header.setTitle("Arhiviranje kalkulacije");
			header.setText("Dokument " + kalkulacija.getOznDokumenta() + ", dobavljač " + kalkulacija.getKomitent().getNaziv());
			header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_kalkulacija.png")));
			getContentPane().add(header, BorderLayout.NORTH);

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			// Row 0 and column 0 are fixed spacers (15 and 20 pixels), and only the last row and
			// column carry weight, so the controls sit in rows 1 to 5 of columns 1 and 2 and extra
			// space goes below and to the right.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.rowHeights = new int[] {15, 27, 27, 27, 30, 45};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {20, 140, 150, 7};
			mainPanel.setLayout(mainPanelLayout);
			// Enter moves focus to the next component instead of triggering anything.
			mainPanel.setTransferFocusOnEnter(true);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			JLabel lblIznos = new JLabel("Iznos dokumenta");
			mainPanel.add(lblIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			dfIznos = new PzDoubleField();
			mainPanel.add(dfIznos, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			// Recomputes on every key release, so the difference follows partial input as it is
			// typed.
			dfIznos.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					izracunajRazliku();
				}
			});

			JLabel lblNabavna = new JLabel("Nabavna vrednost");
			mainPanel.add(lblNabavna, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			dfNabavna = new PzDoubleField();
			mainPanel.add(dfNabavna, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			// Purchase value is display only and skipped by focus traversal; the difference is
			// always computed against this fixed value.
			dfNabavna.setEditable(false);
			dfNabavna.setFocusable(false);

			JLabel lblRazlika = new JLabel("Razlika");
			mainPanel.add(lblRazlika, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			dfRazlika = new PzDoubleField();
			mainPanel.add(dfRazlika, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			dfRazlika.setEditable(false);
			dfRazlika.setFocusable(false);
			dfRazlika.setForeground(new Color(0, 0, 255));

			cbNivelacija = new PzCheckbox();
			mainPanel.add(cbNivelacija, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			cbNivelacija.setText("Uradi nivelaciju");
			cbNivelacija.setOpaque(false);
			// Levelling is on by default; its state is passed unchanged to arhiviraj.
			cbNivelacija.setSelected(true);

			btnPotvrdi = new PzButton();
			mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
			btnPotvrdi.setText("Arhiviraj (CTRL+W)");
			btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
			btnPotvrdi.setPreferredSize(new Dimension(190, 33));
			// This command string is what actionPerformed matches on.
			btnPotvrdi.setActionCommand("arhiva");
			btnPotvrdi.addActionListener(this);
			btnPotvrdi.setShortcut("ctrl+w");

			pack();
			// setSize after pack overrides the packed size with a fixed 420 by 330 window.
			setSize(420, 330);
			setResizable(false);
		} catch (Exception e) {
			// Any failure while building the GUI goes to the shared handler instead of
			// propagating, and the constructor then carries on.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	private void izracunajRazliku() {
		// Difference is document amount minus purchase value, computed in double and turned into
		// an amount by BDConverter.getIznos; for example 1200.50 minus 1000.00 shows 200.50, and
		// an amount below the purchase value shows a negative difference.
		dfRazlika.setVal(BDConverter.getIznos(dfIznos.getVal() - dfNabavna.getVal()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes the source is a PzButton, which holds because only the confirm button
		// registers this dialog as its listener.
		if (((PzButton) e.getSource()).getActionCommand().equals("arhiva")) {
			// The amount and the checkbox are read before dispose, and the parent archives with
			// the typed amount, not the session value.
			BigDecimal iznos = dfIznos.getBigDecimal();
			boolean nivelacija = cbNivelacija.isSelected();
			// The dialog closes before archiving starts, so arhiviraj runs in the parent with this
			// dialog already gone.
			dispose();
			((PzDialogKalkulacija) getParent()).arhiviraj(nivelacija, iznos);
		}
	}
}
