/*
 * Lists archived, non-storno Kalkulacija documents of one partner (komitent) and previews them as
 * reports. The constructor picks a JPQL query, and the session key holding the partner code,
 * according to the parent dialog. initGUI then runs that query once and fills the table, whose
 * columns come from setTableFilter. The F2 toolbar icon opens a report for the selected row. A
 * zapisnik-type record goes through showReportZapisnik, which builds its own Jasper data source
 * and subreports. Any other record goes to PzReportManager.createAndShowReport.
 */
package rs.evvinor.nabavka.gui.unosNaknadneFakture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.PzDialogKakoZatvaranaOtpremnica;
import rs.evvinor.nabavka.gui.PzDialogKojeOtpremniceNaNaknadnoj;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzSingleListDataSource;
import rs.evvinor.reports.engine.dokument.DokumentDS;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzDefaultDataSourceAdapter;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzFileUtility;

public class PzDialogUzmiDokument extends PzDialog {

	private JToolBar toolbar;
	private PzToolBarIcon btnSlikaDokumenta;
	private PzPanel plGlavni;
	private PzTable tblTabela;
	private JScrollPane scTabela;
	private PzPanel plTabela;
	private JPanel jPanel1;
	private String tableID = "";
	/**
	 * Partner code bound to sfrKomit; read from "komitent" or "sfrKomitent" in the session,
	 * depending on the parent.
	 */
	private String sfrKomitent;
	private Radnajedinica rj;
	/**
	 * JPQL text chosen by the constructor; initGUI binds its one named parameter, sfrKomit.
	 */
	private String query;
	/**
	 * Entity class handed to the table with the query results; each constructor branch sets it to
	 * Kalkulacija.
	 */
	private Object klasa;

