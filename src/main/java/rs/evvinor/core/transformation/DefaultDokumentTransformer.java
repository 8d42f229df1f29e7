package rs.evvinor.core.transformation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;

/**
 * Opšti prepis liste u dokument (stavke preko init(Artikal, dokument) i zadatih parova svojstava) i dokumenta u listu.
 */
public class DefaultDokumentTransformer {
	/**
	 * Order matters: the first readable, non-null property in this order becomes the list item's
	 * price.
	 */
	private static final String[] CENE = { "cena", "prodCena", "cenaD", "nabCena", "fakturnaCena" };

	private final Class<?> dokClass;
	private final Class<?> itemClass;
	/**
	 * Each entry is a {list item property, document item property} pair, applied in the order it
	 * was added.
	 */
	private final List<String[]> customFields = new Vector<String[]>();

	public DefaultDokumentTransformer(Class<?> dokClass, Class<?> itemClass) {
		this.dokClass = dokClass;
		this.itemClass = itemClass;
	}

	/** Par {svojstvo stavke liste, svojstvo stavke dokumenta}. */
	public void addCustomFieldsToCopy(String[] fromTo) {
		customFields.add(fromTo);
	}

	@SuppressWarnings("unchecked")
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		PzDokument dokument = (PzDokument) dokClass.getConstructor().newInstance();
		PropertyUtils.setProperty(dokument, "komitent", l.getKomitent());
		// The init method is looked up before the loop, so a missing one fails even for a list
		// with no items.
		Method init = findInit();
		// Items are added to the list that getArtikalDocuments returns, so they reach the document
		// only if that list is the document's own collection.
		List<Object> items = (List<Object>) dokument.getArtikalDocuments();
		for (Artikallista al : l.getArtikallistas()) {
			Artikal artikal = al.getSfrProizvod() == null ? null : em.find(Artikal.class, al.getSfrProizvod());
			// List items with no code, or with a code not found as Artikal, are skipped without
			// notice.
			if (artikal == null) continue;
			Object item = itemClass.getConstructor().newInstance();
			init.invoke(item, artikal, dokument);
			// An item that already counts as present, by the item class's equals, is not added
			// twice, but the custom fields below are still copied onto it.
			if (!items.contains(item)) items.add(item);
			for (String[] pair : customFields) {
				Object value = PropertyUtils.getProperty(al, pair[0]);
				// Null source values are skipped so the item keeps its own value. BeanUtils
				// converts the value to the target property's type.
				if (value != null) BeanUtils.copyProperty(item, pair[1], value);
			}
		}
		return dokument;
	}

	private Method findInit() throws NoSuchMethodException {
		for (Method m : itemClass.getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			// Takes the first public method, inherited ones included, named init with an Artikal
			// first parameter and a second parameter type that dokClass can be assigned to.
			if (m.getName().equals("init") && p.length == 2 && p[0] == Artikal.class && p[1].isAssignableFrom(dokClass)) return m;
		}
		throw new NoSuchMethodException(itemClass.getName() + ".init(Artikal, " + dokClass.getName() + ")");
	}

	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		Lista l = new Lista();
		l.setKomitent((Komitent) PropertyUtils.getProperty(dokument, "komitent"));
		int rBroj = 0;
		for (Object item : dokument.getArtikalDocuments()) {
			Artikallista al = new Artikallista();
			// Line numbers run 1, 2, 3 in document item order. The list id in the key stays null
			// here and is filled in by the caller once the list has an id.
			al.setId(new ArtikallistaPK(null, ++rBroj));
			al.setLista(l);
			al.setSfrProizvod((String) PropertyUtils.getProperty(item, "sifra"));
			al.setNaziv((String) PropertyUtils.getProperty(item, "naziv"));
			al.setJm((String) PropertyUtils.getProperty(item, "jm"));
			// Quantity is copied only when the item exposes it; otherwise the list item keeps its
			// own default.
			if (PropertyUtils.isReadable(item, "kolicina")) BeanUtils.copyProperty(al, "kolicina", PropertyUtils.getProperty(item, "kolicina"));
			for (String cena : CENE) {
				if (PropertyUtils.isReadable(item, cena) && PropertyUtils.getProperty(item, cena) != null) {
					// For example, an item with cena null and prodCena 120 gets a list price of
					// 120.
					BeanUtils.copyProperty(al, "cena", PropertyUtils.getProperty(item, cena));
					break;
				}
			}
			l.getArtikallistas().add(al);
		}
		return l;
	}
}
