/*
 * Common base for the code-table lookup dialogs: a header, a search field and a PzTable. Every
 * edit of the search field calls osvezi. osvezi builds a %TEXT% pattern, asks the subclass's trazi
 * for matching rows through a fresh EntityManager and selects the first row. Enter, a double click
 * or the Izaberi button run izaberi, which hands the row to the lookup field that opened the
 * dialog. With no lookup field, izaberi keeps the row for getIzabran and disposes. Subclasses call
 * osvezi at the end of their own constructors, after any fields trazi needs are set.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Zajednička osnova pretraživača šifarnika: zaglavlje, polje za pretragu i tabela redova iz baze.
 * Izabrani red (Enter ili dvoklik u tabeli, dugme "Izaberi") ide polju koje je otvorilo pretraživač, a kad
 * polja nema, ostaje u {@link #getIzabran()} i prozor se zatvara.
 */
abstract class PzSifarnikBrowser extends PzDialog {

	/**
	 * Row cap that subclass queries pass to setMaxResults.
	 */
	static final int MAX_REDOVA = 1000;

	protected final PzTable table = new PzTable();
	private final JTextField tfTrazi = new JTextField(20);
	/**
	 * Entity type handed to the table together with every result list.
	 */
	private final Class<? extends PzEntity> entityClass;
	/**
	 * Row chosen when no lookup field opened the dialog; it stays null on cancel.
	 */
	private PzEntity izabran;

	PzSifarnikBrowser(PzDialog parent, String naslov, Class<? extends PzEntity> entityClass, PzEntityFilter filter) {
		super(parent);
		this.entityClass = entityClass;
		setTitle(naslov);
		table.setFilter(filter);
		// Only the GUI is built here. Loading data is left to the subclass constructor, whose
		// fields are not yet assigned at this point.
		napraviGUI(naslov);
	}

	/** Redovi šifarnika čiji kod ili naziv sadrži tekst; uzorak je oblika "%TEKST%". */
	protected abstract List<?> trazi(EntityManager em, String uzorak);

	private void napraviGUI(String naslov) {
		PzPanelHeader header = new PzPanelHeader();
		header.setTitle(naslov);
		header.setText("Upišite deo šifre ili naziva; Enter bira označeni red.");
		getContentPane().add(header, BorderLayout.NORTH);

		JPanel centar = new JPanel(new BorderLayout(5, 5));
		centar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel pretraga = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pretraga.add(new JLabel("Traži:"));
		pretraga.add(tfTrazi);
		centar.add(pretraga, BorderLayout.NORTH);
		centar.add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(centar, BorderLayout.CENTER);

		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		PzButton btnIzaberi = new PzButton();
		btnIzaberi.setText("Izaberi");
		btnIzaberi.setActionCommand("izaberi");
		btnIzaberi.addActionListener(this);
		dugmad.add(btnIzaberi);
		PzButton btnOdustani = new PzButton();
		btnOdustani.setText("Odustani");
		btnOdustani.setActionCommand("odustani");
		btnOdustani.addActionListener(this);
		dugmad.add(btnOdustani);
		getContentPane().add(dugmad, BorderLayout.SOUTH);

		// Every insert, removal or attribute change re-runs the query, so each keystroke costs one
		// database round trip.
		tfTrazi.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				osvezi();
			}

			public void removeUpdate(DocumentEvent e) {
				osvezi();
			}

			public void changedUpdate(DocumentEvent e) {
				osvezi();
			}
		});
		// Enter or Down moves focus from the search field to the table, where Enter then picks the
		// marked row.
		tfTrazi.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_DOWN)
					table.requestFocusInWindow();
			}
		});
		// Replaces the table's Enter action, which the base table also fires on a left double
		// click.
		table.setEnterAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				izaberi();
			}
		});
		setFirstComponentInFocus(tfTrazi);
		setSize(700, 500);
	}

	/** Ponovo čita redove po tekstu iz polja za pretragu i označava prvi. */
	protected void osvezi() {
		// Typing " ab " gives %AB%. An empty field gives %%, which matches every non-null value.
		String uzorak = "%" + tfTrazi.getText().trim().toUpperCase() + "%";
		EntityManager em = null;
		try {
			em = PzEntityManager.getEm();
			// The result list is wrapped in a new Vector and passed to the table with the entity
			// class.
			table.setData(new Vector<Object>(trazi(em, uzorak)), entityClass);
			if (table.getRowCount() > 0)
				table.setRowSelectionInterval(0, 0);
		} catch (Exception e) {
			// On failure setData is never reached, so the table keeps its previous rows.
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			// The EntityManager is closed on every path, so the rows shown are detached entities.
			if (em != null)
				em.close();
		}
	}

	/**
	 * Does nothing when no row is selected, for example when the result is empty.
	 */
	private void izaberi() {
		PzEntity e = table.getSelectedEntity();
		if (e == null)
			return;
		// In lookup mode lookupSelected passes the entity on and disposes. Otherwise the entity
		// waits for a caller blocked on the modal dialog, such as PzDialogRJ.izbor.
		if (getLookupField() != null) {
			lookupSelected(e);
		} else {
			izabran = e;
			dispose();
		}
	}

	PzEntity getIzabran() {
		return izabran;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command, that is Odustani, closes the dialog without a selection.
		if ("izaberi".equals(((PzButton) e.getSource()).getActionCommand()))
			izaberi();
		else
			dispose();
	}
}
