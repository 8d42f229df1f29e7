/*
 * Imports line items from a file into an open calculation document. A lazily created singleton
 * holds the registered importers and the option panels. runImport passes the panels to the parent
 * dialog through its session, shows the import dialog and reads back the chosen options. A
 * SwingWorker then looks up articles and computes costs and prices off the event thread. Its
 * done() either inserts each item into the parent's table or opens a manual-entry dialog for it.
 * After a run reaches done(), the singleton is discarded, so the next getInstance builds fresh
 * importers and panels.
 */
package rs.evvinor.nabavka.dataimport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.SwingWorker;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Aktaksa;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.ArtikalkalkulacijaPK;
import rs.evvinor.db.entity.EksternaSifra;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.gui.PzDialogDataImport;
import rs.evvinor.nabavka.dataimport.gui.PzPanelFormats;
import rs.evvinor.nabavka.dataimport.gui.PzPanelGeneralOptions;
import rs.evvinor.nabavka.dataimport.importers.CSVDataImporter;
import rs.evvinor.nabavka.dataimport.importers.NavigatorDataImporter;
import rs.evvinor.nabavka.dataimport.importers.XlsDataImporter;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.Dodavanje;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class DataImporterManager {
	/**
	 * Static and shared; it is set back to null by destroyInstance at the end of each background
	 * import.
	 */
	private static DataImporterManager _instance;
	private List<DataImporter> importers = new Vector<DataImporter>();
	/**
	 * Filled by runImport from the session and read by the worker; its keys are the USER_OPTION_*
	 * constants below.
	 */
	Map<Object, Object> options;
	/**
	 * These per-run fields are captured by the anonymous worker, so a later runImport on the same
	 * instance overwrites them.
	 */
	private DataImporter di;
	private Kalkulacija kalkulacija;
	private File f;
	private PzDialogKalkulacija parent;
	private List<DataImporterOptionsPanel> allPanels;
	
	/**
	 * Keys into the options map; the MARGIN value is compared against "GENERAL", "CURRENT_PRICE"
	 * and "INDIVIDUAL".
	 */
	public static final String USER_OPTION_FILE = "FILE";
    public static final String USER_OPTION_FIXED_RATE = "FIXED_RATE";
    public static final String USER_OPTION_IMPORTER = "IMPORTER";
    public static final String USER_OPTION_MARGIN = "MARGIN";
    public static final String USER_OPTION_MARGIN_RATE = "MARGIN_RATE";
    public static final String USER_OPTION_RELATION = "RELATION";
	
	/**
	 * Registration order here is the order getImporters returns.
	 */
	public DataImporterManager(){
		/*
		 * This is the place to add supported importers  
		 */
		addImporter(new XlsDataImporter());
		addImporter(new CSVDataImporter());
		addImporter(new NavigatorDataImporter());
	}
	
	/**
	 * Panels are attached only here, so an instance built with new directly has getPanels
	 * returning null.
	 */
	public static DataImporterManager getInstance(){
		if(_instance == null){
			_instance = new DataImporterManager();
			addPanels(_instance);
		}
		
		return _instance;
	}
	
	public static void destroyInstance(){
		_instance = null;
	}
	
	/**
	 * Creates the panel list if absent, then appends one instance of each option panel.
	 */
	private static void addPanels(DataImporterManager m){
		if (m.allPanels == null)
			m.allPanels = new Vector<DataImporterOptionsPanel>();

		/*
		 * This is the place to add importer specific option panels
		 */
		m.allPanels.add(new PzPanelFormats());
		m.allPanels.add(new PzPanelGeneralOptions());
	}
	
	
	/**
	 * Reads USER_OPTIONS right after showDialog returns, so it relies on the dialog having stored
	 * them by then; it returns quietly when options, importer or file is missing.
	 */
	public void runImport(Kalkulacija k, PzDialogKalkulacija p)
			throws Exception {
				
		parent = p;
		kalkulacija = k;
		
		parent.getSession().putParameter("OPTIONS_PANELS", allPanels);
		parent.showDialog(PzDialogDataImport.class);
		
		options = (Map)parent.getSession().getParameter("USER_OPTIONS");
		// Clears the options so a later run cannot pick up stale ones.
		parent.getSession().putParameter("USER_OPTIONS",null);
		
		if(options == null)
			return;
		
		f = (File)options.get(DataImporterManager.USER_OPTION_FILE);
		di = (DataImporter)options.get(DataImporterManager.USER_OPTION_IMPORTER);
		
		if(di == null)
			return;
		
		if(f == null)
			return;
		
		// doInBackground runs off the event thread; done runs on it, so all table and dialog work
		// happens there.
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>(){

			protected Object doInBackground() throws Exception {
				
				if(!di.isValidFileFormat(f, options))
					throw new PzInfoException("Format fajla nije ispravan. Uvoz podataka prekinut!");
						
				// One EntityManager per run, closed in finally even when an info exception aborts
				// the import.
				EntityManager em = PzEntityManagerFactory.getInstance().createEm();
				try {
					List<Artikalkalkulacija> l = di.getArtikalKalkulacijas(f, options);						
					
					// A null or empty list aborts; the exception reaches done() through get() and
					// is reported there.
					if(l == null || l.size() == 0)
						throw new PzInfoException("Nema stavki za uvoz!");				
					
					for(Artikalkalkulacija ak : l){
						// a) Resetujem ako je uradio novi import
						if(ak.getId() == null)
							ak.setId(new ArtikalkalkulacijaPK());
						// Line numbers are the zero-based position from indexOf; for example, the
						// third item gets 2.
						ak.setKalkulacija(kalkulacija);
						ak.getId().setIdDok(kalkulacija.getIdDok());
						ak.getId().setrBroj(l.indexOf(ak));
					
						// With no product code, the item is resolved through the supplier's
						// external code for this document's komitent, and the first match wins.
						if(ak.getId().getSfrProizvod() == null || "".equals(ak.getId().getSfrProizvod())){ 

							// b) Trazim komitentovu eksternu sifru									
							Query q = em.createQuery("SELECT es FROM EksternaSifra es WHERE es.komitent=:komitent and es.sifra=:sifra");
							q.setParameter("komitent", kalkulacija.getKomitent());
							q.setParameter("sifra", ak.getDobSifra());
							List<EksternaSifra> esl = q.getResultList();
						
							if(esl.size() > 0){
								EksternaSifra es = esl.get(0);
								ak.getId().setSfrProizvod(es.getId().getSfrProizvod());
								ak.setNaziv(es.getArtikal().getNaziv());
								ak.setArtikal(es.getArtikal());
							}
						}else{ // c) U zivot proveravam sifre u bazi
							// getSingleResult throws when there is no row or more than one; the
							// article then stays null, so step d) gets a try.
							try{
							Artikal a = (Artikal)em.createQuery("SELECT a FROM Artikal a WHERE a.sfrProizvod=:sfrProizvod").setParameter("sfrProizvod", ak.getId().getSfrProizvod()).getSingleResult();
							ak.setNaziv(a.getNaziv());
							ak.setArtikal(a);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					
						// d) Komitentova sifra nije pronadjena. Trazim u bazi po broju nasem
						if(ak.getArtikal() == null){
						
							// Matches the article's dobSifra against the item's katBroj; any
							// failure is swallowed and leaves the item unresolved.
							try{
								Artikal a = (Artikal)em.createQuery("SELECT a FROM Artikal a WHERE a.dobSifra=:dobSifra").setParameter("dobSifra", ak.getKatBroj()).getSingleResult();
								ak.getId().setSfrProizvod(a.getSfrProizvod());
								ak.setNaziv(a.getNaziv());
								ak.setArtikal(a);
							}catch(Exception ex){}
						}

						// e) Postavljam marze ako je podesio tako
						if(options.get(DataImporterManager.USER_OPTION_MARGIN).equals("GENERAL") || options.get(DataImporterManager.USER_OPTION_MARGIN).equals("CURRENT_PRICE")) {
							ak.setProcMarze((Double)options.get(DataImporterManager.USER_OPTION_MARGIN_RATE));
												
							// Net invoice price after discount; for example, 100 with a 10%
							// discount gives 90.
							double n = ak.getFakturnaCena() * (1 - ak.getProcRabata()/100);
							double iznos = kalkulacija.getIznos().doubleValue();
							double pdv = parent.getPDV();
						
							// Spreads the cost without VAT in proportion to n; for example, n=90,
							// iznos=1200, trosakBezPdv=100, pdv=200 gives 90/900*100 = 10. It is 0
							// when iznos is 0.
							double udeoTrosakBezPdv = iznos != 0 ? n / (iznos - kalkulacija.getTrosakBezPdv().doubleValue() - pdv)*kalkulacija.getTrosakBezPdv().doubleValue() : 0;
							// Spreads the remaining cost (parent trosak minus trosakBezPdv) the
							// same way; with a parent trosak of 150, this gives 90/900*50 = 5.
							double udeoTrosakDodatni = iznos != 0 ? n / (iznos - kalkulacija.getTrosakBezPdv().doubleValue() - pdv) * (parent.getTrosak() - kalkulacija.getTrosakBezPdv().doubleValue()) : 0;
						
							// Continuing the example with a 20% margin: (90+10+5)*1.2 = 126.
							double res = ((1 - ak.getProcRabata()/100)*ak.getFakturnaCena() + udeoTrosakBezPdv + udeoTrosakDodatni) * (1 + ak.getProcMarze()/100);
							// In the example, zavTroskovi is 15 and nabCena is 90+15 = 105.
							ak.setZavTroskovi(udeoTrosakBezPdv+udeoTrosakDodatni);
							ak .setNabCena(ak.getFakturnaCena() * (1 - ak.getProcRabata()/100) + ak.getZavTroskovi());
							ak.setProdCena(BDConverter.getProdCena(res));
						
							// CURRENT_PRICE replaces the computed selling price with the stored
							// stock price for this article and the document's business unit.
							if(options.get(DataImporterManager.USER_OPTION_MARGIN).equals("CURRENT_PRICE")) {
							
								if (ak.getId().getSfrProizvod() != null && !ak.getId().getSfrProizvod().equals("")) {
									// With no Stanje row the price becomes null, which sends the
									// item to the manual dialog in done().
									Stanje s = em.find(Stanje.class, new StanjePK(ak.getId().getSfrProizvod(), kalkulacija.getRadnajedinica()));
								
									if(s != null)
										ak.setProdCena(BDConverter.getProdCena(s.getProdCena()));
									else
										ak.setProdCena(null);
									
									if(ak.getProdCena() != null) {
										// Recomputes the margin from the price ratio; for example,
										// 126/105 = 1.2 is passed to BDConverter.getProcMarze and
										// the result is scaled by 100.
										ak.setProcMarze(BDConverter.getProcMarze(ak.getProdCena().doubleValue() / ak.getNabCena()).doubleValue() * 100);								
									}
								
									// Taxes are reset, then the PDV tariff group is added only if
									// the article exists.
									ak.setAktaksas(new ArrayList<Aktaksa>());
									Artikal a = em.find(Artikal.class, ak.getId().getSfrProizvod());
									// Nepostojeca sifra ostaje bez takse; bez prodajne cene ide na rucni unos.
									if(a != null)
										ak.getAktaksas().add(new Aktaksa(ak, a.getTarifnaGrupa("PDV")));
								}
							}
						}
					}
					
					// This list becomes the value get() returns in done().
					return l;
				} finally {
					em.close();
				}
			}

			@Override
			protected void done() {
				try{
					// get() rethrows any background exception wrapped in an ExecutionException,
					// which is caught below.
					List<Artikalkalkulacija> l = (List)get();
			    
					for(Artikalkalkulacija ak : l){									
						// An item is inserted directly only when it has a product code and a
						// selling price and the margin mode is not INDIVIDUAL; any other item
						// opens Dodavanje prefilled through the session.
						if (ak.getId().getSfrProizvod() != null && !ak.getId().getSfrProizvod().equals("") && ak.getProdCena() != null && !options.get(DataImporterManager.USER_OPTION_MARGIN).equals("INDIVIDUAL")) {
							// A failed check throws and ends the loop, so the items after it are
							// neither inserted nor opened.
							validate(ak);
							parent.getTable().insert(ak, true);
							
						} else{
							parent.getSession().putParameter("kalkulacija", kalkulacija);
							parent.getSession().putParameter("update", false);
							parent.getSession().putParameter("table", parent.getTable());
							parent.getSession().putParameter("imported", ak);
							parent.showDialog(Dodavanje.class);
							// Clears the imported item so later dialogs do not see it.
							parent.getSession().putParameter("imported", null);										
						}	
					}	
				}catch(Exception ex){
					PzMysqlExceptionHandler.handle(parent, ex);
				}
				
				// Runs after success or failure alike, dropping the singleton with its importers
				// and panels.
				DataImporterManager.destroyInstance();
			}
			
			// Checks run in order and the first failure throws; zero quantity or price counts as
			// empty.
			private void validate(Artikalkalkulacija ak) throws Exception { 
				if(ak.getId().getSfrProizvod() == null)
					throw new PzInfoException("Gre\u0161ka! Polje sa \u0161ifrom artikla je prazno. "); 
				
				if(ak.getFakturnaCena() == 0)
					throw new PzInfoException("Gre\u0161ka! Polje sa fakturnom cenom je prazno. \u0160ifra: "+ak.getId().getSfrProizvod());

				if(ak.getKolicina() == 0)
					throw new PzInfoException("Gre\u0161ka! Polje sa kolicinom je prazno. \u0160ifra: "+ak.getId().getSfrProizvod());
								
				if(ak.getNabCena() == 0)
					throw new PzInfoException("Gre\u0161ka! Polje sa nabavnom cenom je prazno. \u0160ifra: "+ak.getId().getSfrProizvod());
				
				if(ak.getJm() == null)
					throw new PzInfoException("Gre\u0161ka! Polje sa jedinicom mere cenom je prazno. \u0160ifra: "+ak.getId().getSfrProizvod());

				if(ak.getProdCena() == null || ak.getProdCena().doubleValue() == 0)
					throw new PzInfoException("Gre\u0161ka! Polje sa prodajnom cenom je prazno. \u0160ifra: "+ak.getId().getSfrProizvod());
			}
		};
		
		worker.execute();
	}
	
	/**
	 * Appends to a synchronized Vector.
	 */
	public void addImporter(DataImporter importer){
		importers.add(importer);
	}

	/**
	 * Returns the live list, so callers' changes affect the manager.
	 */
	public List<DataImporter> getImporters(){
		return importers;
	}
	
	public List<DataImporterOptionsPanel> getPanels(){
		return allPanels;
	}

	public Kalkulacija getKalkulacija(){
		return kalkulacija;
	}
	
}
