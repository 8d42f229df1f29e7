/*
 * Dialog showing all saved lists (Lista) and the transformers supplied by the registered
 * DokumentTransformerCollection instances. F2 turns the selected list into a document saved
 * through PzDokumentManager. F3 asks the selected transformer for a document, stores its
 * transformation as a new list, and reloads the list view. Each operation uses its own
 * EntityManager and transaction; on failure it rolls back and reports through the exception
 * handler, and it always closes the EntityManager. The dialog declines to open when no transformer
 * is registered.
 */
package rs.evvinor.core.transformation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Liste i registrovani transformatori: lista u dokument u pripremi, ili dokument u novu listu.
 */
public class PzDialogTransformacijaListe extends PzDialog {
	private static final long serialVersionUID = 1L;

	private final JList<Lista> liste = new JList<Lista>();
	private final JComboBox<DokumentTransformer> transformatori = new JComboBox<DokumentTransformer>();

	/**
	 * Transformers are added in collection order, then in each collection's own order. The combo
	 * must be filled in the constructor, because shouldBeShown is checked right after
	 * construction.
	 */
	public PzDialogTransformacijaListe(JFrame frame) {
		super(frame);
		initGUI();
		for (DokumentTransformerCollection c : PzApplication.getApplication().getDokumentTransformerRegistry()) {
			for (DokumentTransformer t : c.getTransformers()) transformatori.addItem(t);
		}
		ucitajListe();
	}

	private void initGUI() {
		setTitle("Transformacija liste");
		setId("DIALOG_TRANSFORMACIJA_LISTE");
		setSize(520, 400);
		JPanel izbor = new JPanel(new FlowLayout(FlowLayout.LEFT));
		izbor.add(new JLabel("Transformator:"));
		izbor.add(transformatori);
		getContentPane().add(izbor, BorderLayout.NORTH);
		liste.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
				Lista l = (Lista) value;
				// The customer part is optional; a list with a customer shows as "Lista 12 - "
				// followed by the customer name.
				String text = "Lista " + l.getIdLista() + (l.getKomitent() == null ? "" : " - " + l.getKomitent().getNaziv());
				return super.getListCellRendererComponent(list, text, index, sel, focus);
			}
		});
		getContentPane().add(new JScrollPane(liste), BorderLayout.CENTER);
		transformatori.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
				// The null check covers rendering an empty combo box.
				String text = value == null ? "" : ((DokumentTransformer) value).getName();
				return super.getListCellRendererComponent(list, text, index, sel, focus);
			}
		});
		JPanel komande = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The action commands "dokument" and "lista" are what actionPerformed dispatches on.
		komande.add(dugme("Lista u dokument (F2)", "dokument", "F2"));
		komande.add(dugme("Dokument u listu (F3)", "lista", "F3"));
		getContentPane().add(komande, BorderLayout.SOUTH);
	}

	private PzButton dugme(String text, String command, String shortcut) {
		PzButton b = new PzButton();
		b.setText(text);
		b.setActionCommand(command);
		b.setShortcut(shortcut);
		b.addActionListener(this);
		return b;
	}

	@Override
	public boolean shouldBeShown() {
		// With no transformers, the dialog shows the message itself over its owner and returns
		// false, so createDialog disposes it.
		if (transformatori.getItemCount() > 0) return true;
		JOptionPane.showMessageDialog(getOwner(), "Nema registrovanih transformatora.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	private void ucitajListe() {
		EntityManager em = PzEntityManager.getEm();
		try {
			@SuppressWarnings("unchecked")
			List<Lista> rezultat = em.createQuery("SELECT l FROM Lista l ORDER BY l.idLista").getResultList();
			liste.setListData(new Vector<Lista>(rezultat));
		} finally {
			em.close();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DokumentTransformer t = (DokumentTransformer) transformatori.getSelectedItem();
		// Nothing happens without a selected transformer, and F2 also does nothing while no list
		// is selected.
		if (t == null) return;
		if ("dokument".equals(e.getActionCommand()) && liste.getSelectedValue() != null) {
			listaUDokument(t, liste.getSelectedValue());
		} else if ("lista".equals(e.getActionCommand())) {
			dokumentUListu(t);
		}
	}

	/** Pravi dokument u pripremi od liste; vraća ga, ili null kada je korisnik odustao ili je došlo do greške. */
	public PzDokument listaUDokument(DokumentTransformer t, Lista izabrana) {
		// The transformer is asked for document parameters before any EntityManager is opened;
		// null means the user cancelled.
		HashMap<String, Object> parameters = t.getDokumentParameters(this, izabrana);
		if (parameters == null) return null;
		EntityManager em = PzEntityManager.getEm();
		try {
			// The selected list is read again in this EntityManager so its items can be loaded and
			// their product codes resolved.
			Lista l = em.find(Lista.class, izabrana.getIdLista());
			List<Artikallista> nepostojeci = new Vector<Artikallista>();
			for (Artikallista al : l.getArtikallistas()) {
				// An item counts as nonexistent when it has no product code or its code is not
				// found as Artikal.
				if (al.getSfrProizvod() == null || em.find(Artikal.class, al.getSfrProizvod()) == null) nepostojeci.add(al);
			}
			if (!nepostojeci.isEmpty()) {
				// A transformer that does not accept such items makes the operation fail through
				// the catch below. Otherwise handleNonExistent runs with the same EntityManager,
				// before the transaction begins.
				if (!t.acceptsNonExistent()) throw new TransformationException("Lista sadrži artikle kojih nema u šifarniku artikala.");
				t.handleNonExistent(this, nepostojeci, em);
			}
			// Building and saving the document share one transaction, so a failure in either
			// leaves nothing saved.
			em.getTransaction().begin();
			PzDokument d = t.toDokument(l, parameters, em);
			PzDokumentManager.getInstance().snimiDokument(d, true, null, em);
			em.getTransaction().commit();
			JOptionPane.showMessageDialog(this, "Dokument je napravljen i nalazi se u pripremi.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			return d;
		} catch (Exception ex) {
			// Rolls back only an active transaction, so a failure before begin, such as the
			// nonexistent-item check, skips the rollback.
			rollback(em);
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}
		return null;
	}

	/** Pravi novu listu od dokumenta koji transformator izabere; vraća je, ili null. */
	public Lista dokumentUListu(DokumentTransformer t) {
		PzDokument d = t.getDokumentToTransform(this);
		if (d == null) return null;
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Lista l = t.toLista(d, new HashMap<String, Object>(), em);
			// The items are taken off the list so it can be persisted alone first. getIdLista is
			// then read before commit and copied into each item's key, which toLista left with a
			// null list id.
			List<Artikallista> stavke = new Vector<Artikallista>(l.getArtikallistas());
			l.getArtikallistas().clear();
			em.persist(l);
			for (Artikallista al : stavke) {
				al.getId().setIdLista(l.getIdLista());
				al.setLista(l);
				l.getArtikallistas().add(al);
				em.persist(al);
			}
			em.getTransaction().commit();
			// The view is reloaded so the new list shows up.
			ucitajListe();
			JOptionPane.showMessageDialog(this, "Napravljena je lista " + l.getIdLista() + ".", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			return l;
		} catch (Exception ex) {
			rollback(em);
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}
		return null;
	}

	private static void rollback(EntityManager em) {
		if (em.getTransaction().isActive()) em.getTransaction().rollback();
	}
}
