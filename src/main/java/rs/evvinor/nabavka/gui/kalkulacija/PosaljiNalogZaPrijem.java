/*
 * Swing dialog that takes a Kalkulacija from the session, shows its oznDokumenta, komitent naziv
 * and item count with an editable date, and on the posalji action builds a Nalogprijem with one
 * Artikalnalogprijem per kalkulacija item. The order is linked to the Dokument found by the
 * kalkulacija's iddok, persisted in its own transaction, then appended to the cached Dokument's
 * list before the dialog closes.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikalnalogprijem;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nalogprijem;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

/**
 * Slanje naloga magacinu za prijem robe sa kalkulacije iz sesije ("kalkulacija_nalog"): jedan nalog
 * (status 0) sa svim stavkama kalkulacije.
 */
public class PosaljiNalogZaPrijem extends PzDialog {
	private static final long serialVersionUID = 1L;
	private PzPanel mainPanel;
	private PzPanelHeader header;
	private PzDateField dfDatum;
	private PzButton btnPosalji;
	private Kalkulacija kalkulacija;

	public PosaljiNalogZaPrijem(PzDialog parent) {
		super(parent);
		// Read before initGUI, which uses it for the header text and the item count.
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija_nalog");
		initGUI();
		// Must run after initGUI, because mainPanel is created there.
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A gradient stored in the session overrides the default one.
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {
		try {
			setTitle("Nalog magacinu za prijem robe");
			getContentPane().setLayout(new BorderLayout());

			header = new PzPanelHeader();
			header.setTitle("Nalog magacinu za prijem robe");
			header.setText("Dokument " + kalkulacija.getOznDokumenta() + ", dobavljač " + kalkulacija.getKomitent().getNaziv());
			header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
			getContentPane().add(header, BorderLayout.NORTH);

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			// Only the last row and column have non-zero weights, so extra space goes to them and
			// the fields keep their fixed sizes.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.rowHeights = new int[] {15, 27, 27, 45};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {20, 120, 130, 7};
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			mainPanel.add(new JLabel("Datum naloga"), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			dfDatum = new PzDateField();
			dfDatum.setVal(PzDateUtility.getCurrentDate());
			mainPanel.add(dfDatum, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));

			mainPanel.add(new JLabel("Broj stavki"), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 5), 0, 0));
			// The count is read once when the dialog is built and does not follow later changes to
			// the list.
			mainPanel.add(new JLabel(String.valueOf(kalkulacija.getArtikalkalkulacijas().size())), new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));

			btnPosalji = new PzButton();
			mainPanel.add(btnPosalji, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
			btnPosalji.setText("Pošalji nalog (CTRL+W)");
			btnPosalji.setFont(new Font("Tahoma", Font.BOLD, 12));
			btnPosalji.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
			btnPosalji.setPreferredSize(new Dimension(210, 33));
			btnPosalji.setActionCommand("posalji");
			btnPosalji.addActionListener(this);
			btnPosalji.setShortcut("ctrl+w");

			// pack computes preferred sizes, then setSize fixes the window at 400 by 250.
			pack();
			setSize(400, 250);
			setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any command other than posalji returns early; the cast expects every registered source
		// to be a PzButton.
		if (!((PzButton) e.getSource()).getActionCommand().equals("posalji")) return;
		// The EntityManager from PzEntityManager.getEm is closed in finally on every path.
		EntityManager em = PzEntityManager.getEm();
		try {
			Nalogprijem nalog = new Nalogprijem();
			nalog.setStatus(0);
			// An empty date field falls back to today's date.
			nalog.setDatum(dfDatum.getVal() != null ? dfDatum.getVal() : PzDateUtility.getCurrentDate());
			// Items are added before the transaction begins; each takes sfrProizvod from the
			// kalkulacija item's key and its kolicina, so a kalkulacija without items yields an
			// order with none.
			for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
				nalog.getArtikalnalogprijems().add(new Artikalnalogprijem(nalog, ak.getId().getSfrProizvod(), ak.getKolicina()));
			}
			em.getTransaction().begin();
			// find runs inside the transaction, so the Dokument is managed by this EntityManager
			// when persist links it to the order.
			nalog.setDokument(em.find(Dokument.class, kalkulacija.getIdDok()));
			em.persist(nalog);
			em.getTransaction().commit();
			// The order is added to the cached Dokument's list only after commit, so a failed send
			// leaves that list unchanged.
			kalkulacija.getDokument().getNalogprijems().add(nalog);
			dispose();
		} catch (Exception ex) {
			// Rolls back only when a transaction is active, since the failure can happen before
			// begin.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}
	}
}
