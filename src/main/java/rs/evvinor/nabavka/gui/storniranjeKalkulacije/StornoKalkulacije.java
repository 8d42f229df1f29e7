/*
 * Builds a storno copy of an archived calculation and lets the user choose which items, and what
 * quantities, to reverse. The copy's item list backs the table, and each change of the checked
 * rows recomputes the purchase and sales totals. Archiving collects the checked items into the
 * copy and, in one transaction, archives it as a storno document and raises the original's storno
 * amount, then shows the report and closes. Item quantities are recorded at opening so stornoIznos
 * can tell a complete reversal from a partial one.
 */
package rs.evvinor.nabavka.gui.storniranjeKalkulacije;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

/**
 * Storniranje arhivirane kalkulacije iz sesije ("kalkulacija"): cekirane stavke storno kopije se
 * arhiviraju kao storno dokument, stanje se umanjuje, a storno iznos originala uvecava.
 */
public class StornoKalkulacije extends PzDialog {
	private static final long serialVersionUID = 1L;
	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnArhiva;
	private JPanel pnlSelect;
	private PzButton icnSelektuj;
	private PzButton icnSelektujSve;
	private PzButton icnDeselektujSve;
	private PzButton icnInverznaSelekcija;
	private JScrollPane scpArtikli;
	private PzTable table;
	private PzPanel panelRazlog;
	private PzDateField datIzrade;
	private PzTextAreaPanel razlog;
	private PzDoubleField dfNabavna;
	private PzDoubleField dfProdajna;
	private Kalkulacija original;
	private Kalkulacija storno;
	/**
	 * Quantities of the storno copy's items as they were at opening, keyed by kljuc.
	 */
	private HashMap<String, Double> mapaKolicina;
	/**
	 * Set only after the constructor finishes without error; shouldBeShown returns it, so a failed
	 * setup is not shown.
	 */
	private boolean prikazi;

