/*
 * Manages the costs attached to a calculation: the upper table lists the calculation's costs, the
 * lower-left form shows or edits one cost, and the lower-right table lists that cost's tax lines.
 * Selecting a row fills the form through prikaziTrosak; Novi and Izmena unlock the form and lock
 * the list and the taxes until snimiTrosak saves the cost. Tax lines are entered through
 * PzDialogPorezTroskovi, and after each tax change the cost's total is recomputed and its row
 * updated. The three component groups and the uIzmeni flag are the shared state that keeps editing
 * a cost apart from browsing the list and editing taxes.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.kalkulacija.troskovi.PzDialogPorezTroskovi;
import rs.evvinor.nabavka.gui.kalkulacija.troskovi.PzDialogTrosakPomocEuro;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Troskovi kalkulacije iz sesije ("kalkulacija"): dodavanje, izmena i brisanje troskova i njihovih
 * poreza; svaka promena se odmah snima.
 */
public class PzDialogTroskovi extends PzDialog {
	private static final long serialVersionUID = 1L;
	private PzPanel mainPanel;
	private JToolBar toolbar;
	private PzToolBarIcon icnNovi;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnPorez;
	private PzToolBarIcon icnIzmenaPoreza;
	private PzToolBarIcon icnBrisanjePoreza;
	private PzTable table;
	private PzTable tablePorez;
	private PzRadioGroup<PzChoice> rgrVrsta;
	private PzNumericOnlyTextField sfrKomitent;
	private JTextField nazivKomitenta;
	private PzTextField brDokumenta;
	private PzDateField datDokumenta;
	private PzDateField datDPO;
	private PzDateField datValute;
	private PzDoubleField osnovica;
	private PzDoubleField bezPrava;
	private PzDoubleField oslobodjeno;
	private PzButton btnEvro;
	private PzButton btnSnimi;
	private PzTextField tarifa;
	private JLabel stopa;
	/**
	 * Costs list and its toolbar icons; unlocked whenever a cost is only being shown.
	 */
	private PzComponentGroup grpLista;
	/**
	 * Cost form inputs; unlocked only while a cost is being entered or changed.
	 */
	private PzComponentGroup grpTrosak;
	/**
	 * Tariff field, tax table and tax icons; unlocked only for a saved cost that is not an eco-tax
	 * cost.
	 */
	private PzComponentGroup grpPorez;
	private Kalkulacija kalkulacija;
	/**
	 * Cost shown in the form, or the fresh Trosak being entered after "novi"; snimiTrosak writes
	 * the form into it.
	 */
	private Trosak trosak;
	/**
	 * Partner of the shown cost, replaced by setEntity when the partner code lookup returns;
	 * snimiTrosak refuses to save while it is null.
	 */
	private Komitent komitent;
	/**
	 * Tariff group picked in the tariff field, null until one is chosen; dodajPorez needs it.
	 */
	private Tarifnagrupa tgr;
	/**
	 * Amount field that receives the euro conversion: the last focused of the three amount fields,
	 * reset to the base when editing starts.
	 */
	private PzDoubleField poljeZaEvro;
	/**
	 * True while the form is in edit mode; it stops the selection listener from overwriting typed
	 * values.
	 */
	private boolean uIzmeni;

