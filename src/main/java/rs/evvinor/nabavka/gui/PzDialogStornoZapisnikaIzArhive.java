/*
 * Shows a dialog that looks up archived, cancelled Kalkulacija records by document mark and lists
 * them in a table, with a count row beneath it. The table fills the centre, the search panel
 * starts hidden above it, a toolbar sits on top and the count row at the bottom. The toolbar
 * button reveals the search panel. Traži queries the database, fills the table and writes the row
 * count into the br label, and Odustani hides the panel again. Commands not handled here go to
 * showDialog with a "kontniPlan." prefix and the table as selected data.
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

public class PzDialogStornoZapisnikaIzArhive extends PzDialog {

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
	 * Holds the row count of the last search; until a search runs it shows the literal text "br".
	 */
	private JLabel br;
	private PzToolBarIcon icnNadjiDokPoOznaci;
	private JPanel pnlBilans;
	private PzTable table;
	private JScrollPane scp;
	private JToolBar toolbar;
	/**
	 * Its value is bound as the :ozn parameter of the search query.
	 */
	private PzNumericOnlyTextField dokument;
	/**
	 * Holds only the dokument field, which is enabled before the search panel is shown.
	 */
	private PzComponentGroup fieldGroup;

	/**
	 * Runs the dialog on its own, on the event dispatch thread, owned by a new JFrame that is
	 * never made visible.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStornoZapisnikaIzArhive inst =
					new PzDialogStornoZapisnikaIzArhive(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Both building constructors differ only in the owner passed to the superclass; each builds
	 * the full GUI.
	 */
	public PzDialogStornoZapisnikaIzArhive(JFrame frame) {
		super(frame);
		initGUI();
	}
	
    public PzDialogStornoZapisnikaIzArhive(PzDialog dialog){
    	super(dialog);
        initGUI();
    }

	private void initGUI() {
		try {
			setTitle("Izbor storniranih naknadnih faktura iz arhive");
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
					// With four equal weights and the scroll pane spanning all four rows and
					// columns with fill BOTH, the table area takes all of jPanel1 except the 10 px
					// insets on each side.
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
				{
					pnlPretraga = new PzPanel();
					jPanel2.add(pnlPretraga, BorderLayout.NORTH);
					{
						GridBagLayout panelPretragaLayout = new GridBagLayout();
						panelPretragaLayout.columnWidths = new int[] {161, 152, 96, 152, 197, 20};
						panelPretragaLayout.rowHeights = new int[] {36, 37};
						// Only the last, 20 px column has weight, so extra width collects there
						// and the other columns keep their fixed widths.
						panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
						panelPretragaLayout.rowWeights = new double[] {0.0, 0.0};
						pnlPretraga.setPreferredSize(new java.awt.Dimension(886, 130));
						pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						pnlPretraga.setLayout(panelPretragaLayout);
						// Hidden at start; it is shown only by the traziPoOznaci command and
						// hidden again by odustani.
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
							// With a null layout the buttons are placed only by their setBounds
							// calls: x 115 and x 322, each 113 by 29.
							pnlButtons.setLayout(null);
							{
								btnTrazi = new PzButton();
								pnlButtons.add(btnTrazi);
								btnTrazi.setText("Traži");
								btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
								btnTrazi.setActionCommand("trazi");
								btnTrazi.setBounds(115, 8, 113, 29);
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
						{
							fieldGroup = new PzComponentGroup();
						}
						{
							dokument = new PzNumericOnlyTextField();
							fieldGroup.add(dokument);
							pnlPretraga.add(dokument, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
							// GridBagLayout with fill NONE lays the field out at its preferred 120
							// x 23, so this 80 px size does not last.
							dokument.setSize(80, 23);
							dokument.setPreferredSize(new java.awt.Dimension(120, 23));
						}
					}
				}
			}
			// This size is replaced by the 900 x 600 set at the end of the method.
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
					// A gridy of -1 is GridBagConstraints.RELATIVE; the count sits in column 1,
					// just right of the caption in column 0.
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
			// Final window size. Centring with setLocationRelativeTo(null) has to follow it,
			// because centring uses the current size.
			this.setSize(900, 600);
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commands are tested in order: "brisanje", then anything starting with "trazi", then
	 * "odustani"; every other command is forwarded to showDialog.
	 */
	public void actionPerformed(ActionEvent event){
		Object selectedData=null;
		Object extraData=null;
		boolean izmena=false;

		PzButton button = (PzButton) event.getSource();
		String actionCommand = button.getActionCommand();


		if(actionCommand.equals("brisanje")){
			table.removeSelectedEntity(true,true);
			return;
		}

		// Both "trazi" and "traziPoOznaci" start with "trazi", so both return here;
		// "traziPoOznaci" opens the search panel and "trazi" lists the records.
		if(actionCommand.startsWith("trazi")){
			if(actionCommand.equals("traziPoOznaci")){
				fieldGroup.enable(dokument);
				pnlPretraga.showAnimated("top-down",dokument);
			} else {
				trazi();
			}
			return;
		}

		if(actionCommand.equals("odustani")){
			// Hides the search panel with animation and passes the table; nothing here clears the
			// rows from the last search.
			pnlPretraga.hideAnimated(table);
			return;
		}

		// For example, "izmena" or "IZMENA" becomes "Dodavanje" with izmena true, so showDialog
		// receives "kontniPlan.Dodavanje" plus the edit flag.
		if(actionCommand.equalsIgnoreCase("Izmena")){
			actionCommand="Dodavanje";
			izmena=true;
		}

		// Every forwarded command passes the table as selected data and null as extra data.
		selectedData=table;
		showDialog("kontniPlan."+actionCommand,izmena,selectedData,extraData);
	}

	/**
	 * Lists the archived stornos (zapisnici otpremnica with storno 1) with the mark from the search
	 * field, and shows their count.
	 */
	private void trazi() {
		// Each search opens its own EntityManager and closes it in finally, even if the query
		// throws, so the listed entities are detached once the table holds them.
		EntityManager em = PzEntityManager.getEm();
		try {
			List<?> lista = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.tip = :tip AND z.arhiviran = 1 AND z.storno = 1 AND z.oznDokumenta = :ozn")
					.setParameter("tip", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).setParameter("ozn", dokument.getVal()).getResultList();
			table.setData(lista, Kalkulacija.class);
			// The count is the size of the result list, for example "0" when nothing matches.
			br.setText(String.valueOf(lista.size()));
		} finally {
			em.close();
		}
	}

	/**
	 * The instance comes from the Boolean constructor, so its component fields stay null and no
	 * listeners are attached.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogStornoZapisnikaIzArhive(Boolean.FALSE);
	}

	// Used by the GUI builder; does not build the GUI.
	public PzDialogStornoZapisnikaIzArhive(Boolean initGUI) {
	}

}
