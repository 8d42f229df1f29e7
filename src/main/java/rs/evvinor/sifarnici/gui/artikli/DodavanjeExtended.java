/*
 * Form for entering and saving a new Artikal. insertArtikal puts a template article in the shared
 * session under NOVI_ARTIKAL, opens this dialog modally through showDialog, then reads and clears
 * INSERTED_ARTIKAL. The constructor takes the template (or a blank Artikal), clears the result
 * key, builds the field grid and copies the template into the fields. snimi validates the form and
 * checks that the tax group is a PDV group. It then copies the fields into the article, re-reads
 * its related entities in a new EntityManager and persists it in one transaction.
 */
package rs.evvinor.sifarnici.gui.artikli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Unos novog artikla. Polja popunjava artikal iz sesije ("NOVI_ARTIKAL"); snimljeni artikal ostaje
 * u sesiji pod "INSERTED_ARTIKAL" (null kad korisnik odustane).
 */
public class DodavanjeExtended extends PzDialog {

	/**
	 * The template object itself when one was given, so saving changes the caller's object.
	 */
	private final Artikal artikal;
	private final PzPanel panel = new PzPanel();
	private final PzTextField tfSifra = new PzTextField();
	private final PzTextField tfNaziv = new PzTextField();
	private final PzTextField tfBliziOpis = new PzTextField();
	private final PzTextField tfJedMere = new PzTextField();
	private final PzTextField tfKatBroj = new PzTextField();
	private final PzTextField tfDobSifra = new PzTextField();
	private final PzDoubleField tfTezina = new PzDoubleField();
	private final PzTextField tfDobavljac = new PzTextField();
	private final PzTextField tfTarifa = new PzTextField();
	/**
	 * These labels show the chosen supplier's name and the tax group's rate next to their code
	 * fields.
	 */
	private final JLabel lblDobavljac = new JLabel();
	private final JLabel lblStopa = new JLabel();

	public DodavanjeExtended(PzDialog parent) {
		super(parent);
		// The key is visible here because a dialog opened from another PzDialog shares its
		// session.
		Artikal a = (Artikal) getSession().getParameter("NOVI_ARTIKAL");
		artikal = a != null ? a : new Artikal();
		// Cleared first so that closing without saving leaves null as the result.
		getSession().putParameter("INSERTED_ARTIKAL", null);
		napraviGUI();
		popuni();
	}

	/** Otvara unos novog artikla popunjen datim artiklom; vraća snimljeni artikal ili null. */
	public static Artikal insertArtikal(PzDialog parent, Artikal artikal) {
		parent.getSession().putParameter("NOVI_ARTIKAL", artikal);
		// showDialog blocks until the modal dialog closes, so the result is read only after the
		// user saved or cancelled.
		parent.showDialog(DodavanjeExtended.class);
		Artikal snimljen = (Artikal) parent.getSession().getParameter("INSERTED_ARTIKAL");
		// Both keys are cleared so a later call sees neither this template nor this result.
		parent.getSession().putParameter("INSERTED_ARTIKAL", null);
		parent.getSession().putParameter("NOVI_ARTIKAL", null);
		return snimljen;
	}

	private void napraviGUI() {
		setTitle("Novi artikal");
		PzPanelHeader header = new PzPanelHeader();
		header.setTitle("Novi artikal");
		header.setText("Unesite podatke o novom artiklu i snimite ih (Ctrl+W).");
		header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add.png")));
		getContentPane().add(header, BorderLayout.NORTH);

		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setTransferFocusOnEnter(true);
		getContentPane().add(panel, BorderLayout.CENTER);

		// The code field is set up against the Artikal key, with messages for an empty code and
		// for a code that already exists.
		tfSifra.setPKField(Artikal.class, null);
		tfSifra.setMsgEmptyField("Šifra artikla ne može ostati prazna.");
		tfSifra.setMsgEntityExists("Artikal sa ovom šifrom već postoji.");
		tfDobavljac.setFKField(Komitent.class, PzDialogKomintenti.class, false, null);
		// The tax code is upper-cased and limited to five characters.
		tfTarifa.setToUpperCase(true);
		tfTarifa.setMaxLength(5);
		tfTarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);