	public PzDialogTroskovi(PzDialog parent) {
		super(parent);
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		initGUI();
		paintPanel();
		// Selects the first cost so the form shows it; with no costs prikaziTrosak gets null and
		// shows an empty, locked form.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		prikaziTrosak((Trosak) table.getSelectedEntity());
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {
		try {
			setTitle("Troškovi kalkulacije " + kalkulacija.getOznDokumenta());
			toolbar = new JToolBar();
			FlowLayout toolbarLayout = new FlowLayout();
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setLayout(toolbarLayout);
			getContentPane().add(toolbar, BorderLayout.NORTH);
			icnNovi = ikona("Novi|trošak|(INS)", "document_add.png", "novi", "INSERT");
			icnIzmena = ikona("Izmena|troška|(F3)", "document_edit.png", "izmena", "F3");
			icnBrisanje = ikona("Brisanje|troška|(DEL)", "document_delete.png", "brisanje", "DELETE");
			icnPorez = ikona("Dodavanje|poreza|(F7)", "row_add.png", "porez", "F7");
			icnIzmenaPoreza = ikona("Izmena|poreza|(F8)", "row_edit.png", "izmena_poreza", "F8");
			icnBrisanjePoreza = ikona("Brisanje|poreza|(F9)", "row_delete.png", "brisanje_poreza", "F9");

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.rowWeights = new double[] {0.1, 0.0};
			mainPanelLayout.rowHeights = new int[] {150, 300};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {460, 7};
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			JScrollPane scpTroskovi = new JScrollPane();
			mainPanel.add(scpTroskovi, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
			// Bound to the calculation's own cost list, so inserts and removals in the table
			// change the calculation.
			table = new PzTable(kalkulacija.getTrosaks(), Trosak.class);
			table.setFilter(new PzEntityFilter() {
				@Override
				public Object[] getValues(PzEntity e) {
					Trosak t = (Trosak) e;
					// Costs without a partner show empty strings in the partner columns instead of
					// failing.
					return new Object[] {t.getPodTip(), t.getKomitent() == null ? "" : t.getKomitent().getSfrKomitent(),
							t.getKomitent() == null ? "" : t.getKomitent().getNaziv(), t.getOznDokumenta(), t.getDatFakture(),
							t.getOsnovica(), t.getBezPrava(), t.getOslobodjeno(), t.getIznos()};
				}

				@Override
				public String[] getColumnNames() {
					return new String[] {"Vrsta", "Šifra komitenta", "Komitent", "Dokument", "Datum dokumenta", "Osnovica",
							"Bez prava na odbitak", "Oslobođeno", "Iznos"};
				}
			});
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Skips intermediate adjusting events and any selection change while a cost is
					// being edited.
					if (!e.getValueIsAdjusting() && !uIzmeni) {
						prikaziTrosak((Trosak) table.getSelectedEntity());
					}
				}
			});
			scpTroskovi.setViewportView(table);

			PzPanel pnlTrosak = new PzPanel();
			pnlTrosak.setOpaque(false);
			pnlTrosak.setBorder(BorderFactory.createTitledBorder("Trošak"));
			pnlTrosak.setTransferFocusOnEnter(true);
			GridBagLayout pnlTrosakLayout = new GridBagLayout();
			pnlTrosakLayout.columnWidths = new int[] {190, 110, 130};
			pnlTrosakLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			pnlTrosak.setLayout(pnlTrosakLayout);
			mainPanel.add(pnlTrosak, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 10, 10, 5), 0, 0));

			// Each choice pairs a label with a cost subtype constant; the constant is what is
			// stored as the cost's subtype.
			rgrVrsta = new PzRadioGroup<PzChoice>(new PzChoice[] {new PzChoice("Interni", Trosak.TIP_INTERNI),
					new PzChoice("Eksterni", Trosak.TIP_EKSTERNI), new PzChoice("Carina", Trosak.TIP_CARINA)});
			rgrVrsta.setLayoutAxis(BoxLayout.X_AXIS);
			rgrVrsta.setOpaque(false);
			dodajRed(pnlTrosak, 0, "Vrsta troška", rgrVrsta, 2);

			sfrKomitent = new PzNumericOnlyTextField();
			// Partner code lookup; the chosen partner arrives through setEntity.
			sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
			dodajRed(pnlTrosak, 1, "Šifra komitenta", sfrKomitent, 1);
			nazivKomitenta = new JTextField();
			nazivKomitenta.setEditable(false);
			nazivKomitenta.setFocusable(false);
			nazivKomitenta.setForeground(new Color(0, 128, 0));
			pnlTrosak.add(nazivKomitenta, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));

			brDokumenta = new PzTextField();
			brDokumenta.setMaxLength(30);
			brDokumenta.setToUpperCase(true);
			dodajRed(pnlTrosak, 2, "Broj dokumenta", brDokumenta, 1);
			datDokumenta = new PzDateField();
			dodajRed(pnlTrosak, 3, "Datum dokumenta", datDokumenta, 1);
			datDPO = new PzDateField();
			dodajRed(pnlTrosak, 4, "Datum prometa", datDPO, 1);
			datValute = new PzDateField();
			dodajRed(pnlTrosak, 5, "Datum valute", datValute, 1);
			osnovica = poljeIznosa(pnlTrosak, 6, "Osnovica (sa pravom na odbitak)");
			bezPrava = poljeIznosa(pnlTrosak, 7, "Bez prava na odbitak");
			oslobodjeno = poljeIznosa(pnlTrosak, 8, "Oslobođeno PDV-a");

			btnEvro = new PzButton();
			btnEvro.setText("Preko evra (F6)");
			btnEvro.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/money_envelope.png")));
			btnEvro.setActionCommand("evro");
			btnEvro.addActionListener(this);
			btnEvro.setShortcut("F6");
			pnlTrosak.add(btnEvro, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 0, 0));

			btnSnimi = new PzButton();
			btnSnimi.setText("Snimi trošak (CTRL+S)");
			btnSnimi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
			btnSnimi.setActionCommand("snimi");
			btnSnimi.addActionListener(this);
			btnSnimi.setShortcut("ctrl+s");
			pnlTrosak.add(btnSnimi, new GridBagConstraints(1, 9, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 5, 0), 0, 0));

			PzPanel pnlPorez = new PzPanel();
			pnlPorez.setOpaque(false);
			pnlPorez.setBorder(BorderFactory.createTitledBorder("Porezi troška"));
			GridBagLayout pnlPorezLayout = new GridBagLayout();
			pnlPorezLayout.columnWidths = new int[] {60, 80, 60, 7};
			pnlPorezLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			pnlPorezLayout.rowHeights = new int[] {27, 7};
			pnlPorezLayout.rowWeights = new double[] {0.0, 0.1};
			pnlPorez.setLayout(pnlPorezLayout);
			mainPanel.add(pnlPorez, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 10, 10), 0, 0));
			pnlPorez.add(new JLabel("Tarifa"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			tarifa = new PzTextField();
			tarifa.setToUpperCase(true);
			tarifa.setMaxLength(5);
			// Tariff group lookup; the chosen group arrives through setEntity, which also shows
			// its rate.
			tarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, false, null);
			pnlPorez.add(tarifa, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			stopa = new JLabel();
			stopa.setForeground(new Color(0, 128, 0));
			pnlPorez.add(stopa, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 0, 0));
			JScrollPane scpPorez = new JScrollPane();
			pnlPorez.add(scpPorez, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
			// Starts empty; prikaziTrosak swaps in the shown cost's own tax list.
			tablePorez = new PzTable(new Vector<Taksakalkulacija>(), Taksakalkulacija.class);
			scpPorez.setViewportView(tablePorez);

			grpLista = new PzComponentGroup();
			grpLista.add(new Component[] {table, icnNovi, icnIzmena, icnBrisanje});
			grpTrosak = new PzComponentGroup();
			grpTrosak.add(new Component[] {rgrVrsta, sfrKomitent, brDokumenta, datDokumenta, datDPO, datValute, osnovica, bezPrava, oslobodjeno, btnEvro, btnSnimi});
			grpPorez = new PzComponentGroup();
			grpPorez.add(new Component[] {tarifa, tablePorez, icnPorez, icnIzmenaPoreza, icnBrisanjePoreza});

			setSize(1000, 640);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Builds one toolbar icon with its text, image, command and shortcut and wires it to this
	 * dialog; icons appear in call order, so the toolbar must exist first.
	 */
	private PzToolBarIcon ikona(String tekst, String slika, String komanda, String precica) {
		PzToolBarIcon ikona = new PzToolBarIcon();
		toolbar.add(ikona);
		ikona.setText(tekst);
		ikona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/" + slika)));
		ikona.setActionCommand(komanda);
		ikona.addActionListener(this);
		ikona.setShortcut(precica);
		return ikona;
	}

	/**
	 * Puts the label in column 0 and the field from column 1 across sirina columns; width 2 lets
	 * the radio group span columns 1 and 2.
	 */
	private void dodajRed(PzPanel panel, int red, String tekst, Component polje, int sirina) {
		panel.add(new JLabel(tekst), new GridBagConstraints(0, red, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
		panel.add(polje, new GridBagConstraints(1, red, sirina, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
	}

	/**
	 * Builds an amount row and records the field in poljeZaEvro whenever it gains focus, so the
	 * euro button fills the amount the user was last in.
	 */
	private PzDoubleField poljeIznosa(PzPanel panel, int red, String tekst) {
		final PzDoubleField polje = new PzDoubleField();
		dodajRed(panel, red, tekst, polje, 1);
		polje.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				poljeZaEvro = polje;
			}
		});
		return polje;
	}

	/**
	 * Fills the form from a cost, or clears it for null, and returns to view mode: form locked,
	 * list unlocked, taxes unlocked only for a saved cost. It does not reset uIzmeni; callers do
	 * that.
	 */
	private void prikaziTrosak(Trosak t) {
		trosak = t;
		komitent = t == null ? null : t.getKomitent();
		// Falls back to the first choice, so a null cost or an unknown subtype shows Interni.
		rgrVrsta.setSelectedIndex(0);
		for (PzChoice choice : rgrVrsta.getValues()) {
			if (t != null && choice.getValue().equals(t.getPodTip())) {
				rgrVrsta.setSelectedValue(choice);
			}
		}
		sfrKomitent.setVal(komitent == null ? "" : komitent.getSfrKomitent());
		nazivKomitenta.setText(komitent == null ? "" : komitent.getNaziv());
		brDokumenta.setVal(t == null ? "" : t.getOznDokumenta());
		datDokumenta.setVal(t == null ? null : t.getDatFakture());
		datDPO.setVal(t == null ? null : t.getDatDPO());
		datValute.setVal(t == null ? null : t.getDatValute());
		osnovica.setVal(t == null ? BigDecimal.ZERO : t.getOsnovica());
		bezPrava.setVal(t == null ? BigDecimal.ZERO : t.getBezPrava());
		oslobodjeno.setVal(t == null ? BigDecimal.ZERO : t.getOslobodjeno());
		// The tax table gets the cost's own list, so lines inserted there are the ones iznos later
		// adds up.
		tablePorez.setData(t == null ? new Vector<Taksakalkulacija>() : t.getTaksakalkulacijas(), Taksakalkulacija.class);
		grpTrosak.disableAll();
		grpLista.enableAll();
		if (snimljen(t)) {
			grpPorez.enableAll();
		} else {
			grpPorez.disableAll();
		}
	}

	/**
	 * A cost counts as saved when it has an id above zero and is not an eco-tax cost; for example
	 * id null gives false, and id 15 with the eco-tax subtype also gives false, so neither can be
	 * edited or taxed here.
	 */
	private boolean snimljen(Trosak t) {
		return t != null && t.getIdDok() != null && t.getIdDok() > 0 && !Trosak.TIP_EKO_TAKSA.equals(t.getPodTip());
	}

	/**
	 * Order matters: prikaziTrosak unlocks the list, so uIzmeni and the group changes must come
	 * after it to leave only the form unlocked.
	 */
	private void pocniIzmenu(Trosak t) {
		prikaziTrosak(t);
		uIzmeni = true;
		grpLista.disableAll();
		grpPorez.disableAll();
		grpTrosak.enableAll();
		// Until another amount field gains focus, the euro result goes into the base.
		poljeZaEvro = osnovica;
		rgrVrsta.requestFocusInWindow();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((AbstractButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("novi")) {
				// Clearing the selection and showing null empties the form; trosak is then
				// replaced by a new Trosak because prikaziTrosak just set it to null.
				table.clearSelection();
				pocniIzmenu(null);
				trosak = new Trosak();
			} else if (actionCommand.equals("izmena")) {
				// Only saved, non eco-tax costs can be opened for editing.
				if (snimljen((Trosak) table.getSelectedEntity())) {
					pocniIzmenu((Trosak) table.getSelectedEntity());
				}
			} else if (actionCommand.equals("brisanje")) {
				obrisiTrosak();
			} else if (actionCommand.equals("evro")) {
				getSession().putParameter("kalkulacija", kalkulacija);
				// The euro helper converts at the turnover date, or today when none is entered.
				getSession().putParameter("datum", datDPO.getVal() != null ? datDPO.getVal() : PzDateUtility.getCurrentDate());
				getSession().putParameter("update", false);
				// Cleared first so a value left by an earlier call is not applied when the helper
				// returns nothing.
				getSession().putParameter("vrednost", null);
				showDialog(PzDialogTrosakPomocEuro.class);
				Double vrednost = (Double) getSession().getParameter("vrednost");
				if (vrednost != null) {
					// The returned value is rounded as an amount and written into the tracked
					// amount field.
					poljeZaEvro.setVal(BDConverter.getIznos(vrednost.doubleValue()));
				}
			} else if (actionCommand.equals("snimi")) {
				snimiTrosak();
			} else if (actionCommand.equals("porez")) {
				dodajPorez();
			} else if (actionCommand.equals("izmena_poreza")) {
				Taksakalkulacija t = (Taksakalkulacija) tablePorez.getSelectedEntity();
				// The dialog edits the existing line object in place; the table and total are
				// updated only when the user confirms.
				if (t != null && unosPoreza(t)) {
					tablePorez.updateSelectedEntity(t, true);
					azurirajIznos();
				}
			} else if (actionCommand.equals("brisanje_poreza")) {
				// The cost total is recomputed only when the removal reports success.
				if (tablePorez.getSelectedEntity() != null && tablePorez.removeSelectedEntity(true, true)) {
					azurirajIznos();
				}
			}
		} catch (Exception ex) {
			// Any failure from the handlers above, including those rethrown by unosPoreza, goes to
			// the shared handler.
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Checks partner and document number, copies the form into trosak, then inserts a new cost or
	 * updates the selected row.
	 */
	private void snimiTrosak() {
		if (komitent == null || brDokumenta.getVal().trim().length() == 0) {
			PzSwingUtility.showErrorMessage(this, "Morate uneti šifru komitenta i broj dokumenta.");
			return;
		}
		// A cost counts as new when its id is null or 0; only then are type, calculation link,
		// date and message set.
		boolean novi = trosak.getIdDok() == null || trosak.getIdDok() == 0;
		if (novi) {
			trosak.setTip(TipDokumentConfig.get().TROSAK);
			trosak.setKalkulacija(kalkulacija);
			trosak.setDatum(kalkulacija.getDatum());
			trosak.setPoruka("");
		}
		trosak.setPodTip((String) rgrVrsta.getSelectedValue().getValue());
		trosak.setKomitent(komitent);
		// VAT mode from partner flags: a foreign partner gives INO; a domestic non-payer gives
		// NIJE_OBVEZNIK when srbija is 1, else KOSOVO; a domestic payer gives SA_PRAVOM.
		trosak.setPdv(komitent.getDomaciKomitent() == 0 ? "INO" : komitent.getObveznikPDV() == 0 ? (komitent.getSrbija() == 1 ? "NIJE_OBVEZNIK" : "KOSOVO") : "SA_PRAVOM");
		trosak.setOznDokumenta(brDokumenta.getVal());
		trosak.setDatFakture(datDokumenta.getVal());
		trosak.setDatDPO(datDPO.getVal());
		trosak.setDatValute(datValute.getVal());
		trosak.setKurs(kalkulacija.getKurs());
		trosak.setArhiviran((short) 0);
		trosak.setOsnovica(osnovica.getBigDecimal());
		trosak.setBezPrava(bezPrava.getBigDecimal());
		trosak.setOslobodjeno(oslobodjeno.getBigDecimal());
		// Total is computed after the three amounts are set, since iznos reads them from the cost.
		trosak.setIznos(iznos(trosak));
		// An update targets the selected row, which is the edited cost because the list stays
		// locked during editing.
		boolean snimljeno = novi ? table.insert(trosak, true) : table.updateSelectedEntity(trosak, true);
		if (snimljeno) {
			// uIzmeni is cleared before prikaziTrosak so the selection listener works again in
			// view mode.
			uIzmeni = false;
			prikaziTrosak(trosak);
		} else if (novi) {
			// After a failed insert the id and document are cleared, so the next save still counts
			// the cost as new.
			trosak.setIdDok(null);
			trosak.setDokument(null);
		}
	}

	/**
	 * Adds the three amounts and every tax line; for example 1000 + 200 + 50 with one tax line of
	 * 200 gives 1450.
	 */
	private BigDecimal iznos(Trosak t) {
		BigDecimal suma = t.getOsnovica().add(t.getBezPrava()).add(t.getOslobodjeno());
		for (Taksakalkulacija tk : t.getTaksakalkulacijas()) {
			suma = suma.add(tk.getIznos());
		}
		return suma;
	}

	private void azurirajIznos() {
		// Relies on the cost still being the selected row, which holds in view mode where tax
		// actions are available.
		trosak.setIznos(iznos(trosak));
		table.updateSelectedEntity(trosak, true);
	}

	private void obrisiTrosak() {
		Trosak t = (Trosak) table.getSelectedEntity();
		// Eco-tax costs cannot be deleted here, and with no selection nothing happens.
		if (t == null || Trosak.TIP_EKO_TAKSA.equals(t.getPodTip())) return;
		table.removeSelectedEntity(true, snimljen(t));
		// Shows whatever row is selected after removal, or an empty form when none is.
		prikaziTrosak((Trosak) table.getSelectedEntity());
	}

	/**
	 * Needs a tariff group and allows one tax line per tariff group for a cost; without a group it
	 * only moves focus to the tariff field.
	 */
	private void dodajPorez() throws Exception {
		if (tgr == null) {
			tarifa.requestFocusInWindow();
			return;
		}
		for (Taksakalkulacija tk : trosak.getTaksakalkulacijas()) {
			if (tk.getId().getOznTarGr().equals(tgr.getOznTarGr())) {
				PzSwingUtility.showErrorMessage(this, "Već ste uneli PDV sa ovom tarifnom grupom.");
				return;
			}
		}
		Taksakalkulacija tk = new Taksakalkulacija();
		// The key is the cost id plus the tariff group mark, so a second line with the same group
		// would repeat a key; the loop above prevents that.
		tk.setId(new TaksakalkulacijaPK(trosak.getIdDok(), tgr.getOznTarGr()));
		tk.setTarifnagrupa(tgr);
		tk.setTrosak(trosak);
		tk.setVrsta(tgr.getVrstatg().getOznVrstaTG());
		// Starts from the cost's base and a zero amount; the tax dialog sets the real values.
		tk.setOsnovica(trosak.getOsnovica());
		tk.setIznos(BigDecimal.ZERO);
		if (unosPoreza(tk)) {
			tablePorez.insert(tk, true);
			azurirajIznos();
		}
	}

	/**
	 * Opens the tax dialog modally with calculation, cost subtype and partner, and returns whether
	 * the user confirmed. If passing the line fails, the dialog is disposed before the error is
	 * rethrown.
	 */
	private boolean unosPoreza(Taksakalkulacija tk) throws Exception {
		PzDialogPorezTroskovi dlg = new PzDialogPorezTroskovi();
		dlg.getParameters().put("kalkulacija", kalkulacija);
		dlg.getParameters().put("tip", trosak.getPodTip());
		dlg.getParameters().put("trosak_komitent", trosak.getKomitent());
		try {
			dlg.passSelectedPorez(tk);
		} catch (Exception e) {
			dlg.dispose();
			throw e;
		}
		dlg.setModal(true);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		return dlg.isConfirmed();
	}

	/**
	 * Receives lookup results: a partner for the partner code field, a tariff group for the tariff
	 * field; other components are ignored.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {
		if (component == sfrKomitent) {
			komitent = (Komitent) entity;
			nazivKomitenta.setText(komitent == null ? "" : komitent.getNaziv());
		} else if (component == tarifa) {
			tgr = (Tarifnagrupa) entity;
			// Shows the group's rate with a percent sign, for example 20 as "20%", or clears it
			// for null.
			stopa.setText(tgr == null ? "" : tgr.getStopa() + "%");
		}
	}
}
