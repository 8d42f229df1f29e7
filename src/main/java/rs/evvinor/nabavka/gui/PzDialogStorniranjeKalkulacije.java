/*
 * Lets the user pick an archived, not yet reversed kalkulacija of one radna jedinica and pass it
 * on to the StornoKalkulacije dialog. shouldBeShown must run first: it gets the unit from
 * PzDialogRJ and stores it in rj, which every lookup binds. Two radio buttons switch the search
 * between the kalkulacija number in brFakture and the supplier code plus document mark, and
 * actionPerformed enables the matching fields. On "Dalje", nadjiKalkulaciju runs the query and a
 * fully invoiced otpremnica is refused. Otherwise the found entity and the full or partial choice
 * go into the session before the next dialog opens.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.storniranjeKalkulacije.StornoKalkulacije;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Component fields are set by initGUI or by the lazy getters it calls, and stay null when the
 * Boolean constructor is used; the two button groups keep each pair of radio buttons exclusive.
 */
public class PzDialogStorniranjeKalkulacije extends PzDialogInsert 
{
	private static final long	serialVersionUID	= -3362895422040638148L;

	private PzPanel				panel;
	private JLabel				jLabel4;
	private JRadioButton		kompletanStorno;
	private JRadioButton		delimicanStorno;
	private JPanel				jPanel2;
	private JPanel				jPanel1;
	private PzTextField			oznakaDok;
	private PzButton			btnOK;
	private JPanel				pnlButtons;
	private PzNumericOnlyTextField	sfrDobavljaca;
	private PzTextField			brFakture;
	private JLabel				jLabel3;
	private JLabel				jLabel2;
	private JLabel				jLabel1;
	private ButtonGroup			buttonGroupTip;
	private ButtonGroup			buttonGroupStorno;
	private JRadioButton		poBrKalkulacije;
	private JRadioButton		poBrDokumenta;
	
	/**
	 * Unit chosen in shouldBeShown; it stays null until that call, and nadjiKalkulaciju binds it
	 * as the :rj parameter.
	 */
	private Radnajedinica		rj;																																														
	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Opens the dialog on the event dispatch thread with a bare JFrame as owner; shouldBeShown
		// is not called here, so rj is left null.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStorniranjeKalkulacije inst = new PzDialogStorniranjeKalkulacije(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogStorniranjeKalkulacije(JFrame frame) 
	{
		super(frame);
		initGUI();
	}

