/*
 * Reads a Navigator XML invoice with JAXB and turns its items into Artikalkalkulacija objects.
 * getArtikalKalkulacijas parses the whole file through a StAX reader into NavigatorFakturaRoot and
 * takes only the first document. It maps each item's code, quantity, gross price, discount, name
 * and unit, and the VEZA user option decides which identifying field the code goes into. No state
 * is kept between calls, and the returned list is never null: empty input or a handled error gives
 * an empty list.
 */
package rs.evvinor.nabavka.dataimport.importers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.ArtikalkalkulacijaPK;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.nabavka.dataimport.importers.data.navigator.NavigatorFaktura;
import rs.evvinor.nabavka.dataimport.importers.data.navigator.NavigatorFakturaRoot;
import rs.evvinor.nabavka.dataimport.importers.data.navigator.NavigatorFakturaStavka;
import rs.evvinor.nabavka.dataimport.importers.panels.NavigatorPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Importer XML formata za uvoz artikala na kalkulaciju.
 */
public class NavigatorDataImporter extends DataImporter {
    
    @Override
    public DataImporterOptionsPanel getOptionsPanel() {
        // Each call builds a new panel; this importer keeps no reference to it and reads only the
        // userOptions map.
        return new NavigatorPanel();
    }

    @Override
    public String getFileExtension() {
        return "xml";
    }

    @Override
    public String getImporterName() {
        return "Navigator XML";
    }

    @Override
    public void validateDokument(Kalkulacija k) throws Exception {
        // ne proveravaj
    }

    @Override
    public boolean isValidFileFormat(File f, Map<Object, Object> userOptions) {
        return true;
    }

    @Override
    public Kalkulacija getKalkulacija(File f, Map<Object, Object> userOptions) {
        return null;
    }

    @Override
    public List<Artikalkalkulacija> getArtikalKalkulacijas(File f, Map<Object, Object> userOptions) {
       // VEZA must be set; it is compared by equals against three fixed labels, and any other
       // value leaves the identifying fields unset.
       String veza = (String)userOptions.get("VEZA");
       List<Artikalkalkulacija> aklist = new ArrayList<>();
       
       try {
           JAXBContext jaxbContext = JAXBContext.newInstance(NavigatorFakturaRoot.class);
           Unmarshaller u = jaxbContext.createUnmarshaller();
           // parser bez DTD-a i spoljnih entiteta
           XMLInputFactory xif = XMLInputFactory.newFactory();
           xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
           xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
           InputStream in = new FileInputStream(f);
           NavigatorFakturaRoot root;
           try {
               XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(in));
               // The stream is closed right after unmarshalling, which has already read the full
               // document into root.
               root = (NavigatorFakturaRoot) u.unmarshal(xsr);
           } finally {
               in.close();
           }
           // Only the first document is used; with no documents, or none of its items, the empty
           // list is returned.
           if (root.getDokumenti()!=null && root.getDokumenti().size() >0) {
               NavigatorFaktura faktura = root.getDokumenti().get(0);
               if (faktura.getStavke() !=null && faktura.getStavke().size() > 0) {
                   List<NavigatorFakturaStavka> stavke = faktura.getStavke();
                   Iterator<NavigatorFakturaStavka> iterator  = stavke.iterator();
                   while(iterator.hasNext()) {
                       NavigatorFakturaStavka stavka = iterator.next();
                       // ovde konstruisi artikal
                       Artikalkalkulacija ak = new Artikalkalkulacija();
                       if(veza.equals("Interna sifra")) {
                           ak.setId(new ArtikalkalkulacijaPK());
                           // Leading zeros are stripped but one digit is always kept: "00450"
                           // becomes "450" and "000" becomes "0"; a missing code becomes an empty
                           // string.
                           ak.getId().setSfrProizvod( stavka.getSifra() !=null ? stavka.getSifra().replaceFirst("^0+(?!$)", "") : "");
                           // This mode also fills the catalogue number from itm.
                           ak.setKatBroj(stavka.getItm());
                       } else if(veza.equals("Dobavljaceva sifra")) {
                           // Here the code goes only into the supplier code field, and no primary
                           // key object is created.
                           ak.setDobSifra(stavka.getSifra());
                       } else if(veza.equals("Kataloski broj")) {
                           ak.setKatBroj(stavka.getItm());
                       }
                       // These fields are copied whatever VEZA is: the gross price becomes the
                       // invoice price and rabat becomes the discount percentage.
                       ak.setKolicina(stavka.getKolicina());
                       ak.setFakturnaCena(stavka.getBrutoCena());
                       ak.setProcRabata(stavka.getRabat());
                       
                       ak.setNaziv(stavka.getNaziv());
                       ak.setJm(stavka.getJedinicaMere());
                       
                       // dodaj artikal kalkulacija u listu....
                       aklist.add(ak);
                   }
                   return aklist;
               }
           }
          
       } catch(JAXBException e) {
           // Errors are shown through the handler, and the method then returns the list, which is
           // empty when parsing failed.
           PzMysqlExceptionHandler.handle(e);
       } catch(XMLStreamException e) {
           PzMysqlExceptionHandler.handle(e);
       } catch(IOException e) {
           PzMysqlExceptionHandler.handle(e);
       }
       return aklist;
    }
    
}