		// Only the code row gets a state indicator in the third column. The supplier and tax rows
		// use that column for their name and rate labels.
		red(0, "Šifra artikla", tfSifra, indikator(tfSifra));
		red(1, "Naziv", tfNaziv, null);
		red(2, "Bliži opis", tfBliziOpis, null);
		red(3, "Jedinica mere", tfJedMere, null);
		red(4, "Kataloški broj", tfKatBroj, null);
		red(5, "Šifra dobavljača za artikal", tfDobSifra, null);
		red(6, "Težina (kg)", tfTezina, null);
		red(7, "Dobavljač", tfDobavljac, lblDobavljac);
		red(8, "Tarifna grupa PDV", tfTarifa, lblStopa);

		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		PzButton btnSnimi = new PzButton();
		btnSnimi.setText("Snimi (Ctrl+W)");
		btnSnimi.setActionCommand("snimi");
		btnSnimi.setShortcut("ctrl+w");
		btnSnimi.addActionListener(this);
		dugmad.add(btnSnimi);
		PzButton btnOdustani = new PzButton();
		btnOdustani.setText("Odustani");
		btnOdustani.setActionCommand("odustani");
		btnOdustani.addActionListener(this);
		dugmad.add(btnOdustani);
		getContentPane().add(dugmad, BorderLayout.SOUTH);