	public PzDialogStorniranjeKalkulacije(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Builds the button strip in the south and the grid form in the centre. The initial state
	 * matches the "poBrKalkulacije" branch of actionPerformed, with that radio selected and only
	 * brFakture enabled. Any exception while building is printed and the dialog is left partly
	 * built.
	 */
	@Override
	protected void initGUI() {
		try {
			setResizable(false);
			this.setTitle("Storniranje kalkulacije u RJ:");
			{
				pnlButtons = new JPanel();
				getContentPane().add(pnlButtons, BorderLayout.SOUTH);
				pnlButtons.setPreferredSize(new java.awt.Dimension(501, 54));
				{
					btnOK = new PzButton();
					pnlButtons.add(btnOK);
					// btnOK gets no explicit action command here, and the "Dalje" branch of
					// actionPerformed matches this text, so the two must stay in step.
					btnOK.setText("Dalje");
					btnOK.setBounds(195, 12, 133, 30);
					btnOK.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
					btnOK.setPreferredSize(new java.awt.Dimension(140, 31));
					btnOK.addActionListener(this);
				}
			}

			
			panel = new PzPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.setTransferFocusOnEnter(true);
			GridBagLayout panelLayout = new GridBagLayout();
			panel.setPreferredSize(new java.awt.Dimension(394, 338));
			panelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,  0.0 };
			panelLayout.rowHeights = new int[] {21, 21, 21, 12, 13, 23, 24, 24, 24 };
			panelLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.1, 0.0, 0.1 };
			panelLayout.columnWidths = new int[] {20, 118, -6, 20, 157, 20, 106, 91, 20, 124, 7 };
			panel.setLayout(panelLayout);
			{
				jLabel1 = new JLabel();
				panel.add(jLabel1, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				jLabel1.setText("Broj fakture");
				jLabel1.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
			}
			{
				jLabel2 = new JLabel();
				panel.add(jLabel2, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				jLabel2.setText("Šifra dobavljača");
				jLabel2.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
			}
			{
				jLabel3 = new JLabel();
				panel.add(jLabel3, new GridBagConstraints(4, 5, 2, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				jLabel3.setText("Oznaka dokumenta");
				jLabel3.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
			}
			{
				brFakture = new PzTextField();
				panel.add(brFakture, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				brFakture.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				brFakture.setVerifyInput(true);
				// Its text is parsed with Integer.valueOf in nadjiKalkulaciju as the kalkulacija
				// rBroj, so at most four characters such as 1234 can be entered.
				brFakture.setMaxLength(4);
			}
			{
				sfrDobavljaca = new PzNumericOnlyTextField();
				panel.add(sfrDobavljaca, new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				sfrDobavljaca.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,12));
				// Disabled until "Po broju dokumenta" is chosen; setEntity writes a Komitent's
				// sfrKomitent into a field it is given.
				sfrDobavljaca.setEnabled(false);
			}
			{
				oznakaDok = new PzTextField();
				panel.add(oznakaDok, new GridBagConstraints(6, 5, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 50), 0, 0));
				oznakaDok.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				oznakaDok.setMaxLength(15);
				// Up to 15 characters, enabled only in document mode, where its trimmed text is
				// matched against oznDokumenta.
				oznakaDok.setEnabled(false);
			}
			{
				jPanel1 = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				panel.add(jPanel1, new GridBagConstraints(4, 1, 2, 4, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// getJPanel2 and getJLabel4 create their components lazily, so both exist once
				// this block has run and setEntity can write into jLabel4.
				panel.add(getJPanel2(), new GridBagConstraints(4, 7, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				panel.add(getJLabel4(), new GridBagConstraints(6, 4, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0};
				jPanel1Layout.rowHeights = new int[] {20, 20, 20};
				jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				jPanel1Layout.columnWidths = new int[] {16, 64, -32, 20};
				jPanel1.setLayout(jPanel1Layout);
				jPanel1.setBorder(BorderFactory.createTitledBorder("Izbor dokumenta"));
				// Grouping makes the two search modes exclusive; the action commands set below are
				// the strings actionPerformed compares.
				buttonGroupTip = new ButtonGroup();
			poBrDokumenta = new JRadioButton("Eksterni");
			poBrKalkulacije = new JRadioButton("Interni");
				jPanel1.add(poBrKalkulacije, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 0, 0));
				jPanel1.add(poBrDokumenta, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 0, 0));
				poBrKalkulacije.setSelected(true);
				poBrKalkulacije.setActionCommand("poBrKalkulacije");
				poBrKalkulacije.addActionListener(this);
				poBrDokumenta.setActionCommand("poBrDokumenta");
				poBrDokumenta.addActionListener(this);
				buttonGroupTip.add(poBrKalkulacije);
				poBrKalkulacije.setText("Po broju kalkulacije");
				buttonGroupTip.add(poBrDokumenta);
				poBrDokumenta.setText("Po broju dokumenta");
			}

			setSize(400, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the action command: the two search-mode radios reconfigure the fields, "Dalje"
	 * looks up and checks the kalkulacija, and the cancel, insert and update commands close the
	 * dialog.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equalsIgnoreCase("odustajanje"))
		{
			this.dispose();
		}

		else if (actionCommand.equals("poBrKalkulacije"))
		{
			// Removes the supplier field's verifier for number mode and leaves brFakture as the
			// only enabled input.
			sfrDobavljaca.setInputVerifier(null);
			brFakture.setEnabled(true);
			oznakaDok.setEnabled(false);
			sfrDobavljaca.setEnabled(false);
			brFakture.setVerifyInput(false);

			brFakture.requestFocusInWindow();
		}
		
		else if (actionCommand.equals("poBrDokumenta"))
		{
			// Binds the supplier field to Komitent with PzDialogKomintenti and swaps which inputs
			// are enabled, so only the supplier code and document mark are used.
			sfrDobavljaca.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
			brFakture.setEnabled(false);
			oznakaDok.setEnabled(true);
			sfrDobavljaca.setEnabled(true);
			brFakture.setVerifyInput(false);
			
			sfrDobavljaca.requestFocusInWindow();

		}
		else if (actionCommand.equals("insert") || actionCommand.equals("update"))
		{
			this.dispose();
		}
		else if (actionCommand.equals("Dalje"))
		{
			// nadjiKalkulaciju has already shown the error when it returns null, so this branch
			// only stops.
			Kalkulacija k = nadjiKalkulaciju();
			if (k == null)
				return;
			// An otpremnica is refused when nothing is left to reverse, that is, when amount minus
			// reversed amount minus invoiced amount is zero. For example 1000 - 200 - 800 = 0 is
			// refused, while 1000 - 200 - 500 = 300 goes on. compareTo is used so that zero at
			// another scale, such as 0.00, still counts.
			if (k.getPodTip().equalsIgnoreCase(TipDokumentConfig.get().OTPREMNICA)
					&& k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano()).compareTo(BigDecimal.ZERO) == 0) {
				PzSwingUtility.showErrorMessage(this, "Otpremnica je u potpunosti fakturisana. Nije moguća izrada storno dokumenta.");
				return;
			}
			// Both values are in the session before showDialog opens StornoKalkulacije;
			// kompletanStorno is true when the full-reversal radio is selected and false for the
			// partial one.
			getSession().putParameter("kalkulacija", k);
			getSession().putParameter("kompletanStorno", kompletanStorno.isSelected());
			showDialog(StornoKalkulacije.class);
		}

	}
	
	/**
	 * Arhivirana kalkulacija (ne storno) izabrane jedinice po broju, ili po dobavljacu i oznaci
	 * dokumenta; null uz poruku kada je nema.
	 */
	private Kalkulacija nadjiKalkulaciju() {
		// The query depends on the mode: number mode adds k.rBroj=:broj, and document mode matches
		// the supplier's sfrKomitent and oznDokumenta, both taken from trimmed field text.
		EntityManager em = PzEntityManager.getEm();
		try {
			boolean poBroju = poBrKalkulacije.isSelected();
			Query q = em.createQuery("SELECT k FROM Kalkulacija k WHERE k.tip=:tip AND k.arhiviran=1 AND k.storno=0 AND k.radnajedinica=:rj AND "
					+ (poBroju ? "k.rBroj=:broj" : "k.komitent.sfrKomitent=:sifra AND k.oznDokumenta=:oznaka"));
			if (poBroju) {
				// Empty or non-numeric text makes Integer.valueOf throw NumberFormatException,
				// which the catch below reports as not found; "12a" fails the same way as a
				// missing number.
				q.setParameter("broj", Integer.valueOf(brFakture.getText().trim()));
			} else {
				q.setParameter("sifra", sfrDobavljaca.getText().trim());
				q.setParameter("oznaka", oznakaDok.getText().trim());
			}
			q.setParameter("tip", TipDokumentConfig.get().KALKULACIJA);
			q.setParameter("rj", rj);
			// When several rows match, only the first of the list is returned; the query has no
			// ORDER BY, so the database decides which row that is.
			List<?> l = q.getResultList();
			if (l.isEmpty()) {
				PzSwingUtility.showErrorMessage(this, "Traženi broj kalkulacije NIJE PRONAĐEN!!!");
				return null;
			}
			return (Kalkulacija) l.get(0);
		} catch (NumberFormatException e) {
			PzSwingUtility.showErrorMessage(this, "Traženi broj kalkulacije NIJE PRONAĐEN!!!");
			return null;
		} finally {
			// The entity manager is closed on every path, including the not-found and number-error
			// returns.
			em.close();
		}
	}

	/**
	 * Uses the Boolean constructor, which skips initGUI, so the returned instance has no
	 * components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogStorniranjeKalkulacije(false);
	}

	/**
	 * Builds nothing: initGUI is not called and all component fields stay null.
	 */
	public PzDialogStorniranjeKalkulacije(Boolean initGUI) {
	}

	/**
	 * Creates the storno-choice panel once; the getters called inside create both radio buttons,
	 * so the fields added to the group below are already non-null.
	 */
	private JPanel getJPanel2() {
		if(jPanel2 == null) {
			jPanel2 = new JPanel();
			GridBagLayout jPanel2Layout = new GridBagLayout();
			jPanel2Layout.columnWidths = new int[] {16, 64, -32, 20, 7, 7};
			jPanel2Layout.rowHeights = new int[] {20, 20};
			jPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1, 0.1};
			jPanel2Layout.rowWeights = new double[] {0.0, 0.0};
			buttonGroupStorno = new ButtonGroup();
			jPanel2.setBorder(BorderFactory.createTitledBorder("Izbor storna"));
			jPanel2.setLayout(jPanel2Layout);
			
			jPanel2.add(getDelimicanStorno(), new GridBagConstraints(3, 0, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			jPanel2.add(getKompletanStorno(), new GridBagConstraints(0, 0, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			
			buttonGroupStorno.add(delimicanStorno);
			buttonGroupStorno.add(kompletanStorno);
		}
		return jPanel2;
	}
	
	private JRadioButton getDelimicanStorno() {
		if(delimicanStorno == null) {
			delimicanStorno = new JRadioButton();
			delimicanStorno.setText("Delimičan storno");
		}
		return delimicanStorno;
	}
	
	/**
	 * Selected by default, so "Dalje" passes kompletanStorno as true unless the user picks the
	 * partial option.
	 */
	private JRadioButton getKompletanStorno() {
		if(kompletanStorno == null) {
			kompletanStorno = new JRadioButton();			
			kompletanStorno.setText("Kompletan storno");
			kompletanStorno.setSelected(true);
		}
		return kompletanStorno;
	}
	
	/**
	 * Red label that setEntity overwrites with the Komitent's naziv; it starts with a fixed
	 * caption.
	 */
	private JLabel getJLabel4() {
		if(jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Naziv komintenta");
			jLabel4.setForeground(new Color(255,0,0));
		}
		return jLabel4;
	}
	
	/**
	 * Gets the unit from PzDialogRJ and keeps it in rj for nadjiKalkulaciju; returns false when
	 * getRJ returns null and true otherwise.
	 */
	public boolean shouldBeShown() 
	{
		boolean result = false;
		rj = PzDialogRJ.getRJ(this);
		
		if (rj != null)
		{
			result = true;
		}
		
		return result;
	}
	/**
	 * Left empty: this dialog saves nothing, and the "insert" and "update" commands in
	 * actionPerformed only dispose it.
	 */
	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
	}
	
	/**
	 * Handles only Komitent entities: the component is cast to PzFieldImpl and given the
	 * sfrKomitent, and jLabel4 shows the naziv. Other entity types are ignored, and jLabel4 must
	 * already exist, which holds once initGUI has run.
	 */
	public void setEntity(PzEntity entity, Component component) 
	{		
		if (entity instanceof Komitent)
		{
			((PzFieldImpl)component).setVal(((Komitent) entity).getSfrKomitent());
			jLabel4.setText(((Komitent) entity).getNaziv());
		}
	}
	
	/**
	 * No header is set for insert or update, so the title from initGUI stays.
	 */
	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}

}