	/**
	 * Standalone launch uses the frame constructor, which sets no query and does not call initGUI,
	 * so the dialog stays empty.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogUzmiDokument inst = new PzDialogUzmiDokument(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogUzmiDokument(JFrame frame) {
		super(frame);
	}

	public PzDialogUzmiDokument(PzDialog dialog) {
		super(dialog);
		// query, klasa and sfrKomitent are set only for the three parent types below; for any
		// other parent they stay null, and initGUI still runs with them.
		if (dialog instanceof Dodavanje) {
			sfrKomitent = (String)getSession().getParameter("komitent");
			// Lists otpremnice and prenosnice with an amount left open, where iznos minus
			// stornoIznos minus ukupnoFakturisano must be nonzero. For example, iznos 1000, storno
			// 200 and fakturisano 800 leave 0, so the row is dropped; fakturisano 500 leaves 300,
			// so it is listed. The subtype constants are spliced in as quoted literals.
			query = new StringBuilder("SELECT k FROM Kalkulacija k ")
				.append("WHERE k.arhiviran = 1 AND ")
				.append("(k.podTip='").append(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA).append("' ")
				.append("OR k.podTip='").append(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA).append("') ")
				.append("AND k.storno=0 ")
				.append("AND k.komitent.sfrKomitent=:sfrKomit ")
				.append("AND (k.iznos-k.stornoIznos-k.ukupnoFakturisano) <> 0").toString();
			klasa = Kalkulacija.class;
		} else if (dialog instanceof PzDialogKakoZatvaranaOtpremnica || dialog instanceof PzDialogKojeOtpremniceNaNaknadnoj) {
			// Both of these parents store the partner code under "sfrKomitent", not "komitent".
			sfrKomitent = (String)getSession().getParameter("sfrKomitent");
			if (dialog instanceof PzDialogKakoZatvaranaOtpremnica) {
				// Same as the Dodavanje query but without the open-amount test, so fully invoiced
				// documents are listed too.
				query = new StringBuilder("SELECT k FROM Kalkulacija k ")
					.append("WHERE k.arhiviran = 1 AND ")
					.append("(k.podTip='").append(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA).append("' ")
					.append("OR k.podTip='").append(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA).append("') ")
					.append("AND k.storno=0 AND k.komitent.sfrKomitent=:sfrKomit").toString();
				klasa = Kalkulacija.class;
			} else {
				// Lists zapisnik records (tip ZAPISNIK_OTPREMNICE) instead of otpremnice; these
				// are the rows that the F2 action sends to showReportZapisnik.
				query = new StringBuilder("SELECT z FROM Kalkulacija z WHERE z.arhiviran = 1 AND z.storno=0 AND z.komitent.sfrKomitent=:sfrKomit ")
				.append("AND z.tip='").append(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).append("'").toString();
				klasa = Kalkulacija.class;
			}
		}			
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("Pregled dokumenata");

			plGlavni = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			// Row 0 holds the toolbar at a fixed 84-pixel height with weight 0, so all extra
			// height goes to row 1, which holds the table.
			plGlavniLayout.rowWeights = new double[] {0, 0.1};
			plGlavniLayout.rowHeights = new int[] {84, 7};
			plGlavniLayout.columnWeights = new double[] {0.1};
			plGlavniLayout.columnWidths = new int[] {7};
			plGlavni.setLayout(plGlavniLayout);
			getContentPane().add(plGlavni, BorderLayout.CENTER);

			toolbar = new JToolBar();
			plGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			FlowLayout toolbarLayout = new FlowLayout();
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setLayout(toolbarLayout);

			btnSlikaDokumenta = new PzToolBarIcon();
			toolbar.add(btnSlikaDokumenta);
			btnSlikaDokumenta.setText("Slika|dokumenta|(F2)");
			btnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/presentation.png")));
			btnSlikaDokumenta.setActionCommand("slika");
			btnSlikaDokumenta.addActionListener(this);
			btnSlikaDokumenta.setShortcut("F2");

			jPanel1 = new JPanel();
			plGlavni.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			BorderLayout jPanel1Layout = new BorderLayout();
			jPanel1.setLayout(jPanel1Layout);

			plTabela = new PzPanel();
			BorderLayout plTabelaLayout = new BorderLayout();
			jPanel1.add(plTabela, BorderLayout.CENTER);
			plTabela.setLayout(plTabelaLayout);

			scTabela = new JScrollPane();
			plTabela.add(scTabela, BorderLayout.CENTER);
			scTabela.setBackground(new java.awt.Color(211, 242, 210));

			tblTabela = new PzTable();
			// The filter sets the table's columns before any data is set.
			setTableFilter(tblTabela);
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			// Runs the constructor's query once; the list is not reloaded while the dialog is
			// open.
			q = em.createQuery(query);
			q.setParameter("sfrKomit", sfrKomitent);
			Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
			tblTabela.setData(data, (Class)klasa);
			// The manager is closed right after the results are handed to the table.
			em.close();
			scTabela.setViewportView(tblTabela);

			tblTabela.getTableHeader().setFocusable(false);
			tblTabela.requestFocusInWindow();
			// Guarded because an empty result has no row 0 to select.
			if (tblTabela.getDataSize() > 0)
				tblTabela.setRowSelectionInterval(0, 0);
			tblTabela.packAll();
			// pack computes a layout, then setSize fixes the dialog at 900x450 whatever the packed
			// size was.
			pack();
			setSize(900, 450);
		} catch (Exception e) {
			// Any failure while building or loading goes to the MySQL exception handler with no
			// parent component.
			PzMysqlExceptionHandler.handle(null, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		// "slika" is the only command handled; other commands do nothing.
		if (actionCommand.equals("slika")) {
			if (tblTabela.getSelectedEntity() == null) return;
			// The selected record's tip decides the report: zapisnik records get the custom
			// report, all others the standard one.
			if(((Kalkulacija)tblTabela.getSelectedEntity()).getTip().equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE))
				showReportZapisnik();
			else
				showReport();
		}
	}

	/**
	 * Does nothing without a selection; errors go to the exception handler with this dialog as
	 * parent.
	 */
	public void showReport() {
		try {
			if (tblTabela.getSelectedEntity() != null) {
				Kalkulacija kalk = (Kalkulacija)tblTabela.getSelectedEntity();
				PzReportManager.createAndShowReport(this, kalk);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}


	/**
	 * Builds the zapisnik report. The header comes from the selected record, its partner and the
	 * firm, and each detail row is one linked document from getKalkulacijazapisniks2.
	 */
	public void showReportZapisnik() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			// The firm entity, later placed third in the static content.
			data.add(PzFirma.getFirma());
			
			// Tax rows of the selected record, copied into a list data source that is passed as
			// the ulPorez parameter.
			Vector<Taksakalkulacija> porezi = new Vector<Taksakalkulacija>();
			porezi.addAll(((Kalkulacija)tblTabela.getSelectedEntity()).getTaksakalkulacijas());
			PzSingleListDataSource ulPorez = new PzSingleListDataSource(porezi);
			Map<String, Object> params = new HashMap<String, Object>();

			// The report date is today's date as a java.sql.Date.
			params.put("datum", new Date(new java.util.Date().getTime()));
			String title = null;
			String fname = null;
			// For example, rBroj 15 gives "ZAPISNIK BR. 15"; the same string becomes the title
			// parameter and the title passed to the report manager at the end.
			title = new StringBuilder("ZAPISNIK BR. ")
				.append(((Kalkulacija)tblTabela.getSelectedEntity()).getrBroj()).toString();
			params.put("title", title);
			
			params.put("ulPorez",ulPorez);		
			// Each compiled subreport is loaded from the classpath through PzReportManager's class
			// loader and passed in as a parameter.
			params.put("porezTblSubreport", 
					(JasperReport)JRLoader.loadObject(
					PzFileUtility.getReportFileAsInputStream(
							"rs/evvinor/reports/compiled/subreport.porez.tbl.bigdecimal.jasper",
							new PzReportManager().getClass().getClassLoader())));
			params.put("porezSubreport", 
					(JasperReport)JRLoader.loadObject(
					PzFileUtility.getReportFileAsInputStream(
							"rs/evvinor/reports/compiled/subreport.porez.jasper",
							new PzReportManager().getClass().getClassLoader())));
			params.put("headerStandardSubreport", 
					(JasperReport)JRLoader.loadObject(
					PzFileUtility.getReportFileAsInputStream(
							"rs/evvinor/reports/compiled/header.standard.jasper",
							new PzReportManager().getClass().getClassLoader())));
			params.put("headerData", new DokumentDS(((Kalkulacija)tblTabela.getSelectedEntity())));
			params.put("reklama", "");
			
			fname = "rs/evvinor/reports/compiled/zapisnik.jasper";
			// The static content order is fixed: index 0 holds the selected record, 1 its partner
			// and 2 the firm. getStaticValue below reads by these positions, so reordering them
			// breaks its casts.
			List<Object> s = new Vector<Object>();
			s.add(tblTabela.getSelectedEntity());
			s.add(((Kalkulacija)tblTabela.getSelectedEntity()).getKomitent());
			s.add(data.get(0));

			// Detail rows are the linked Kalkulacijazapisnik entries, one report row each.
			List<PzEntity> d = new Vector<PzEntity>();
			d.addAll(((Kalkulacija)tblTabela.getSelectedEntity()).getKalkulacijazapisniks2());

			PzDataSourceExtended dse = new PzDataSourceExtended(s, d);
			dse.setAdapter(new PzDefaultDataSourceAdapter() {
				
				@Override
				public Object getStaticValue(String fieldName, List<Object> staticContent) throws JRException {
					// Field names are compared case-insensitively, and amounts are converted to
					// double before they reach the report.
					if(fieldName.equalsIgnoreCase("zapisnik.brojFakture"))
						return ((Kalkulacija)staticContent.get(0)).getOznDokumenta();
					
					if(fieldName.equalsIgnoreCase("zapisnik.iznosFakture"))
						return ((Kalkulacija)staticContent.get(0)).getIznos().doubleValue();
					
					if(fieldName.equalsIgnoreCase("zapisnik.datumFakture"))
						return ((Kalkulacija)staticContent.get(0)).getDatFakture();
					
					if(fieldName.equalsIgnoreCase("zapisnik.pdv"))
						return ((Kalkulacija)staticContent.get(0)).getPdvIznos().doubleValue();
					
					if(fieldName.equalsIgnoreCase("komitent.sfrKomitent"))
						return ((Komitent)staticContent.get(1)).getSfrKomitent();
					
					if(fieldName.equalsIgnoreCase("komitent.naziv"))
						return ((Komitent)staticContent.get(1)).getNaziv();
					
					if(fieldName.equalsIgnoreCase("komitent.grad"))
						return ((Komitent)staticContent.get(1)).getGrad();
					
					// The report field zemljaKomitent maps to the getter getZemljaKomitenta.
					if(fieldName.equalsIgnoreCase("komitent.zemljaKomitent"))
						return ((Komitent)staticContent.get(1)).getZemljaKomitenta();
					
					// Names not matched above fall through to the default adapter.
					return super.getStaticValue(fieldName, staticContent);
				}
				
				@Override
				public Object getDynamicValue(String fieldName, Object obj) throws JRException {
					
					// Detail fields are read from the otpremnica each link points to, not from the
					// link itself.
					if(fieldName.equalsIgnoreCase("Kalkulacija.oznDokumenta"))
						return ((Kalkulacijazapisnik)obj).getKalkulacija().getOznDokumenta();
					
					// Amounts are returned as double; unknown names fall through to the default
					// adapter.
					if(fieldName.equalsIgnoreCase("Kalkulacija.iznos"))
						return ((Kalkulacijazapisnik)obj).getKalkulacija().getIznos().doubleValue();
					
					if(fieldName.equalsIgnoreCase("Kalkulacija.ukupnoFakturisano"))
						return ((Kalkulacijazapisnik)obj).getKalkulacija().getUkupnoFakturisano().doubleValue();
					
					if(fieldName.equalsIgnoreCase("Kalkulacija.stornoIznos"))
						return ((Kalkulacijazapisnik)obj).getKalkulacija().getStornoIznos().doubleValue();
					
					return super.getDynamicValue(fieldName, obj);
				}
				
			});
			// Hands the data source, the zapisnik template path, the parameters and the title to
			// the report manager.
			PzReportManager.createAndShowReport(this, dse, fname, params, title);
		} catch(Exception e) {
			// Failures while loading subreports or building the report go to the exception handler
			// with this dialog as parent.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Defines the table's seven columns; the value array and the name array must stay in the same
	 * order, column for column.
	 */
	private void setTableFilter(PzTable table) {
		table.setFilter(new PzEntityFilter() {
			@Override
			public Object[] getValues(PzEntity entity) {
				Kalkulacija k = (Kalkulacija)entity;
				// Partner code and name come from the record's komitent, the other values from the
				// record itself.
				return new Object[] {
						k.getKomitent().getSfrKomitent(),
						k.getKomitent().getNaziv(),
						k.getOznDokumenta(),
						k.getDatum(),
						k.getIznos(),
						k.getStornoIznos(),
						k.getUkupnoFakturisano()};
			}

			@Override
			public String[] getColumnNames() {
				return new String[] {
						"Šifra dob.",
						"Naziv dob.",
						"Br. dokumenta",
						"Datum dok.",
						"Iznos",
						"Stornirano",
						"Fakturisano"};
			}
		});
	}
	/**
	 * Returns an instance from the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogUzmiDokument(false);
	}

	// GUI builder constructor; builds no components
	public PzDialogUzmiDokument(Boolean initGUI) {
	}
}