		setFirstComponentInFocus(tfSifra);
		setSize(560, 420);
	}

	/**
	 * Attaches a new indicator to the field and returns it for placement in the grid.
	 */
	private PzFieldIndikator indikator(PzTextField f) {
		PzFieldIndikator ind = new PzFieldIndikator();
		f.setStateIndikator(ind);
		return ind;
	}

	/**
	 * One form row: the label goes in column 0 and the field in column 1 with weight 1.0. An
	 * optional component goes in column 2 with weight 0.5, so extra width splits 2:1 between field
	 * and component.
	 */
	private void red(int y, String tekst, JComponent polje, JComponent desno) {
		panel.add(new JLabel(tekst), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 10), 0, 0));
		panel.add(polje, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
		if (desno != null)
			panel.add(desno, new GridBagConstraints(2, y, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
	}

	/**
	 * The supplier label is filled only when the template has a supplier. The PDV group goes
	 * through setEntity, so its code and rate label are set exactly as after a lookup.
	 */
	private void popuni() {
		tfSifra.setVal(artikal.getSfrProizvod());
		tfNaziv.setVal(artikal.getNaziv());
		tfBliziOpis.setVal(artikal.getBliziOpis());
		tfJedMere.setVal(artikal.getJedMere());
		tfKatBroj.setVal(artikal.getKatBroj());
		tfDobSifra.setVal(artikal.getDobSifra());
		tfTezina.setVal(artikal.getTezina());
		if (artikal.getDobavljac() != null) {
			tfDobavljac.setVal(artikal.getDobavljac().getSfrKomitent());
			lblDobavljac.setText(artikal.getDobavljac().getNaziv());
		}
		Tarifnagrupa pdv = artikal.getTarifnaGrupa("PDV");
		if (pdv != null)
			setEntity(pdv, tfTarifa);
	}

	@Override
	public void setEntity(PzEntity e, Component field) {
		if (e instanceof Komitent && field == tfDobavljac) {
			tfDobavljac.setVal(((Komitent) e).getSfrKomitent());
			lblDobavljac.setText(((Komitent) e).getNaziv());
		} else if (e instanceof Tarifnagrupa && field == tfTarifa) {
			tfTarifa.setVal(((Tarifnagrupa) e).getOznTarGr());
			lblStopa.setText(((Tarifnagrupa) e).getStopa() + "%");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Anything other than snimi closes without saving, which leaves INSERTED_ARTIKAL null.
		if ("snimi".equals(((PzButton) e.getSource()).getActionCommand()))
			snimi();
		else
			dispose();
	}

	private void snimi() {
		// Form validation runs first, then the name must be non-empty after trimming.
		if (!panel.validateForm(true))
			return;
		if (tfNaziv.getVal().trim().isEmpty()) {
			PzSwingUtility.showErrorMessage(this, "Morate uneti naziv artikla.");
			tfNaziv.requestFocusInWindow();
			return;
		}
		EntityManager em = null;
		try {
			em = PzEntityManager.getEm();
			// The tax code is looked up in this EntityManager. A missing group, one without
			// Vrstatg or one of another kind stops the save before any transaction begins.
			Tarifnagrupa pdv = em.find(Tarifnagrupa.class, tfTarifa.getVal());
			if (pdv == null || pdv.getVrstatg() == null || !"PDV".equals(pdv.getVrstatg().getOznVrstaTG())) {
				PzSwingUtility.showErrorMessage(this, "Izabrana tarifna grupa nije grupa za PDV.");
				tfTarifa.requestFocusInWindow();
				return;
			}
			// Everything up to commit runs in one transaction, which the catch block rolls back on
			// failure.
			em.getTransaction().begin();
			artikal.setSfrProizvod(tfSifra.getVal().trim());
			artikal.setNaziv(tfNaziv.getVal().trim());
			artikal.setBliziOpis(tfBliziOpis.getVal());
			artikal.setJedMere(tfJedMere.getVal());
			artikal.setKatBroj(tfKatBroj.getVal());
			artikal.setDobSifra(tfDobSifra.getVal());
			artikal.setTezina(tfTezina.getVal());
			String sfrDobavljac = tfDobavljac.getVal().trim();
			// An empty supplier code clears the supplier. Otherwise the Komitent is loaded by
			// code, and em.find yields null when there is none.
			artikal.setDobavljac(sfrDobavljac.isEmpty() ? null : em.find(Komitent.class, sfrDobavljac));
			// Producer, model and goods group come from the template. They are re-read by key, so
			// the persisted article refers to entities managed by this EntityManager and not to
			// objects loaded elsewhere.
			if (artikal.getProizvodjac() != null)
				artikal.setProizvodjac(em.find(Komitent.class, artikal.getProizvodjac().getSfrKomitent()));
			if (artikal.getModel() != null)
				artikal.setModel(em.find(Model.class, artikal.getModel().getOznModel()));
			if (artikal.getRobnagrupa() != null)
				artikal.setRobnagrupa(em.find(Robnagrupa.class, artikal.getRobnagrupa().getOznRobGr()));
			// The new list starts with the chosen PDV group and keeps the template's groups of
			// other kinds, re-read by code. Template groups without Vrstatg and old PDV groups are
			// dropped. For example, a template with PDV group P1 and other group Q, with P2
			// chosen, gives [P2, Q].
			List<Tarifnagrupa> grupe = new Vector<>();
			grupe.add(pdv);
			if (artikal.getTarifneGrupe() != null)
				for (Tarifnagrupa t : artikal.getTarifneGrupe())
					if (t.getVrstatg() != null && !"PDV".equals(t.getVrstatg().getOznVrstaTG()))
						grupe.add(em.find(Tarifnagrupa.class, t.getOznTarGr()));
			artikal.setTarifneGrupe(grupe);
			em.persist(artikal);
			em.getTransaction().commit();
			// The result is stored only after a successful commit, so insertArtikal sees null
			// after any failure.
			getSession().putParameter("INSERTED_ARTIKAL", artikal);
			dispose();
		} catch (Exception ex) {
			// Rolls back only an active transaction; a failure in the lookups before begin has
			// none.
			if (em != null && em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			if (em != null)
				em.close();
		}
	}
}
