/*
 * Stamps procurement documents at finalization: appliesTo selects them by type, or by the invoice
 * subtype of a calculation, and finalize sets the document's VrstaDuga and each article line's
 * VrstaPromene to "D", or "DS" for storno.
 */
package rs.evvinor.nabavka.util;

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.globals.TipDokumentConfig;

public class PzNabavkaFinalizer implements PzDokumentFinalizer{

	/**
	 * Types accepted whatever their subtype, filled once in the constructor from
	 * TipDokumentConfig.
	 */
	List<String> tipovi = new Vector<String>();
	public PzNabavkaFinalizer(){
		this.tipovi.add(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
		this.tipovi.add(TipDokumentConfig.get().RACUN_DOBAVLJACA);
		this.tipovi.add(TipDokumentConfig.get().TROSAK);
	}
	
	@Override
	public boolean appliesTo(PzDokument d) {
		// A calculation matches here only with the invoice subtype; otherwise its type is checked
		// against the list.
		if(d.getTip().equals(TipDokumentConfig.get().KALKULACIJA)
				&& d.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA)){
			return true;
		}
		return tipovi.contains(d.getTip());
	}

	@Override
	public void finalize(PzDokument d, EntityManager em) {
		// "D" for regular documents, "DS" for storno documents
		if(d.getDokument() != null){
			if(d.getDokument().getStorno() == 0){
				d.getDokument().setVrstaDuga("D");
			}
			else{
				d.getDokument().setVrstaDuga("DS");
			}
		}
		// A null line collection is skipped without error.
		if(d.getDokument() != null && d.getDokument().getArtikaldokuments() != null){
			for(Artikaldokument ad : d.getDokument().getArtikaldokuments()){
				// Every line takes the document's code; any nonzero storno value gives "DS".
				if(d.getDokument().getStorno() == 0){
					ad.setVrstaPromene("D");
				}
				else{
					ad.setVrstaPromene("DS");
				}
			}
		}
		
	}

}
