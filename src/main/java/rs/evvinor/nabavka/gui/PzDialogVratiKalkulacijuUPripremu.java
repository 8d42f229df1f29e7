/*
 * Lets the user pick one archived calculation in a chosen unit and then either return it to
 * preparation or hand it back to the calling dialog. The unit is chosen first in shouldBeShown and
 * stored in rj; every lookup filters by it. The user looks the calculation up either by its number
 * or by supplier code plus document mark. Input verifiers on those fields call getKalkulacija,
 * which stores the single match in the shared kalkulacija field and fills the other fields.
 * Pressing the confirm button runs actionPerformed, which either reverts the calculation in one
 * transaction (stock, archive flags, log, tax rows) or puts it into the session under
 * "kalkulacija".
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.korekcije.UzmiDokument;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogVratiKalkulacijuUPripremu extends PzDialog {
	private PzPanel pnlGlavni;
	private PzRadioGroup<String> panelRBs;
	private PzPanel pnlFields;
	private JPanel pnlButton;
	private PzTextField tfOznakaDokumenta;
	private PzTextField tfNazivDobavljaca;
	private PzTextField tfSifraDobavljaca;
	private PzNumericOnlyTextField tfBrojKalkulacije;
	private JLabel lblOznakaDokumenta;
	private JLabel lblSifraDobavljaca;
	private PzPanel pnlRadioButton;
	private JLabel lblBrojKalkulacije;
	private PzButton btnPotvrdi;	
	/**
	 * Unit chosen in shouldBeShown; getKalkulacija binds it as a query parameter, so shouldBeShown
	 * must have returned true before any lookup field is used.
	 */
	private Radnajedinica rj;
	/**
	 * Holds the single match from the last lookup, or null after a failed lookup or cleanFields;
	 * actionPerformed works only on this object.
	 */
	private Kalkulacija kalkulacija;
	private PzDialog thisDialog;
	/**
	 * Selects the confirm behaviour: "isporuka" only stores the chosen calculation in the session,
	 * and any other value reverts it to preparation in the database.
	 */
	private String parameter;
	
	
	public PzDialogVratiKalkulacijuUPripremu(JFrame frame, String parameter) {
		super(frame);
		
		this.parameter=parameter;
		thisDialog=this;
		initGUI();
	}
	
	/**
	 * Opened from another dialog, the mode is fixed to "isporuka", so confirming only hands the
	 * calculation back through the session.
	 */
	public PzDialogVratiKalkulacijuUPripremu (PzDialog dialog){
		super(dialog);
		parameter="isporuka";
		thisDialog=this;
		initGUI();
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			pnlGlavni = new PzPanel();
			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			// Only the last row and column carry weight, so any extra space goes below the button
			// row and right of the fields.
			pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			pnlGlavniLayout.rowHeights = new int[] {12, 68, 48, 7};
			pnlGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			pnlGlavniLayout.columnWidths = new int[] {23, 135, 85, 97, 94, 7};
			pnlGlavni.setLayout(pnlGlavniLayout);
			{
				pnlFields = new PzPanel();
				GridBagLayout pnlFieldsLayout = new GridBagLayout();
				pnlGlavni.add(pnlFields, new GridBagConstraints(2, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				pnlFieldsLayout.rowHeights = new int[] {12, 25, 25, 25, 25, 7};
				pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
				pnlFieldsLayout.columnWidths = new int[] {100, 136, 7};
				pnlFields.setLayout(pnlFieldsLayout);
				pnlFields.setOpaque(false);
				{
					lblBrojKalkulacije = new JLabel();
					pnlFields.add(lblBrojKalkulacije, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblBrojKalkulacije.setName("lblBrojKalkulacije");
				}
				{
					lblSifraDobavljaca = new JLabel();
					pnlFields.add(lblSifraDobavljaca, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblSifraDobavljaca.setName("lblSifraDobavljaca");
				}
				{
					lblOznakaDokumenta = new JLabel();
					pnlFields.add(lblOznakaDokumenta, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblOznakaDokumenta.setName("lblOznakaDokumenta");
				}
				{
					tfBrojKalkulacije = new PzNumericOnlyTextField();
					pnlFields.add(tfBrojKalkulacije, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					// At most five digits can be entered, which bounds the calculation numbers
					// that can be searched.
					tfBrojKalkulacije.setMaxLength(5);
					tfBrojKalkulacije.setInputVerifier(new InputVerifier() {
						
						@Override
						public boolean verify(JComponent input) {
							// A value of 0 keeps focus in the field, so the user cannot leave it
							// without a usable number.
							if(tfBrojKalkulacije.getIntVal()==0)
								return false;
							else {
								// Number mode: a unique match fills supplier code, name and mark
								// so the user can see which document will be reverted.
								if(getKalkulacija(false)) {
									tfSifraDobavljaca.setVal(kalkulacija.getKomitent().getSfrKomitent());
									tfNazivDobavljaca.setVal(kalkulacija.getKomitent().getNaziv());
									tfOznakaDokumenta.setVal(kalkulacija.getOznDokumenta());
									return true;
								}
								else {
									// A failed lookup also clears the number itself, and
									// getKalkulacija has already nulled kalkulacija.
									cleanFields();
									return false;
								}
							}
						}
					});
				}
				{
					tfSifraDobavljaca = new PzTextField();
					pnlFields.add(tfSifraDobavljaca, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					// Starts read-only and unfocusable; setEditableAndFocusable(true) unlocks it
					// when the user switches to mark mode.
					tfSifraDobavljaca.setFocusable(false);
					tfSifraDobavljaca.setEditable(false);
					tfSifraDobavljaca.setInputVerifier(new InputVerifier(){
						public boolean verify(JComponent input) {
							// An empty supplier code keeps focus here, because the mark lookup
							// needs a code to filter by.
							if(tfSifraDobavljaca.getVal().equals(""))
							{
									return false;
							}
							else{
							try{	
							// Looks the supplier up by primary key; a hit only fills the displayed
							// name and does not load a calculation yet.
							Komitent dobavljac=(Komitent)PzEntityManager.find(Komitent.class, tfSifraDobavljaca.getVal());
							if(dobavljac!=null){
								tfNazivDobavljaca.setVal(dobavljac.getNaziv());
								return true;	
							}
							else
							{
								PzSwingUtility.showErrorMessage(thisDialog,"Sifra komitenta nije u bazi podataka");
								return false;
							}
							}
							catch(Exception e) {
								PzMysqlExceptionHandler.handle(thisDialog,e);
								return false;
							}
							}
						}
							
					});
				}
				{
					tfNazivDobavljaca = new PzTextField();
					pnlFields.add(tfNazivDobavljaca, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 10), 0, 0));
					tfNazivDobavljaca.setFocusable(false);
					tfNazivDobavljaca.setEditable(false);
				}
				{
					tfOznakaDokumenta = new PzTextField();
					pnlFields.add(tfOznakaDokumenta, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					tfOznakaDokumenta.setMaxLength(30);
					tfOznakaDokumenta.setFocusable(false);
					tfOznakaDokumenta.setEditable(false);
					tfOznakaDokumenta.setInputVerifier(new InputVerifier() {
						
						@Override
						public boolean verify(JComponent arg0) {
							// An empty mark opens UzmiDokument with the unit and supplier code in
							// the session, then reads the field again. If it is still empty, or the
							// mark has no unique match, focus stays here.
							if(tfOznakaDokumenta.getVal().equals(""))
							{
								getSession().putParameter("radnajedinica",rj);
								getSession().putParameter("sifraDobavljaca", tfSifraDobavljaca.getVal());
								showDialog(UzmiDokument.class);
								if(tfOznakaDokumenta.getVal().equals("") || !getKalkulacija(true))
									return false;
								else
									tfBrojKalkulacije.setVal(kalkulacija.getrBroj());
							}
							else {
								if(!getKalkulacija(true))
									return false;
								// Shows the number of the matched calculation so both search modes
								// end with the same fields filled.
								tfBrojKalkulacije.setVal(kalkulacija.getrBroj());
							}
							return true;
						}
					});
				}
			}
			{
				pnlButton = new JPanel();
				pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlButton.setOpaque(false);
				{
					btnPotvrdi = new PzButton();
					pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					// The icon is read from the classpath; a missing resource makes ImageIcon
					// fail, and the exception goes to the handler at the end of initGUI.
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
					btnPotvrdi.setPreferredSize(new java.awt.Dimension(144, 36));
					btnPotvrdi.setActionCommand("potvrdi"); 
					btnPotvrdi.addActionListener(this);
				}
			}
			{
				pnlRadioButton = new PzPanel();
				pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlRadioButton.setOpaque(false);
				{
					panelRBs = new PzRadioGroup<String>(new String[] {
						"Po broju kalkulacije",
						"Po oznaci dokumenta"
						});
					pnlRadioButton.add(panelRBs);
					BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
					panelRBs.setLayout(panelRBsLayout);
					panelRBs.setBorder(javax.swing.BorderFactory.createTitledBorder("Izbor dokumenta"));
					// The default mode matches the initial field states: the number field is
					// editable and the code and mark fields are locked.
					panelRBs.setSelectedValue("Po broju kalkulacije");
					panelRBs.setPreferredSize(new java.awt.Dimension(142, 73));
					panelRBs.setOpaque(false);
					panelRBs.addRadioGroupListener(new PzRadioGroupListener() {
						
						@Override
						public void selectionChanged(PzRadioGroupEvent evt) { 
							// Switching mode moves editability between the number field and the
							// code/mark pair and clears everything, so a match from the other mode
							// cannot be confirmed.
							if(evt.getValue().equals("Po broju kalkulacije"))
							{
								tfBrojKalkulacije.setFocusable(true);
								tfBrojKalkulacije.setEditable(true);
								setEditableAndFocusable(false);
								cleanFields();
								
							}else if(evt.getValue().equals("Po oznaci dokumenta"))
							{
								tfBrojKalkulacije.setFocusable(false);
								tfBrojKalkulacije.setEditable(false);
								setEditableAndFocusable(true);
								cleanFields();
							}
						}
					});
				}
			}
			pack();
			// The fixed size replaces the size computed by pack.
			this.setSize(573, 215);
			this.setResizable(false);
			// Label texts are never set in code; the resource map injects them by the component
			// names given with setName.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	public void setOznakaDokumenta(String oznaka){
		tfOznakaDokumenta.setVal(oznaka);
	}
	
	/**
	 * Toggles only the supplier code and mark fields; the name field always stays read-only.
	 */
	public void setEditableAndFocusable(boolean editableFocusable){
		tfOznakaDokumenta.setFocusable(editableFocusable);
		tfSifraDobavljaca.setFocusable(editableFocusable);
		tfOznakaDokumenta.setEditable(editableFocusable);
		tfSifraDobavljaca.setEditable(editableFocusable);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only btnPotvrdi registers this listener, so the source is always a PzButton.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		// A fresh entity manager for this action; it is closed in finally on every path.
		EntityManager em=PzEntityManager.getEm();
		try{
		
		if(actionCommand.equals("potvrdi")){
			// Any mode other than "isporuka" reverts the calculation in the database.
			if(!parameter.equals("isporuka")){
				// A document with proknjizen equal to 1 is refused before the transaction starts.
				if(kalkulacija.getDokument().getProknjizen()==1)
				 throw new PzInfoException("Ne možete vratiti dokument u pripremu jer je proknjižen u finansijskom knjigovodstvu.");
				em.getTransaction().begin();
				
				
				/**
				 * Provera da li se u artikalima količina smanjuje ispod nule.
				 */
				List<String> nemaDovoljno=new Vector<String>();
				// First pass only collects articles that would go negative; nothing is changed
				// before the user confirms.
				for(Artikalkalkulacija artikal:kalkulacija.getArtikalkalkulacijas()){
					StanjePK spk = new StanjePK(artikal.getId().getSfrProizvod(),kalkulacija.getRadnajedinica().getId().getOznOgranak(),kalkulacija.getRadnajedinica().getId().getOznRj());
					Stanje s = em.find(Stanje.class, spk);
	
					// Only units that allow negative stock produce a warning here; units that
					// forbid it are stopped in the second pass instead.
					if((s.getRaspolozivaKolicina()<artikal.getKolicina())&&kalkulacija.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")){
						String str=" [ "+artikal.getId().getSfrProizvod()+" ] "+artikal.getNaziv();
						nemaDovoljno.add(str);
					}
				}
				if(nemaDovoljno.size()>0){
					String poruka="Sledeći artikli nemaju dovoljno raspoložive količine:\n";
					for(String str:nemaDovoljno){
						poruka+=str+"\n";
					}
					poruka+="Ukoliko vratite kalkulaciju u pripremu, navedeni artikli će otići u minus sa količinom.\nDa li ste sigurni da to želite?";
					// Any answer other than Yes aborts through PzInfoException, and the catch
					// block then rolls back the open transaction.
					int izbor=PzSwingUtility.daNeDijalog(this, poruka, "Nedovoljna količina", null,true);
					if(izbor!=JOptionPane.YES_OPTION)
						throw new PzInfoException("Operacija vraćanja dokumenta u pripremu je obustavljena.");
				}
				
				// Clearing the archive flag on the calculation, its document, each cost and each
				// cost's document is what moves them back into preparation.
				kalkulacija.setArhiviran((short)0);
				kalkulacija.getDokument().setArhiviran((short)0);
				if(kalkulacija.getTrosaks()!=null&&kalkulacija.getTrosaks().size()>0){
					for(Trosak tr:kalkulacija.getTrosaks()){
						tr.setArhiviran((short)0);
						tr.getDokument().setArhiviran((short)0);
					}
				}
				// The logged-in user is loaded in this entity manager so the log entry (code 5)
				// and userKraj refer to a managed Pzuser.
				Pzuser user=em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername());
				kalkulacija.createLog(5, null, user, em);
				kalkulacija.setUserKraj(user);
				
				/**
				 * Provera da li se u artikalima količina smanjuje ispod nule.
				 */
				for(Artikalkalkulacija artikal:kalkulacija.getArtikalkalkulacijas()){
					// Second pass takes the received quantity back out of stock. Example: kolicina
					// 10, kumUlaza 50, article quantity 4 gives 6 and 46. With available quantity
					// 3 and negative stock not allowed, it throws and the whole transaction rolls
					// back.
					StanjePK spk = new StanjePK(artikal.getId().getSfrProizvod(),kalkulacija.getRadnajedinica().getId().getOznOgranak(),kalkulacija.getRadnajedinica().getId().getOznRj());
					Stanje s = em.find(Stanje.class, spk);
					if((s.getRaspolozivaKolicina()>=artikal.getKolicina())||kalkulacija.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")){
						s.setKolicina(s.getKolicina()-artikal.getKolicina());
						s.setKumUlaza(s.getKumUlaza()-artikal.getKolicina());
					}else throw new PzInfoException("Artikal [ "+artikal.getId().getSfrProizvod()+" ] "+artikal.getNaziv()+" nema dovoljno raspoložive količine, a odlazak u minus nije dozoljen. Operacija obustavljena!!!");
				}	
				
				/*
				 * UKOLIKO JE KALKULACIJA BILA SA TAKSAMA, BRISANJE TAKSAKALKULACIJA !!!
				 */
				if(kalkulacija.getTaksakalkulacijas()!=null){
					
					// Removes only the rows of the two computed tax types, through the iterator so
					// the loop can change the collection safely; other tax rows stay.
					for(Iterator<Taksakalkulacija> iterator=kalkulacija.getTaksakalkulacijas().iterator();iterator.hasNext();){
						Taksakalkulacija tk=iterator.next();
						if(tk.getTip().equals(PzTaksaDokument.TIP_UKALKULISANI)||tk.getTip().equals(PzTaksaDokument.TIP_IZRACUNATI)){
							iterator.remove();
							
						}
					}
				}
				// kalkulacija came from the entity manager closed in getKalkulacija, so merge
				// brings its changes into this transaction before the commit.
				em.merge(kalkulacija);
				em.getTransaction().commit();
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Kalkulacija broj "+kalkulacija.getrBroj()+" je vraćena u pripremu.","Informacija",JOptionPane.INFORMATION_MESSAGE);
			}else{			
				// In "isporuka" mode nothing is written to the database; the caller reads the
				// calculation from the session parameter.
				getSession().putParameter("kalkulacija",kalkulacija);
			}
			// The dialog closes only after success; on any exception it stays open.
			dispose();		
		}
		}catch(Exception e2){
			// Rollback is needed only when the failure came after begin; the finally block still
			// closes the entity manager.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this,e2);
		}finally{em.close();}
	}
	
	public void cleanFields(){
		// Dropping the stored match stops a later confirm from acting on a calculation whose
		// fields have been cleared.
		kalkulacija=null;
		tfBrojKalkulacije.setText("");
		tfSifraDobavljaca.setText("");
		tfNazivDobavljaca.setText("");
		tfOznakaDokumenta.setText("");
	}
	
	public boolean shouldBeShown(){
		// Both branches turn gradient painting on; only "isporuka" mode takes its gradient from
		// the session, falling back to the default one.
		if(parameter.equals("isporuka")){
			pnlGlavni.setPaintGradient(true);
			if(getSession().getParameter("gradient")!=null)
				pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
			else
				pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);		
		}
		else pnlGlavni.setPaintGradient(true);
		
		
			try{
			
				// Returns the unit the user chose, or null, which means the dialog is not shown.
				rj=PzDialogRJ.getRJ(this, new Character[]{"V".charAt(0),"E".charAt(0)});
				if(rj==null)
					return false;		
				// Units kept in PRNC mode are refused with an error, and the dialog is not shown.
				if(rj.getNacinVodjenja().equals("PRNC"))
				{
					PzSwingUtility.showErrorMessage(this, "Modul ne radi u sistemu praćenja magacina po PRNC");
					return false;
				}
				else{
					this.setTitle("KOREKCIJE KALKULACIJE U RJ: "+rj.getId().getOznRj()+" "+rj.getNaziv());
					return true;
				}
		}catch(Exception ex) {
			PzMysqlExceptionHandler.handle(this,ex);
			return false;
		}
	}
	
	/**
	 * Finds exactly one archived KALKULACIJA-type calculation in the chosen unit, either by number
	 * or by supplier code plus document mark. Zero hits or more than one hit show an error and
	 * return false. A single hit is stored in kalkulacija and returns true; otherwise kalkulacija
	 * is cleared. Errors are reported and also return false.
	 */
	public boolean getKalkulacija(boolean poOznaci){
		// res stays false unless exactly one row is found, so errors and the zero and many cases
		// all return false.
		boolean res=false;
		kalkulacija=null;
		EntityManager em=PzEntityManager.getEm();
		try{
		Query q=null;
		if(poOznaci)
			q=em.createQuery("SELECT k FROM Kalkulacija k WHERE k.tip=:tip AND k.arhiviran=1 and k.radnajedinica=:rj and k.komitent.sfrKomitent=:sifra and k.oznDokumenta=:oznaka");
		else
			q=em.createQuery("SELECT k FROM Kalkulacija k WHERE k.tip=:tip AND k.arhiviran=1 and k.radnajedinica=:rj and k.rBroj=:broj");
			
		if(poOznaci){
			q.setParameter("sifra", tfSifraDobavljaca.getVal());
			q.setParameter("oznaka", tfOznakaDokumenta.getVal());
		}else{
			// Number mode binds only the number; supplier code and mark are ignored.
			q.setParameter("broj", tfBrojKalkulacije.getIntVal());
		}
		q.setParameter("rj", rj);
		q.setParameter("tip", TipDokumentConfig.get().KALKULACIJA);
		
		// Each size check runs the query again; an exception from any of them goes to the catch
		// block, and res stays false.
		if(q.getResultList().size()==0){
			PzSwingUtility.showErrorMessage(this, "Traženi broj kalkulacije NIJE PRONAĐEN!!!");
		}else if(q.getResultList().size()>1)
		{	
			PzSwingUtility.showErrorMessage(this, "Kalkulacija ima storno dokument. Dalji rad NEMOGUĆ!!!");
		}else if(q.getResultList().size()==1){
			// The entity is read before the finally closes the manager, so it stays usable
			// afterward only as a detached object.
			kalkulacija=(Kalkulacija)q.getSingleResult();
			res= true;
		}
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}finally{em.close();}
		return res;
	}
	
	public static Object getGUIBuilderInstance() {
		// Builds the instance through the Boolean constructor, which skips initGUI, so every
		// component field stays null.
		return new PzDialogVratiKalkulacijuUPripremu(Boolean.FALSE);
	}
	
	/**
	 * Konstruktor za GUI builder, bez inicijalizacije komponenti.
	 */
	public PzDialogVratiKalkulacijuUPripremu(Boolean initGUI) {
	}
	
}
