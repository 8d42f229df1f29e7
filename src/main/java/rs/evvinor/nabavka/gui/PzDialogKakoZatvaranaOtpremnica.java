/*
 * A Swing dialog for checking how a Kalkulacija found by supplier code and document mark was
 * closed. The user fills txtSfrDobavljaca and txtDokument, and setEntity copies the matching
 * Kalkulacija's amounts and date into the read-only fields. The Traži button runs actionPerformed,
 * which lists the Kalkulacija records joined to that mark in the table, with columns set by
 * setTableFilter. The two typed field values are the shared state read by entityExists,
 * actionPerformed and the fallback branch of setEntity, so the supplier code must be entered
 * before a document mark can match.
 */
package rs.evvinor.nabavka.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogUzmiDokument;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogKakoZatvaranaOtpremnica extends PzDialog {
	private static final long serialVersionUID = -7745443644331406254L;
	/**
	 * Holds the Kalkulacija rows loaded by actionPerformed; its columns come from the filter set
	 * in setTableFilter.
	 */
	private PzTable table;
	private PzFieldIndikator indOznakaDokumenta;
	private PzPanel pnlButton;
	private PzButton btnTrazi;
	private PzDoubleField txtNZK;
	private PzDoubleField txtNezatvoreniIznos;
	private PzDoubleField txtStornoIznos;
	private JLabel jLabel5;
	private PzDateField txtDatum;
	private PzDoubleField txtZatvoreniIznos;
	private PzDoubleField txtIznosOtpremnice;
	private PzFieldIndikator indDobavljac;
	private PzTextField txtNazivDobavljaca;
	private PzTextField txtSfrDobavljaca;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private PzPanel pnlPretraga;
	private PzPanelHeader header;

	private Radnajedinica rj;
	private PzTextField txtDokument;
	/**
	 * The last Kalkulacija shown in the amount fields, set by either the Kalkulacija branch or the
	 * fallback branch of setEntity.
	 */
	private Kalkulacija kalkulacija;
	/**
	 * Set only when setEntity receives a Komitent; its code is also put into the session.
	 */
	private Komitent komitent;

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event-dispatch thread with a bare JFrame as owner, for running
		// the dialog on its own.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogKakoZatvaranaOtpremnica inst = new PzDialogKakoZatvaranaOtpremnica(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Both GUI constructors differ only in the owner passed to PzDialog; each builds the full GUI.
	 */
	public PzDialogKakoZatvaranaOtpremnica(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogKakoZatvaranaOtpremnica(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("Kako je zatvarana otpremnica?");
			setSize(733, 603);
			AnchorLayout ancLy = new AnchorLayout();
			getContentPane().setLayout(ancLy);
			// The later 900x600 size replaces the 733x603 set above, and centring happens after it
			// so the final size is the one centred.
			setSize(900, 600);
			setLocationRelativeTo(null);
			{
				pnlPretraga = new PzPanel();
				// The search panel starts 70 pixels from the top, directly under the 70-pixel
				// header, and stretches with the width; with no bottom anchor its height comes
				// from the preferred 141.
				getContentPane().add(
						pnlPretraga,
						new AnchorConstraint(70, 996, 376, 2, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				GridBagLayout pnlPretragaLayout = new GridBagLayout();
				pnlPretraga.setPreferredSize(new java.awt.Dimension(878, 141));
				pnlPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
				// Five rows and seven columns; row 1 holds no component and serves as a gap, and
				// only the last column (weight 0.1) takes extra width.
				pnlPretragaLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1 };
				pnlPretragaLayout.rowHeights = new int[] { 7, 7, 7, 7, 7 };
				pnlPretragaLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				pnlPretragaLayout.columnWidths = new int[] { 141, 153, 38, 191, 139, 174, 7 };
				pnlPretraga.setLayout(pnlPretragaLayout);
				{
					jLabel1 = new JLabel();
					pnlPretraga.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel1.setText("Šifra dobavljača:");
				}
				{
					jLabel2 = new JLabel();
					pnlPretraga.add(jLabel2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel2.setText("Oznaka dokumenta:");
				}
				{
					jLabel3 = new JLabel();
					pnlPretraga.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel3.setText("Iznos otpremnice:");
				}
				{
					jLabel4 = new JLabel();
					pnlPretraga.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel4.setText("Zatvoreni iznos:");
				}
				{
					jLabel5 = new JLabel();
					pnlPretraga.add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel5.setText("Datum:");
				}
				{
					jLabel6 = new JLabel();
					pnlPretraga.add(jLabel6, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel6.setText("Stornirano:");
				}
				{
					jLabel7 = new JLabel();
					pnlPretraga.add(jLabel7, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel7.setText("Nezatvoreni iznos:");
				}
				{
					jLabel8 = new JLabel();
					pnlPretraga.add(jLabel8, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					jLabel8.setText("NZK:");
				}
				{
					txtSfrDobavljaca = new PzTextField();
					pnlPretraga.add(txtSfrDobavljaca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					txtSfrDobavljaca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);

				}
				{
					txtNazivDobavljaca = new PzTextField();
					pnlPretraga.add(txtNazivDobavljaca, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// Filled only by setEntity from the chosen Komitent, so the user cannot type
					// here.
					txtNazivDobavljaca.setEditable(false);
					txtNazivDobavljaca.setFocusable(false);
				}
				{
					indDobavljac = new PzFieldIndikator();
					pnlPretraga.add(indDobavljac, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				}
				{
					// This and the other amount and date fields are display-only, written by
					// setEntity and never read back.
					txtIznosOtpremnice = new PzDoubleField();
					pnlPretraga.add(txtIznosOtpremnice, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtIznosOtpremnice.setEditable(false);
					txtIznosOtpremnice.setFocusable(false);
				}
				{
					txtZatvoreniIznos = new PzDoubleField();
					pnlPretraga.add(txtZatvoreniIznos, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtZatvoreniIznos.setEditable(false);
					txtZatvoreniIznos.setFocusable(false);
				}
				{
					txtDatum = new PzDateField();
					pnlPretraga.add(txtDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtDatum.setEditable(false);
					txtDatum.setFocusable(false);
				}
				{
					txtStornoIznos = new PzDoubleField();
					pnlPretraga.add(txtStornoIznos, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtStornoIznos.setEditable(false);
					txtStornoIznos.setFocusable(false);
				}
				{
					txtNezatvoreniIznos = new PzDoubleField();
					pnlPretraga.add(txtNezatvoreniIznos, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtNezatvoreniIznos.setEditable(false);
					txtNezatvoreniIznos.setFocusable(false);
				}
				{
					txtNZK = new PzDoubleField();
					pnlPretraga.add(txtNZK, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtNZK.setEditable(false);
					txtNZK.setFocusable(false);
				}
				{
					pnlButton = new PzPanel();
					// Spans grid rows 2 to 4 of column 5, so the button sits beside the three rows
					// of amounts.
					pnlPretraga.add(pnlButton, new GridBagConstraints(5, 2, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						btnTrazi = new PzButton();
						pnlButton.add(btnTrazi);
						btnTrazi.setText("Traži");
						btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/nabavka/resource/img/find.png")));
						btnTrazi.setPreferredSize(new Dimension(137, 31));
						btnTrazi.setActionCommand("trazi");
						// The dialog itself is the listener, so a click reaches actionPerformed
						// below.
						btnTrazi.addActionListener(this);
					}
				}
				{
					indOznakaDokumenta = new PzFieldIndikator();
					pnlPretraga.add(indOznakaDokumenta, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				}
				{
					// Overridden so the field counts as valid only if an archived, non-cancelled
					// Kalkulacija of either of the two sub-types has this mark for the supplier
					// code typed now. An empty or wrong supplier code makes every mark fail.
					txtDokument = new PzTextField() {
						public boolean entityExists() {
							String q = "SELECT k FROM Kalkulacija k where k.arhiviran = 1 and "
									+ "(k.podTip=:otp or k.podTip=:pren) and k.storno=0 and k.komitent.sfrKomitent=:sfrKomit and k.oznDokumenta=:brdok";
							EntityManager em = PzEntityManager.getEm();
							Query query = em.createQuery(q)
									.setParameter("brdok", txtDokument.getVal())
									.setParameter("otp", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)
									.setParameter("pren", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
									.setParameter("sfrKomit", txtSfrDobavljaca.getVal());
							// Any match, even one of several rows with the same mark, counts as
							// existing.
							if (query.getResultList().size() > 0)
								return true;
							return false;
						}
					};
					// Column 5 of row 0, next to its label in column 4, with its indicator in
					// column 6.
					pnlPretraga.add(txtDokument, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					txtDokument.setFKField(Kalkulacija.class, PzDialogUzmiDokument.class, true, null);
				}
			}
			{
				header = new PzPanelHeader();
				getContentPane().add(
						header,
						new AnchorConstraint(0, 1000, 125, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				header.setPreferredSize(new java.awt.Dimension(884, 70));
				header.setTitle("Pregled zapisnika za otpremnicu");
			}
			{
				jScrollPane1 = new JScrollPane();
				// The list starts 214 pixels from the top (70 header plus 141 search panel plus a
				// small gap), and its bottom is kept at 995/1000 of the height, so only the table
				// grows when the dialog is resized.
				getContentPane().add(
						jScrollPane1,
						new AnchorConstraint(214, 1000, 995, 2, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_ABS));
				jScrollPane1.setPreferredSize(new java.awt.Dimension(882, 345));
				jScrollPane1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				table = new PzTable();
				// The filter is set before any data so the table knows its five columns when
				// actionPerformed calls setData.
				setTableFilter(table);
				jScrollPane1.setViewportView(table);
			}
			// Indicators are attached only here, after both they and their fields have been
			// created.
			txtDokument.setStateIndikator(indOznakaDokumenta);
			txtSfrDobavljaca.setStateIndikator(indDobavljac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// Runs on any action event, whatever its command. It matches on the document mark and
		// the supplier, and lists the archived, non-cancelled records joined to a non-cancelled
		// Kalkulacija with that mark.
		String query = "SELECT z FROM Kalkulacija z JOIN z.kalkulacijazapisniks2 kz JOIN kz.kalkulacija k WHERE z.arhiviran = 1 AND z.storno = 0 AND k.oznDokumenta = :kalk AND k.storno = 0 AND k.komitent.sfrKomitent = :sfr";
		Query q = em.createQuery(query).setParameter("kalk", txtDokument.getVal()).setParameter("sfr", txtSfrDobavljaca.getVal());
		@SuppressWarnings("unchecked")
		Vector<Kalkulacija> zapisnik = (Vector<Kalkulacija>) q.getResultList();
		// Rows are shown through the filter from setTableFilter.
		table.setData((List) zapisnik, Kalkulacija.class);
		table.getTableHeader().setFocusable(false);
		// Focus moves to the table and, when any rows came back, the first row is selected so
		// keyboard navigation starts at the top. An empty result leaves nothing selected.
		table.requestFocusInWindow();
		if (table.getDataSize() > 0)
			table.setRowSelectionInterval(0, 0);
	}

	/**
	 * Maps each Kalkulacija to five cells, supplier code and name, mark, date and amount, in the
	 * same order as the column names returned below.
	 */
	public void setTableFilter(PzTable table) {
		table.setFilter(new PzEntityFilter() {
			public Object[] getValues(PzEntity entity) {
				Kalkulacija k = (Kalkulacija) entity;
				return new Object[] { k.getKomitent().getSfrKomitent(), k.getKomitent().getNaziv(),
						k.getOznDokumenta(), k.getDatum(), k.getIznos() };
			}

			public String[] getColumnNames() {
				return new String[] { "Šifra dob.", "Naziv dob.", "Br. dokumenta", "Datum dok.", "Iznos" };
			}
		});
	}

	/**
	 * Receives an entity together with the field it is meant for. A Komitent fills the supplier
	 * fields. A Kalkulacija fills the document and amount fields. Any other value, including null
	 * (instanceof is false for null), makes the method look the Kalkulacija up again from the two
	 * typed values.
	 */
	public void setEntity(PzEntity entity, Component component) {

		if (entity instanceof Komitent) {
			komitent = (Komitent) entity;
			txtSfrDobavljaca.setVal(komitent.getSfrKomitent());
			((PzTextField) component).setVal(((Komitent) entity).getSfrKomitent());
			txtNazivDobavljaca.setVal(((Komitent) entity).getNaziv());
			// The supplier code is also stored in the session under "sfrKomitent", where code
			// outside this dialog can read it.
			getSession().putParameter("sfrKomitent", komitent.getSfrKomitent());
		} else if (entity instanceof Kalkulacija) {
			kalkulacija = (Kalkulacija) entity;
			((PzTextField) component).setVal(((Kalkulacija) entity).getOznDokumenta());
			txtDokument.setVal(kalkulacija.getOznDokumenta());
			txtIznosOtpremnice.setVal(kalkulacija.getIznos());
			txtStornoIznos.setVal(kalkulacija.getStornoIznos());
			txtZatvoreniIznos.setVal(kalkulacija.getUkupnoFakturisano());
			// Unclosed amount = amount − cancelled − total invoiced. For example, 1000 − 100 − 600
			// gives 300.
			txtNezatvoreniIznos.setVal((kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos())).subtract(kalkulacija
					.getUkupnoFakturisano()));
			txtDatum.setVal(kalkulacija.getDatum());
		} else {
			// Uses the same sub-type, archive and cancel rules as entityExists, so any mark that
			// field accepts is found here too.
			String q = "SELECT k FROM Kalkulacija k where k.arhiviran = 1 and "
					+ "(k.podTip=:otpr or k.podTip=:pren) and k.storno=0 and k.komitent.sfrKomitent=:sfrKomit and k.oznDokumenta=:brdok";
			EntityManager em = PzEntityManager.getEm();
			Query query = em.createQuery(q)
					.setParameter("otpr", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)
					.setParameter("pren", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
					.setParameter("sfrKomit", txtSfrDobavljaca.getVal()).setParameter("brdok", txtDokument.getVal());
			// With no match the method returns quietly and the amount and date fields keep their
			// previous values; with several matches (the same mark twice) the first one is shown.
			List<?> nadjeni = query.getResultList();
			if (nadjeni.size() == 0)
				return;
			kalkulacija = (Kalkulacija) nadjeni.get(0);
			txtDokument.setVal(kalkulacija.getOznDokumenta());
			txtIznosOtpremnice.setVal(kalkulacija.getIznos());
			txtStornoIznos.setVal(kalkulacija.getStornoIznos());
			txtZatvoreniIznos.setVal(kalkulacija.getUkupnoFakturisano());
			txtNezatvoreniIznos.setVal((kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos())).subtract(kalkulacija
					.getUkupnoFakturisano()));
			txtDatum.setVal(kalkulacija.getDatum());
		}
	}

	/**
	 * Returns an instance built by the Boolean constructor, so no components exist and every GUI
	 * field is null.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogKakoZatvaranaOtpremnica(Boolean.FALSE);
	}

	/**
	 * Constructor for the GUI builder; does not build the GUI.
	 */
	public PzDialogKakoZatvaranaOtpremnica(Boolean initGUI) {
	}

}
