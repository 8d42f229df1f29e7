/*
 * Lists the archived storno kalkulacije of the radna jedinica chosen in shouldBeShown and lets the
 * user narrow the list by document mark, komitent name or kalkulacija number. Each toolbar icon
 * enables its field in fieldGroup and slides the hidden search panel down with focus on that
 * field. "Traži" runs trazi, which queries through its own EntityManager and loads the table, and
 * "Odustani" hides the panel and returns focus to the table. Any other command opens a
 * "komintenti." dialog with the table and its selected row.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Component fields are set by initGUI and stay null when the Boolean constructor is used; rj is
 * set only by shouldBeShown.
 */
public class PzDialogStornoKalkArhiva extends PzDialog 
{

	private static final long		serialVersionUID	= -7745443644331406254L;
	
	private JLabel					jLabel3;
	private PzTextField				naziv;
	private PzTextField				brKalk;
	private PzNumericOnlyTextField	oznDokument;
	private JLabel					jLabel2;
	private JLabel					jLabel1;
	private PzPanel					pnlPretraga;
	private JPanel					jPanel2;
	private JPanel					jPanel1; 	
	private PzToolBarIcon			icnTraziKomitenta;
	private PzToolBarIcon			icnTraziDokument;
	private PzToolBarIcon			icnTraziKalkulaciju;
	private PzTable					table;
	private JScrollPane				scpKalkulacije;
	private JToolBar				toolbar;
	private PzComponentGroup		fieldGroup;
	private Radnajedinica			rj;
	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) 
	{
		// Opens on the event dispatch thread with a bare JFrame owner; shouldBeShown is not
		// called, so rj stays null and trazi binds null as :rj.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStornoKalkArhiva inst = new PzDialogStornoKalkArhiva(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogStornoKalkArhiva(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogStornoKalkArhiva(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	private void initGUI() {
		try {
			this.setTitle("Storno kalkulacije iz arhive");
			{
				// This size is replaced by setSize(900, 700) at the end of initGUI.
				this.setSize(933, 603);
				{
					toolbar = new JToolBar();
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					getContentPane().add(toolbar, BorderLayout.NORTH);
					{
						icnTraziKomitenta = new PzToolBarIcon();
						toolbar.add(icnTraziKomitenta);
						icnTraziKomitenta.setText("Traži komitenta| (F7)");
						icnTraziKomitenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_123.png")));
						// Icon commands are lowercase strings, and actionPerformed compares them
						// ignoring case.
						icnTraziKomitenta.setActionCommand("trazikomitenta");
						icnTraziKomitenta.addActionListener(this);
						icnTraziKomitenta.setShortcut("f7");
					}
					{
						icnTraziDokument = new PzToolBarIcon();
						toolbar.add(icnTraziDokument);
						icnTraziDokument.setText("Traži dokument| (F8)");
						icnTraziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_text.png")));
						icnTraziDokument.setActionCommand("trazidokument");
						icnTraziDokument.addActionListener(this);
						icnTraziDokument.setShortcut("f8");
						
					}
					{
						icnTraziKalkulaciju = new PzToolBarIcon();
						toolbar.add(icnTraziKalkulaciju);
						icnTraziKalkulaciju.setText("Traži kalkulaciju|(F6)");
						icnTraziKalkulaciju.addActionListener(this);
						icnTraziKalkulaciju.setShortcut("F6");
						icnTraziKalkulaciju.setActionCommand("trazikalkulaciju");
						icnTraziKalkulaciju.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_pib.png")));
					}
				}
				{
					jPanel2 = new JPanel();
					BorderLayout jPanel2Layout = new BorderLayout();
					jPanel2.setLayout(jPanel2Layout);
					getContentPane().add(jPanel2, BorderLayout.CENTER);
					jPanel2.setPreferredSize(new java.awt.Dimension(925, 475));
					{
						jPanel1 = new JPanel();
						jPanel2.add(jPanel1, BorderLayout.CENTER);
						GridBagLayout jPanel1Layout = new GridBagLayout();
						jPanel1.setPreferredSize(new java.awt.Dimension(925, 475));
						jPanel1Layout.rowWeights = new double[] {0.1};
						jPanel1Layout.rowHeights = new int[] {7};
						jPanel1Layout.columnWeights = new double[] {0.1};
						jPanel1Layout.columnWidths = new int[] {7};
						jPanel1.setLayout(jPanel1Layout);
						{
							scpKalkulacije = new JScrollPane();
							// The layout's single row and column carry weight, so the scroll pane
							// fills the centre, with fill BOTH and 10-pixel margins.
							jPanel1.add(scpKalkulacije, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
							scpKalkulacije.setBackground(new java.awt.Color(211,242,210));
							{
								table = new PzTable();
								table.setHorizontalScrollEnabled(true);
								scpKalkulacije.setViewportView(table);
							}
						}

					}
					{
						pnlPretraga = new PzPanel();
						GridBagLayout panelPretragaLayout = new GridBagLayout();
						jPanel2.add(pnlPretraga, BorderLayout.NORTH);
						pnlPretraga.setPreferredSize(new java.awt.Dimension(925, 139));
						pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						panelPretragaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
						panelPretragaLayout.rowHeights = new int[] {26, 26, 26, 20};
						panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
						panelPretragaLayout.columnWidths = new int[] {149, 100, 217, 103, 202, 20};
						pnlPretraga.setLayout(panelPretragaLayout);
						// Focus moving into this panel does not first run the input verifier of
						// the current focus owner, and Enter moves focus on to the next field.
						pnlPretraga.setVerifyInputWhenFocusTarget(false);
						pnlPretraga.setTransferFocusOnEnter(true);
						// Hidden until a toolbar command shows it with showAnimated; "Odustani"
						// hides it again.
						pnlPretraga.setVisible(false);
						{
							jLabel1 = new JLabel();
							pnlPretraga.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							jLabel1.setText("Komitent:");
							jLabel1.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						}
						{
							jLabel2 = new JLabel();
							pnlPretraga.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							jLabel2.setText("Dokument:");
							jLabel2.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						}
						{
							jLabel3 = new JLabel();
							pnlPretraga.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							jLabel3.setText("Kalkulacija:");
							jLabel3.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						}
						{
							// The three search fields share one group, and each toolbar command
							// passes one of them to enable. Rows and labels pair up as: oznDokument row
							// 0 "Dokument:", naziv row 1 "Komitent:", brKalk row 2 "Kalkulacija:".
							fieldGroup = new PzComponentGroup();
							oznDokument = new PzNumericOnlyTextField();
							fieldGroup.add(oznDokument);
							pnlPretraga.add(oznDokument, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							oznDokument.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						}
						{
							naziv = new PzTextField();
							pnlPretraga.add(naziv, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							naziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
							fieldGroup.add(naziv);
						}
						{
							brKalk = new PzTextField();
							pnlPretraga.add(brKalk, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							brKalk.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
							fieldGroup.add(brKalk);
						}
						{
							JPanel pnlButtons = new JPanel();
							pnlPretraga.add(pnlButtons, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							// With a null layout, the two buttons are placed only by their
							// setBounds rectangles and do not move when the panel resizes.
							pnlButtons.setLayout(null);
							{
								PzButton btnTrazi = new PzButton();
								pnlButtons.add(btnTrazi);
								btnTrazi.setText("Traži");
								btnTrazi.setBounds(144, 6, 113, 29);
								btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
								btnTrazi.addActionListener(this);
								btnTrazi.setActionCommand("trazi");
							}
							{
								PzButton btnOdustani = new PzButton();
								pnlButtons.add(btnOdustani);
								btnOdustani.setText("Odustani");
								btnOdustani.setBounds(277, 6, 113, 29);
								btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/forbidden.png")));
								btnOdustani.addActionListener(this);
								btnOdustani.setActionCommand("odustani");
								btnOdustani.setShortcut("escape");
							}
						}
						
					}
				}
			}
			
			setSize(900, 700);
			
			// Focus starts on the table, which stays empty until trazi runs.
			table.requestFocusInWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The source is cast to PzButton to read its command. The three search commands and "odustani"
	 * are compared ignoring case, while "trazi" must match exactly.
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object data1 = null;
		Object data2 = null;
		boolean izmena = false;

		PzButton button = (PzButton) event.getSource();
		String actionCommand = button.getActionCommand();
		
		if (actionCommand.equalsIgnoreCase("trazikomitenta"))
		{
			// Enables naziv through the group and slides the panel in from the top with focus on
			// that field; the two branches below do the same with oznDokument and brKalk.
			fieldGroup.enable(naziv);
			pnlPretraga.showAnimated("top-down",naziv);

		}
		else if (actionCommand.equalsIgnoreCase("trazidokument"))
		{
			fieldGroup.enable(oznDokument);
			pnlPretraga.showAnimated("top-down",oznDokument);

		}
		else if (actionCommand.equalsIgnoreCase("trazikalkulaciju"))
		{
			fieldGroup.enable(brKalk);
			pnlPretraga.showAnimated("top-down",brKalk);

		}
		else if (actionCommand.equalsIgnoreCase("odustani"))
		{
			// Hides the panel and hands focus to the table; field text is not cleared here, so it
			// still applies to the next search while its field stays enabled.
			pnlPretraga.hideAnimated(table);

		}
		else if (actionCommand.equals("trazi"))
		{
			trazi();
		}
		else
		{
			// Any other command goes to a dialog named "komintenti." plus the command, with izmena
			// false, the table, and its selected entity.
			data1 = table;
			data2 = table.getSelectedEntity();
			showDialog("komintenti."+actionCommand,izmena,data1,data2);
		}
		
	}
	
	/**
	 * Arhivirane storno kalkulacije jedinice rj, suzene po polju koje je panel pretrage ukljucio
	 * (oznaka dokumenta, naziv komitenta ili broj kalkulacije) kada je popunjeno.
	 */
	private void trazi() {
		// The base query keeps only archived storno kalkulacije of type KALKULACIJA in unit rj. At
		// most one filter is appended, taken from the first of oznDokument, naziv and brKalk that
		// is enabled and not blank. With no such field, every such row of the unit is listed.
		EntityManager em = PzEntityManager.getEm();
		try {
			String upit = "SELECT k FROM Kalkulacija k WHERE k.tip=:tip AND k.arhiviran=1 AND k.storno=1 AND k.radnajedinica=:rj";
			Object vrednost = null;
			if (oznDokument.isEnabled() && oznDokument.getText().trim().length() > 0) {
				upit += " AND k.oznDokumenta=:v";
				vrednost = oznDokument.getText().trim();
			} else if (naziv.isEnabled() && naziv.getText().trim().length() > 0) {
				// Case-insensitive contains match on the komitent name: input " mle " becomes
				// "%MLE%".
				upit += " AND UPPER(k.komitent.naziv) LIKE :v";
				vrednost = "%" + naziv.getText().trim().toUpperCase() + "%";
			} else if (brKalk.isEnabled() && brKalk.getText().trim().length() > 0) {
				upit += " AND k.rBroj=:v";
				// Non-numeric input makes Integer.valueOf throw, and the catch below passes that
				// NumberFormatException to PzMysqlExceptionHandler without running the query.
				vrednost = Integer.valueOf(brKalk.getText().trim());
			}
			Query q = em.createQuery(upit + " ORDER BY k.rBroj");
			q.setParameter("tip", TipDokumentConfig.get().KALKULACIJA);
			q.setParameter("rj", rj);
			// :v is bound only when a filter was appended, because otherwise the query has no such
			// parameter.
			if (vrednost != null) {
				q.setParameter("v", vrednost);
			}
			// Rows arrive ordered by rBroj, so selecting row 0 puts the lowest number first; an
			// empty result leaves nothing selected.
			table.setData(new Vector<Object>(q.getResultList()), Kalkulacija.class);
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, 0);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			// Closed after success and after any handled exception alike.
			em.close();
		}
	}

	/**
	 * Returns an instance built by the Boolean constructor, which skips initGUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogStornoKalkArhiva(Boolean.FALSE);
	}

	/**
	 * Stores the unit from PzDialogRJ in rj for trazi and returns false when getRJ returns null.
	 */
	public boolean shouldBeShown() {
		boolean result = false;
		this.rj = PzDialogRJ.getRJ(this);
		
		
		if (rj != null)
		{
			
			result = true;
		}
		return result;
	}
	
	/**
	 * Creates nothing: initGUI is skipped and every component field stays null.
	 */
	public PzDialogStornoKalkArhiva(Boolean initGUI) {
	}

	/**
	 * Public hook that moves keyboard focus back to the result table.
	 */
	public void focusTable()
	{
		table.requestFocusInWindow();
	}

}