	public StornoKalkulacije(PzDialog parent) {
		super(parent);
		try {
			original = (Kalkulacija) getSession().getParameter("kalkulacija");
			storno = (Kalkulacija) PzEntityUtil.createStorno(original);
			mapaKolicina = new HashMap<String, Double>();
			// Recorded before the table exists, so it keeps the opening quantities even if items
			// change later.
			for (Artikalkalkulacija ak : storno.getArtikalkalkulacijas()) {
				mapaKolicina.put(kljuc(ak), ak.getKolicina());
			}
			initGUI();
			paintPanel();
			prikazi = true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Leaves every field unset; prikazi stays false, so shouldBeShown returns false.
	 */
	public StornoKalkulacije(Boolean initGUI) {
	}

	@Override
	public boolean shouldBeShown() {
		return prikazi;
	}

	/**
	 * Key is product code and row number, for example product 1025 in row 3 gives "1025/3".
	 */
	private String kljuc(Artikalkalkulacija ak) {
		return ak.getId().getSfrProizvod() + "/" + ak.getId().getrBroj();
	}

	/**
	 * Returns the quantity the item had when the dialog opened.
	 */
	public double getKolicinaFor(Artikalkalkulacija ak) {
		return mapaKolicina.get(kljuc(ak)).doubleValue();
	}

	/**
	 * Sales value sums quantity times selling price, rounded per item, for example 2 at 150.00
	 * gives 300.00; purchase value comes from nabavnaVrednost.
	 */
	public void calculateSum(Vector<Artikalkalkulacija> artikli) {
		BigDecimal prodajna = BigDecimal.ZERO;
		for (Artikalkalkulacija ak : artikli) {
			prodajna = prodajna.add(BDConverter.getIznos(ak.getKolicina() * ak.getProdCena().doubleValue()));
		}
		dfNabavna.setVal(nabavnaVrednost(artikli));
		dfProdajna.setVal(prodajna);
	}

	private BigDecimal nabavnaVrednost(List<Artikalkalkulacija> artikli) {
		BigDecimal nabavna = BigDecimal.ZERO;
		for (Artikalkalkulacija ak : artikli) {
			// Each item is invoice price times quantity less its discount percent, rounded per
			// item; for example 100 × 3 × (1 − 10/100) gives 270.
			nabavna = nabavna.add(BDConverter.getIznos(ak.getFakturnaCena() * ak.getKolicina() * (1 - ak.getProcRabata() / 100)));
		}
		return nabavna;
	}

	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {
		setTitle("Storniranje kalkulacije broj " + original.getrBroj() + ", dokument " + original.getOznDokumenta()
				+ ", dobavljač " + original.getKomitent().getNaziv());
		pnlGlavni = new PzPanel();
		GridBagLayout pnlGlavniLayout = new GridBagLayout();
		pnlGlavniLayout.columnWeights = new double[] {0.1};
		pnlGlavniLayout.columnWidths = new int[] {7};
		pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
		pnlGlavniLayout.rowHeights = new int[] {115, 200, 163};
		pnlGlavni.setLayout(pnlGlavniLayout);
		getContentPane().add(pnlGlavni, BorderLayout.CENTER);

		toolbar = new JToolBar();
		pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		FlowLayout toolbarLayout = new FlowLayout();
		toolbarLayout.setAlignment(FlowLayout.LEFT);
		toolbarLayout.setHgap(10);
		toolbar.setLayout(toolbarLayout);
		toolbar.setOpaque(false);

		icnIzmena = new PzToolBarIcon();
		toolbar.add(icnIzmena);
		icnIzmena.setText("Ažuriranje|količine|(F3)");
		icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
		icnIzmena.setActionCommand("kolicina");
		icnIzmena.addActionListener(this);
		icnIzmena.setShortcut("F3");

		icnArhiva = new PzToolBarIcon();
		toolbar.add(icnArhiva);
		icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
		icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
		icnArhiva.setActionCommand("arhiva");
		icnArhiva.addActionListener(this);
		icnArhiva.setShortcut("ctrl+w");

		pnlSelect = new JPanel();
		FlowLayout pnlSelectLayout = new FlowLayout();
		pnlSelectLayout.setAlignment(FlowLayout.LEFT);
		pnlSelectLayout.setVgap(2);
		pnlSelect.setLayout(pnlSelectLayout);
		pnlSelect.setPreferredSize(new Dimension(221, 113));
		pnlSelect.setOpaque(false);
		toolbar.add(pnlSelect);
		icnSelektuj = dugmeSelekcije("Selektuj trenutni (f2)", "selektuj.png");
		icnSelektujSve = dugmeSelekcije("Selektuj sve (alt+f2)", "selection_sve.png");
		icnDeselektujSve = dugmeSelekcije("Deselektuj sve (ctrl+f2)", "deselektuj_sve.png");
		icnInverznaSelekcija = dugmeSelekcije("Inverzna selekcija (ctrl+alt+f2)", "selektuj inverzno.png");

		scpArtikli = new JScrollPane();
		pnlGlavni.add(scpArtikli, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
		table = new PzTable(storno.getArtikalkalkulacijas(), Artikalkalkulacija.class);
		// The four keystrokes match the labels of the four selection buttons: current row, all,
		// none and inverse.
		table.setCheckboxColumn(0, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.ALT_DOWN_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
		// Unchecked before the listener is attached, so calculateSum is not called while the total
		// fields are not built yet.
		table.unCheckAll();
		table.addCheckboxListener(new PzTableCheckboxListener() {
			@Override
			public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
				// Totals always reflect the currently checked items.
				calculateSum((Vector) table.getCheckedEntities());
			}
		});
		table.getTableHeader().setFocusable(false);
		scpArtikli.setViewportView(table);
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}

		panelRazlog = new PzPanel();
		GridBagLayout panelRazlogLayout = new GridBagLayout();
		panelRazlogLayout.rowWeights = new double[] {0.0, 0.1};
		panelRazlogLayout.rowHeights = new int[] {28, 110};
		panelRazlogLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
		panelRazlogLayout.columnWidths = new int[] {300, 85, 110, 20};
		panelRazlog.setLayout(panelRazlogLayout);
		panelRazlog.setOpaque(false);
		pnlGlavni.add(panelRazlog, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));

		JLabel lblDatum = new JLabel("Datum izrade:");
		lblDatum.setHorizontalAlignment(SwingConstants.RIGHT);
		panelRazlog.add(lblDatum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
		datIzrade = new PzDateField();
		datIzrade.setVal(PzDateUtility.getCurrentDate());
		panelRazlog.add(datIzrade, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

		razlog = new PzTextAreaPanel();
		razlog.setTransferFocusOnEnter(true);
		razlog.setBorder(BorderFactory.createTitledBorder("Razlog storniranja"));
		razlog.setOpaque(false);
		panelRazlog.add(razlog, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

		PzPanel pnlStorno = new PzPanel();
		GridBagLayout pnlStornoLayout = new GridBagLayout();
		pnlStornoLayout.columnWidths = new int[] {150, 7};
		pnlStornoLayout.rowHeights = new int[] {25, 25};
		pnlStornoLayout.columnWeights = new double[] {0.0, 0.1};
		pnlStornoLayout.rowWeights = new double[] {0.0, 0.0};
		pnlStorno.setLayout(pnlStornoLayout);
		pnlStorno.setBorder(BorderFactory.createTitledBorder("Storno"));
		pnlStorno.setOpaque(false);
		panelRazlog.add(pnlStorno, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
		dfNabavna = poljeVrednosti(pnlStorno, "Nabavna vrednost:", 0);
		dfProdajna = poljeVrednosti(pnlStorno, "Prodajna vrednost:", 1);
		// PzDialogStorniranjeKalkulacije sa izborom "Kompletan storno": sve stavke su cekirane.
		if (Boolean.TRUE.equals(getSession().getParameter("kompletanStorno"))) {
			table.checkAll();
		}

		pack();
		setSize(1000, 618);
		setMinimumSize(new Dimension(900, 560));
	}

	/**
	 * Selection buttons get no action command and no focus; actionPerformed recognises them by
	 * reference.
	 */
	private PzButton dugmeSelekcije(String tekst, String slika) {
		PzButton dugme = new PzButton();
		pnlSelect.add(dugme);
		dugme.setText(tekst);
		dugme.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		dugme.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/" + slika)));
		dugme.setPreferredSize(new Dimension(208, 24));
		dugme.setHorizontalAlignment(SwingConstants.LEADING);
		dugme.setFocusable(false);
		dugme.setOpaque(false);
		dugme.addActionListener(this);
		return dugme;
	}

	private PzDoubleField poljeVrednosti(PzPanel panel, String tekst, int red) {
		JLabel label = new JLabel(tekst);
		label.setFont(new Font("Tahoma", Font.BOLD, 14));
		panel.add(label, new GridBagConstraints(0, red, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		PzDoubleField polje = new PzDoubleField();
		polje.setFont(new Font("Tahoma", Font.BOLD, 14));
		polje.setEditable(false);
		polje.setFocusable(false);
		polje.setForeground(new Color(0, 0, 255));
		polje.setPreferredSize(new Dimension(130, 25));
		panel.add(polje, new GridBagConstraints(1, red, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return polje;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object izvor = event.getSource();
		// Compares the source first because the selection buttons carry no action command.
		if (izvor == icnSelektujSve) {
			table.checkAll();
		} else if (izvor == icnDeselektujSve) {
			table.unCheckAll();
		} else if (izvor == icnInverznaSelekcija) {
			table.inverseCheck();
		} else if (izvor == icnSelektuj) {
			table.switchIt();
		} else {
			String actionCommand = ((AbstractButton) izvor).getActionCommand();
			if (actionCommand.equals("kolicina")) {
				// Quantity editing needs a selected row; the table is handed over through the
				// session.
				if (table.getSelectedEntity() == null) return;
				getSession().putParameter("table", table);
				showDialog(Kolicina.class);
			} else if (actionCommand.equals("arhiva")) {
				// Archiving needs at least one checked item and a non-blank reason.
				if (table.getCheckedEntities().size() == 0) {
					JOptionPane.showMessageDialog(this, "Mora biti selektovan barem jedan artikal!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (razlog.getVal().trim().length() == 0) {
					JOptionPane.showMessageDialog(this, "Morate uneti razlog storniranja!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					razlog.getArea().requestFocusInWindow();
					return;
				}
				arhiviraj();
			}
		}
	}

	private void arhiviraj() {
		EntityManager em = PzEntityManager.getEm();
		try {
			// Copies the checked items into a new list that becomes the storno document's items.
			List<Artikalkalkulacija> stavke = new Vector<Artikalkalkulacija>();
			for (Object o : table.getCheckedEntities()) {
				stavke.add((Artikalkalkulacija) o);
			}
			em.getTransaction().begin();
			// The original is loaded again in this entity manager so the storno amount change
			// below is tracked and committed with the storno.
			Kalkulacija orig = em.find(Kalkulacija.class, original.getIdDok());
			// The storno keeps only the checked items, with their current quantities.
			storno.setArtikalkalkulacijas(stavke);
			storno.setDatum(datIzrade.getVal());
			storno.setPoruka(razlog.getVal());
			storno.setStorno(1);
			storno.setOriginal(orig);
			storno.setIznos(stornoIznos(orig, stavke));
			PzDokumentManager.getInstance().arhivirajStorno(storno, PzEntityManager.KOLICINE_UMANJENJE, PzEntityManager.KOLICINA_UKUPNA, false, null, em);
			// The original's storno amount grows by this storno's amount in the same transaction.
			orig.setStornoIznos(orig.getStornoIznos().add(storno.getIznos()));
			em.getTransaction().commit();
			// The report is produced only after a successful commit.
			PzReportManager.createAndShowReport(this, storno);
			dispose();
		} catch (Exception e) {
			// Rolls back only if the transaction is still open; the dialog closes in both outcomes
			// and the entity manager is closed in finally.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
			dispose();
		} finally {
			em.close();
		}
	}

	private BigDecimal stornoIznos(Kalkulacija orig, List<Artikalkalkulacija> stavke) {
		// Complete only when every item is checked and each quantity equals its opening value;
		// then the result is the original's remaining amount, for example 5000 minus an earlier
		// 1200 gives 3800, otherwise the purchase value of the checked items.
		boolean sve = stavke.size() == mapaKolicina.size();
		for (Artikalkalkulacija ak : stavke) {
			sve = sve && ak.getKolicina() == getKolicinaFor(ak);
		}
		return sve ? orig.getIznos().subtract(orig.getStornoIznos()) : nabavnaVrednost(stavke);
	}
}
