/*
 * Shows archived defective-delivery records for one work unit in a searchable table and lets the
 * user open, query or print them. shouldBeShown asks for the work unit first and stores it in rj,
 * which the search query binds. The "trazi" action runs a JPQL query through an EclipseLink
 * scrollable cursor and swaps in a new table that reads from it. That cursor stays open in a field
 * until the next search or until the window closes. The "slika" and "nzk" actions reload the
 * selected record by its hidden id column, while "stampa" prints the rows currently in the table.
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
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.config.QueryHints;
import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzAbstractTable;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogZapisnikNeispravnaIsporukaIzArhive extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private PzPanel jPanel2;
	private JPanel jPanel1;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JSeparator jSeparator1;
	private PzToolBarIcon icnStorniraj;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnStampa;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzAbstractTable table;
	private JScrollPane scpZapisnici;
	private JToolBar toolbar;
	private Radnajedinica rj;
	/**
	 * Open result cursor behind the current table, shared by the search action and window closing;
	 * null until the first search.
	 */
	private ScrollableCursor cursor = null;
	/**
	 * Model index of the hidden "iddok" column, set on each search; stays -1 until then, so
	 * getSelectedEntity needs a prior search.
	 */
	private int idDokColumnIndex = -1;
	private final String tableID = "";

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	private PzToolBarIcon icnUpit;

	public PzDialogZapisnikNeispravnaIsporukaIzArhive(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Calls the parent's closing logic first, then closes the cursor so its database result set is
	 * released with the dialog.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {

		super.thisWindowClosing(evt);

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Builds the grid: toolbar in row 0, search panel in row 1, table panel in rows 2 and 3. Only
	 * the last row has a weight, so only the table area grows when the dialog is resized. Any
	 * exception goes to the shared handler, so the dialog is still constructed, perhaps only
	 * partly filled.
	 */
	private void initGUI() {
		try {

			jPanel2 = new PzPanel();
			GridBagLayout jPanel2Layout = new GridBagLayout();
			jPanel2Layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
			jPanel2Layout.rowHeights = new int[] { 109, 72, 7, 7 };
			jPanel2Layout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			jPanel2Layout.columnWidths = new int[] { 7, 7, 7, 7 };
			jPanel2.setLayout(jPanel2Layout);
			getContentPane().add(jPanel2, BorderLayout.CENTER);
			{
				toolbar = new JToolBar();
				jPanel2.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbar.setPreferredSize(new java.awt.Dimension(830, 103));
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setOpaque(false);
				{
					icnArhiva = new PzToolBarIcon();
					toolbar.add(icnArhiva);
					icnArhiva.setText("Slika iz|arhive|(F2)");
					icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/presentation_chart.png")));
					icnArhiva.setActionCommand("slika");
					icnArhiva.addActionListener(this);
					// F2 triggers the same "slika" command as clicking the icon.
					icnArhiva.setShortcut("F2");
				}
				{
					icnStampa = new PzToolBarIcon();
					toolbar.add(icnStampa);
					icnStampa.setText("Priprema|za štampu|(Alt+S)");
					icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
					icnStampa.setActionCommand("stampa");
					icnStampa.addActionListener(this);
					icnStampa.setShortcut("alt+s");
				}
				{
					icnUpit = new PzToolBarIcon();
					toolbar.add(icnUpit);
					icnUpit.setText("Upit u NZK|(F5)");
					icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
					icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/nzk.png")));
					icnUpit.setShortcut("f5");
					icnUpit.setActionCommand("nzk");
					icnUpit.addActionListener(this);
				}
			}
			{
				jPanel1 = new JPanel();
				jPanel2.add(jPanel1, new GridBagConstraints(0, 2, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout jPanel1Layout = new GridBagLayout();
				jPanel1Layout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				jPanel1Layout.rowHeights = new int[] { 7, 7, 7, 7 };
				jPanel1Layout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				jPanel1Layout.columnWidths = new int[] { 7, 7, 7, 7 };
				jPanel1.setLayout(jPanel1Layout);
				jPanel1.setOpaque(false);
				{
					scpZapisnici = new JScrollPane();
					jPanel1.add(scpZapisnici, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 10, 10), 0, 0));
					scpZapisnici.setBackground(new java.awt.Color(211, 242, 210));
					{
						// Only an empty placeholder; each search replaces the table field and the
						// viewport with a new table, so code must read the field again after a
						// search.
						table = new PzScrollableTable();
						scpZapisnici.setViewportView(table);
					}
				}
			}

			{
				pnlPretraga = new PzPanel();
				jPanel2.add(pnlPretraga, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
				GridBagLayout panelPretragaLayout = new GridBagLayout();
				pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
				panelPretragaLayout.rowWeights = new double[] { 0.0 };
				panelPretragaLayout.rowHeights = new int[] { 27 };
				panelPretragaLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1 };
				panelPretragaLayout.columnWidths = new int[] { 1, 87, 110, 81, 110, 83, 111, 101, 20, 7 };
				pnlPretraga.setLayout(panelPretragaLayout);
				pnlPretraga.setVerifyInputWhenFocusTarget(false);
				pnlPretraga.setTransferFocusOnEnter(true);
				pnlPretraga.setOpaque(false);
				{
					PzButton btnTrazi = new PzButton();
					// The command "trazi" is matched in actionPerformed with startsWith, not
					// equals like the other commands.
					pnlPretraga.add(btnTrazi, new GridBagConstraints(7, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					btnTrazi.setText("Traži");
					btnTrazi.setBounds(90, 3, 126, 33);
					btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
					btnTrazi.addActionListener(this);
					btnTrazi.setActionCommand("trazi");
				}

				{
					jLabel4 = new JLabel();
					pnlPretraga.add(jLabel4, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					jLabel4.setText("Početni datum:");
				}
				{
					datumOD = new PzDateField();
					pnlPretraga.add(datumOD, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					datumOD.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					// The start date starts at the first day of the current year, while the end
					// date below is set through setDefaultDate to today.
					datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
				}
				{
					jLabel5 = new JLabel();
					pnlPretraga.add(jLabel5, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					jLabel5.setText("Krajnji datum:");
				}
				{
					datumDO = new PzDateField();
					pnlPretraga.add(datumDO, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					datumDO.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					datumDO.setDefaultDate(PzDateUtility.getCurrentDate());
				}

				{
					jLabel2 = new JLabel();
					pnlPretraga.add(jLabel2, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					jLabel2.setText("Dokument:");
				}
				{
					oznDokument = new PzTextField();
					pnlPretraga.add(oznDokument, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					oznDokument.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					// Limits the document mark to 15 characters; an empty value turns off the mark
					// filter in the search.
					oznDokument.setMaxLength(15);
				}

			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			pack();
			// Runs after pack(), so this fixed size replaces the packed size; it is also the
			// minimum size.
			this.setSize(935, 568);
			this.setMinimumSize(new java.awt.Dimension(935, 568));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {

		AbstractButton button = (AbstractButton) arg0.getSource();
		String actionCommand = button.getActionCommand();

		EntityManager em = PzEntityManager.getEm();

		try {

			if (actionCommand.startsWith("trazi")) {

				// Closes the previous cursor before it is replaced, so each search leaves at most
				// one result set open.
				if (cursor != null)
					cursor.close();

				Query q = null;
				String upit = "";
				upit = "SELECT z.oznDokumenta, z.komitent.sfrKomitent, z.komitent.naziv, z.datum, z.userKraj.pzusername, z.idDok FROM NeispravnaIsporuka z WHERE  z.arhiviran =1 and z.radnajedinica=:rj and z.datum>=:datumOD and z.datum<=:datumDO";
				System.out.println("Oznaka dokumenata  je: " + oznDokument.getVal());
				// The mark clause and its parameter are added under the same test, because JPA
				// rejects a named parameter the query does not contain. For example, an empty
				// field gives no clause and no "broj" binding.
				if (!oznDokument.getVal().equals("")) {
					upit += " and z.oznDokumenta=:broj";
				}
				upit += " ORDER BY z.datum";
				q = em.createQuery(upit);
				if (!oznDokument.getVal().equals(""))
					q.setParameter("broj", oznDokument.getVal());
				q.setParameter("datumOD", datumOD.getVal());
				q.setParameter("datumDO", datumDO.getVal());
				q.setParameter("rj", rj);
				// With this hint, getSingleResult returns a ScrollableCursor over the rows instead
				// of one result, and the table reads the rows through it.
				q.setHint(QueryHints.SCROLLABLE_CURSOR, "True");
				cursor = (ScrollableCursor) q.getSingleResult();

				// The status bar shows the row count from cursor.size().
				brDok.setText(Integer.toString(cursor.size()));
				table = new PzScrollableTable(cursor, getColumnNames());

				// the document id column is only needed to load the selected entity
				idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");
				// A return of -1 means the column is not in the view. Hiding the column instead of
				// removing it keeps the id in the model, where getSelectedEntity reads it.
				if (table.convertColumnIndexToView(idDokColumnIndex) != -1) {
					table.getColumnExt(idDokColumnIndex).setVisible(false);
				}
				scpZapisnici.setViewportView(table);
				// Selects the first row only when there are results, so "slika" and "nzk" work
				// right away without a click.
				if (cursor.size() > 0) {
					table.setRowSelectionInterval(0, 0);
					table.requestFocusInWindow();
				}

			} else if (actionCommand.equals("slika")) {

				// With no selected row, the action does nothing and shows no message.
				if (table.getSelectedRow() == -1) {
					return;
				}
				NeispravnaIsporuka zapisnik = getSelectedEntity();
				PzReportManager.createAndShowReport(this, zapisnik);
			} else if (actionCommand.equals("nzk")) {
				// This inner catch reports errors from the NZK service itself, so they never reach
				// the outer rollback path.
				try {
					if (table.getSelectedRow() == -1)
						return;
					// The service is found by name in the application's registry and gets the
					// selected record and this dialog as its parent.
					PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					params.put("NZK_DOKUMENT", getSelectedEntity());
					params.put("NZK_PARENT_DIALOG", this);
					gs.run(params);
				} catch (Exception ex) {
					PzMysqlExceptionHandler.handle(this, ex);
				}
			} else if (actionCommand.equals("stampa")) {
				showReport();
			}
		}

		catch (Exception x) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, x);
		} finally {

			em.close();
		}
	}

	/**
	 * Titles follow the order of the six fields in the search SELECT. The last title, "iddok", is
	 * the name used to find and hide the id column.
	 */
	private String[] getColumnNames() {
		return new String[] { "Oznaka dokumenta", "Šifra komitenta", "Naziv komitenta", "Datum", "Dokument arhivirao", "iddok" };
	}

	/**
	 * Uses the Boolean constructor, which skips initGUI, so the returned instance has no
	 * components built.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogZapisnikNeispravnaIsporukaIzArhive(false);
	}

	/**
	 * Asks the user for a work unit, limited by the given type codes, and stores it in rj. It
	 * returns false when none is chosen, so the dialog should not be shown. The title is set only
	 * after a choice.
	 */
	public boolean shouldBeShown() {
		jPanel2.setPaintGradient(true);
		boolean result = false;
		rj = PzDialogRJ.getRJ(this, new Character[] { 'V', 'E' });

		if (rj != null) {
			result = true;
			try {
				setTitle("Pregled zapisnika o neispravnoj isporuci");
			} catch (Exception x) {
				PzMysqlExceptionHandler.handle(this, x);
			}
		}
		return result;
	}

	/**
	 * Builds nothing and leaves every component field null; it is used only by
	 * getGUIBuilderInstance.
	 */
	public PzDialogZapisnikNeispravnaIsporukaIzArhive(Boolean initGUI) {
	}

	/**
	 * Maps the selected view row to the model row, so sorting the table does not change which
	 * record is loaded. For example, view row 0 after sorting may be model row 4. It then reads
	 * the Integer id from the hidden column and loads the full entity in its own EntityManager,
	 * closed in finally. It needs a selected row and a prior search.
	 */
	private NeispravnaIsporuka getSelectedEntity() {
		Integer idDok = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), idDokColumnIndex);

		EntityManager em = PzEntityManager.getEm();
		try {
			return (NeispravnaIsporuka) em.createQuery("select k from NeispravnaIsporuka k where k.idDok=" + idDok).getSingleResult();
		} finally {
			em.close();
		}
	}

	/**
	 * Prints the rows currently in the table, not a new query. The company record and the chosen
	 * work unit go in as extra data, and the parameters carry the search dates, today's date and
	 * the title. Errors are passed to the shared handler.
	 */
	public void showReport() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.add(PzFirma.getFirma());
			data.add(rj);

			PzTableDataSource ds = new PzTableDataSource(table, data);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("datumOd", datumOD.getVal());
			params.put("datumDo", datumDO.getVal());
			// Today's date is passed as java.sql.Date, the Date type imported in this file.
			params.put("datum", new Date(new java.util.Date().getTime()));
			//Report desc
			String title = null;
			String fname = null;
			
			title = "PREGLED ZAPISNIKA O NEISPRAVNOJ ISPORUCI";
			// Path of the compiled report on the classpath, which the report manager loads
			// together with the data source.
			fname = "rs/evvinor/reports/compiled/zapisnik.neispravna.isporuka.stampa.jasper";
			
			params.put("title", title);

			PzReportManager.createAndShowReport(this, ds, fname, params, title);
		} catch (Exception x) {
			PzMysqlExceptionHandler.handle(this, x);
		}
	}

}
