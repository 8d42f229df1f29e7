/*
 * Shows a dialog for picking archived documents. A hidden search panel takes a numeric document
 * mark, and the Traži action queries Kalkulacija records of the ZAPISNIK_OTPREMNICE type that are
 * archived and not cancelled, then fills the table and writes the count in the bottom bar. All
 * buttons and the toolbar icon go through one actionPerformed, which dispatches on the action
 * command: traziPoOznaci slides the search panel in, trazi runs the query, odustani slides it out
 * and brisanje removes the selected row. Any other command goes to showDialog under a
 * kontniPlan-prefixed key. initGUI must run before any action, because every handler uses the
 * components it creates.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import java.util.List;

import javax.persistence.EntityManager;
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
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

public class PzDialogNaknadnaFakturaIzArhive extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzButton btnOdustani;
	private PzButton btnTrazi;
	private JPanel pnlButtons;
	private JLabel jLabel2;
	private PzPanel pnlPretraga;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JLabel jLabelNaziv;
	/**
	 * Shows the row count of the last search and holds the placeholder text br until trazi first
	 * runs.
	 */
	private JLabel br;
	private PzToolBarIcon icnNadjiDokPoOznaci;
	private JPanel pnlBilans;
	/**
	 * Result table. Its data is replaced on every search, and it is passed to hideAnimated when
	 * the search panel closes.
	 */
	private PzTable table;
	private JScrollPane scp;
	private JToolBar toolbar;
	/**
	 * Numeric-only input whose getVal() value is bound to the :ozn parameter of the query in
	 * trazi.
	 */
	private PzNumericOnlyTextField dokument;
	private PzComponentGroup fieldGroup;
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread, owned by a new empty frame.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogNaknadnaFakturaIzArhive inst = new PzDialogNaknadnaFakturaIzArhive(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * The two public constructors differ only in the owner passed to PzDialog, and each builds the
	 * full interface.
	 */
	public PzDialogNaknadnaFakturaIzArhive(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogNaknadnaFakturaIzArhive(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Lays out the content pane with the toolbar at NORTH, jPanel2 at CENTER (search panel on top,
	 * table below it) and the count bar at SOUTH.
	 */
	private void initGUI() {
		try {
			setTitle("Izbor naknadnih faktura iz arhive");
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				getContentPane().add(jPanel2, BorderLayout.CENTER);
				jPanel2.setPreferredSize(new java.awt.Dimension(725, 305));
				{
					jPanel1 = new JPanel();
					jPanel2.add(jPanel1, BorderLayout.CENTER);
					GridBagLayout jPanel1Layout = new GridBagLayout();
					jPanel1.setPreferredSize(new java.awt.Dimension(900, 600));
					// Four equal-weight 7-pixel tracks. The scroll pane spans all 4x4 cells with
					// BOTH fill, so it takes the whole panel.
					jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
					jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
					jPanel1.setLayout(jPanel1Layout);
					{
						scp = new JScrollPane();
						jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
						scp.setBackground(new java.awt.Color(211,242,210));
						{
							table = new PzTable();
							scp.setViewportView(table);
						}
					}
				}
			}
			{
				pnlPretraga = new PzPanel();
				jPanel2.add(pnlPretraga, BorderLayout.NORTH);
				GridBagLayout panelPretragaLayout = new GridBagLayout();
				panelPretragaLayout.columnWidths = new int[] {161, 152, 96, 152, 197, 20};
				panelPretragaLayout.rowHeights = new int[] {36, 37};
				panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				panelPretragaLayout.rowWeights = new double[] {0.0, 0.0};
				pnlPretraga.setPreferredSize(new java.awt.Dimension(886, 130));
				pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
				pnlPretraga.setLayout(panelPretragaLayout);
				// Stays hidden until the traziPoOznaci command. showAnimated reveals it, and
				// hideAnimated on odustani puts it away again.
				pnlPretraga.setVisible(false);
				{
					jLabel2 = new JLabel();
					pnlPretraga.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
					jLabel2.setText("Dokument:");
					jLabel2.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
				}
				{
					pnlButtons = new JPanel();
					pnlPretraga.add(pnlButtons, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// With a null layout the two buttons keep the absolute bounds set below, 115
					// and 322 pixels from the left, whatever the panel width.
					pnlButtons.setLayout(null);
					{
						btnTrazi = new PzButton();
						pnlButtons.add(btnTrazi);
						btnTrazi.setText("Traži");
						btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
						btnTrazi.setActionCommand("trazi");
						btnTrazi.setBounds(115, 8, 113, 29);
						// The dialog itself listens, so the button's action command picks the
						// branch in actionPerformed.
						btnTrazi.addActionListener(this);
					}
					{
						btnOdustani = new PzButton();
						pnlButtons.add(btnOdustani);
						btnOdustani.setText("Odustani");
						btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/forbidden.png")));
						btnOdustani.setActionCommand("odustani");
						btnOdustani.setBounds(322, 8, 113, 29);
						btnOdustani.addActionListener(this);
					}
				}
	
				fieldGroup = new PzComponentGroup();
					dokument = new PzNumericOnlyTextField();
						fieldGroup.add(dokument);
						pnlPretraga.add(dokument, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
						// GridBagLayout resets this size: with fill NONE it gives the field its
						// 120x23 preferred size.
						dokument.setSize(80, 23);
						dokument.setPreferredSize(new Dimension(120, 23));

			}
			// This size is overridden by setSize(900, 600) at the end of initGUI.
			this.setSize(733, 603);
			{
				toolbar = new JToolBar();
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				getContentPane().add(toolbar, BorderLayout.NORTH);
				{
					icnNadjiDokPoOznaci = new PzToolBarIcon();
					toolbar.add(icnNadjiDokPoOznaci);
					icnNadjiDokPoOznaci.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_edit.png")));
					icnNadjiDokPoOznaci.addActionListener(this);
					icnNadjiDokPoOznaci.setActionCommand("traziPoOznaci");
					icnNadjiDokPoOznaci.setText("Nađi dokument| po oznaci(F8)");
					// F8 is registered as the shortcut for the same traziPoOznaci command.
					icnNadjiDokPoOznaci.setShortcut("F8");
				}
			}
			{
				pnlBilans = new JPanel();
				getContentPane().add(pnlBilans, BorderLayout.SOUTH);
				GridBagLayout pnlBilansLayout = new GridBagLayout();
				pnlBilans.setPreferredSize(new java.awt.Dimension(882, 25));
				pnlBilansLayout.rowWeights = new double[] {0.0};
				pnlBilansLayout.rowHeights = new int[] {22};
				pnlBilansLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlBilansLayout.columnWidths = new int[] {174, 99, 144, 20};
				pnlBilans.setLayout(pnlBilansLayout);
				pnlBilans.setSize(884, 250);
				{
					br = new JLabel();
					// A gridy of -1 is GridBagConstraints.RELATIVE. Column 1 puts the count to the
					// right of the Ukupno dokumenata label in column 0.
					pnlBilans.add(br, new GridBagConstraints(1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					br.setText("br");
					br.setFont(new java.awt.Font("Tahoma",Font.PLAIN,12));
				}
				{
					jLabelNaziv = new JLabel();
					pnlBilans.add(jLabelNaziv, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabelNaziv.setText("Ukupno dokumenata :");
					jLabelNaziv.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
				}
			}
		this.setSize(900, 600);
		// Passing null centres the dialog on the screen.
		this.setLocationRelativeTo(null);
		} catch (Exception e) {
			// A failure while building is only printed, and the dialog keeps whatever components
			// were created before it.
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// data2 stays null on every path, and data1 is set to the table only just before
		// showDialog.
		Object data1 = null;
		Object data2 = null;
		String actionCommand = null;
		boolean izmena = false;
		PzButton button = (PzButton)ae.getSource();
		actionCommand = button.getActionCommand();
		
               // brisanje is checked first and returns after the table removes its selected row.
               if (actionCommand.equals("brisanje")) {
                       table.removeSelectedEntity(true,true);
                   return;
               }

               // Any command starting with "trazi" stops here: "traziPoOznaci" opens the search
               // panel and "trazi" lists the records; none of these reach showDialog.
               if (actionCommand.startsWith("trazi")) {
                   if (actionCommand.equals("traziPoOznaci")){
                       fieldGroup.enable(dokument);
                   pnlPretraga.showAnimated("top-down", dokument);
                   } else {
                       trazi();
                   }
                   return;
               }

               // odustani only hides the search panel, so the table keeps its last results.
               if (actionCommand.equals("odustani")) {
                   pnlPretraga.hideAnimated(table);
                   return;
               }
                 // The match ignores case, so Izmena or izmena becomes Dodavanje with izmena set
                 // to true. The call below then is showDialog("kontniPlan.Dodavanje", true, table,
                 // null).
                 if (actionCommand.equalsIgnoreCase("Izmena")){
   				actionCommand = "Dodavanje";
   				izmena=true;
   			}
                  data1 = table;
                 // Every command not handled above ends here. For example, a command Pregled would
                 // open kontniPlan.Pregled with izmena false.
                 showDialog("kontniPlan."+actionCommand, izmena,data1, data2);	
	}

	/**
	 * Lists the archived records (zapisnici otpremnica with storno 0) with the mark from the search
	 * field, and shows their count.
	 */
	private void trazi() {
		// Each search gets a new manager, which is closed in finally even if the query throws.
		EntityManager em = PzEntityManager.getEm();
		try {
			List<?> lista = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.tip = :tip AND z.arhiviran = 1 AND z.storno = 0 AND z.oznDokumenta = :ozn")
					.setParameter("tip", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).setParameter("ozn", dokument.getVal()).getResultList();
			// The list is handed to the table before the manager is closed. For an empty result
			// the label reads 0.
			table.setData(lista, Kalkulacija.class);
			br.setText(String.valueOf(lista.size()));
		} finally {
			em.close();
		}
	}

	/**
	 * Returns an instance made through the Boolean constructor, which skips initGUI, so none of
	 * its components exist.
	 */
	public static Object getGUIBuilderInstance(){		
		return new PzDialogNaknadnaFakturaIzArhive(Boolean.FALSE);
	}

	/**
	 * Creates the dialog without calling initGUI, so every component field stays null.
	 */
	public PzDialogNaknadnaFakturaIzArhive(Boolean initGUI) {
	}

}
