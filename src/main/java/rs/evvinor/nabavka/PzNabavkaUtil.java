/*
 * Computes purchase-costing figures for Artikalkalkulacija items and their Kalkulacija. Three
 * deprecated helpers take document totals and return one item's share of costs, a cost price or a
 * sale price. Two summing methods walk a calculation's items to total the price difference or the
 * purchase value. A converter builds a Kalkulacija from a CarinaDokument and reads Stanje through
 * the given EntityManager for sale prices.
 */
package rs.evvinor.nabavka;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.persistence.EntityManager;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class PzNabavkaUtil {

	/**
	 * Gives the item a share of the document costs plus the extra costs, in proportion to its
	 * discounted value within the net goods amount. With main's first sample, the net amount is
	 * 74038.11 - 11293.95 - 15197.97 = 47546.19. The item value is 713.90 * 11.13 less 17.97% ≈
	 * 6517.86, a share of ≈ 0.1371, so the result is ≈ 15797.97 * 0.1371 ≈ 2166.
	 */
	@Deprecated
	public static BigDecimal getZavTros(final Artikalkalkulacija ak, final BigDecimal iznosSaDok,
			final BigDecimal trosakSaDokumenta, final BigDecimal trosakDodatni, final BigDecimal pdv, final String tipRj) {

		// The tax is subtracted only when tipRj is "V"; for every other type the amount is treated
		// as already net of tax.
		final BigDecimal netoIznosRobe = tipRj.equals("V") ? iznosSaDok.subtract(pdv).subtract(trosakSaDokumenta)
				: iznosSaDok.subtract(trosakSaDokumenta);

		final BigDecimal fakturnaCena = PzMathUtility.roundIznos(ak.getFakturnaCena());
		final BigDecimal kolicina = PzMathUtility.roundKolicina(ak.getKolicina());
		final BigDecimal fakturnaVrednost = fakturnaCena.multiply(kolicina);

		final BigDecimal procRabata = PzMathUtility.divide100(PzMathUtility.roundRabat(ak.getProcRabata()));
		final BigDecimal rabat = PzMathUtility.roundIznos(fakturnaVrednost.multiply(procRabata));
		final BigDecimal nabavnaVrednost = fakturnaVrednost.subtract(rabat);

		// The share is computed in double, so a zero net amount gives an infinite or NaN value
		// instead of an ArithmeticException.
		final double udeoUTroskovima = nabavnaVrednost.multiply(new BigDecimal("100")).doubleValue()
				/ netoIznosRobe.doubleValue() / 100;

		final double zTros = (trosakSaDokumenta.doubleValue() + trosakDodatni.doubleValue())
				* udeoUTroskovima;

		return PzMathUtility.roundIznos(zTros);
	}

	/**
	 * Returns the discounted unit price plus a share of trosakDodatni only. trosakSaDokumenta just
	 * reduces the base amount. Quantity cancels out, because the added part is trosakDodatni *
	 * nabCena / iznFak. The result is rounded to 4 decimals.
	 */
	@Deprecated
	public static BigDecimal getNabCena(final Artikalkalkulacija ak, final BigDecimal iznosSaDok,
			final BigDecimal trosakSaDokumenta, final BigDecimal trosakDodatni, final BigDecimal pdv
			, final String tipRj) {
		final BigDecimal iznFak = tipRj.equals("V") ? iznosSaDok.subtract(pdv).subtract(trosakSaDokumenta)
				: iznosSaDok.subtract(trosakSaDokumenta);
		double nabCena = ak.getFakturnaCena() - ak.getFakturnaCena() * ak.getProcRabata() / 100;
		// A zero base amount, or zero extra costs (pomProc stays 0), leaves the plain discounted
		// price.
		if (iznFak.compareTo(new BigDecimal(0)) != 0) {
			double pomProc = 0;
			if (trosakDodatni.compareTo(new BigDecimal(0)) != 0) {
				pomProc = nabCena * ak.getKolicina() * 100
						/ iznFak.doubleValue();
			}
			nabCena += trosakDodatni.doubleValue() * pomProc / 100 / ak.getKolicina();
		}
		return PzMathUtility.roundToBigDecimal(nabCena, 4);
	}

	/**
	 * Returns fakturnaCena * (1 - rabat%) * (1 + procMarze/100) and, as a side effect, writes
	 * procMarze onto the item. For example, 713.90 with 17.97% discount and 10% margin gives ≈
	 * 585.61 * 1.10 ≈ 644.17.
	 */
	@Deprecated
	public static BigDecimal getProdCena(
			Artikalkalkulacija ak,
			BigDecimal procMarze,
			final BigDecimal iznosSaDok,
			final BigDecimal trosakSaDokumenta,
			final BigDecimal trosakDodatni,
			final BigDecimal pdv,
			final String tipRj) {
		ak.setProcMarze(procMarze.doubleValue());
		final BigDecimal kolicina = PzMathUtility.roundKolicina(ak.getKolicina());
		final BigDecimal fakturnaCena = PzMathUtility.roundIznos(ak.getFakturnaCena());
		final BigDecimal procRabata = PzMathUtility.divide100(PzMathUtility.roundRabat(ak.getProcRabata()));
		final BigDecimal nabCena = fakturnaCena.multiply(new BigDecimal("1").subtract(procRabata));
		return PzMathUtility.roundIznos(nabCena.multiply(new BigDecimal("1").add(PzMathUtility.divide100(procMarze))));
	}

	/**
	 * Sums, over all items, the sale value without tax minus the purchase value. Null or empty
	 * item lists return 0.00.
	 */
	public static BigDecimal getRazlikaUCeni(final Kalkulacija k) {
		BigDecimal ukRazlika = new BigDecimal("0.00");
		BigDecimal razlUCeni = null;
		if ((k.getArtikalkalkulacijas() != null) && (k.getArtikalkalkulacijas().size() != 0)) {

			for (final Artikalkalkulacija ak : k.getArtikalkalkulacijas()) {
				final BigDecimal kolicina = BDConverter.getKolicina(ak.getKolicina());
				final BigDecimal stopa = BDConverter.getStopaPDV(ak.getTaksa("PDV").getStopa());

				BigDecimal nabVrednost = ak.calculateNabVrednost();

				// Only the item at the last index gets the calculation-level cost difference
				// added, so that difference enters the total once.
				if (k.getArtikalkalkulacijas().indexOf(ak) == k.getArtikalkalkulacijas()
						.size() - 1) {
					final BigDecimal razl = k.calculateRazlikaTroskova();
					nabVrednost = nabVrednost.add(razl);
				}

				BigDecimal prodVrednost = BDConverter.getIznos(ak.getProdCena().multiply(kolicina));
				BigDecimal prodVrednostBezPDV = new BigDecimal(0);
				if (k.getRadnajedinica().getgTip().equals("V")) {
					prodVrednostBezPDV = prodVrednost;
				} else {
					// Strips tax from a gross value: 1200 at a rate of 20 becomes 1200 * 100 / 120
					// = 1000. For "V" units the sale value is used as is.
					prodVrednostBezPDV = BDConverter.getIznos(prodVrednost.multiply(new BigDecimal(
							"100")).doubleValue()
							/ (new BigDecimal("100")).add(stopa).doubleValue());
				}

				razlUCeni = BDConverter.getIznos(prodVrednostBezPDV.subtract(nabVrednost));

				ukRazlika = ukRazlika.add(razlUCeni);
			}

			return ukRazlika;
		} else {
			return ukRazlika;
		}
	}

	/**
	 * Totals calculateNabCena times quantity over the items. Each product is rounded by getIznos
	 * before it is added, and null or empty lists give 0.
	 */
	public static BigDecimal getNabavnaVrednost(final Kalkulacija k) {
		BigDecimal res = new BigDecimal(0);
		if ((k.getArtikalkalkulacijas() != null) && (k.getArtikalkalkulacijas().size() > 0)) {
			Iterator iterator = k.getArtikalkalkulacijas().iterator();
			while (iterator.hasNext()) {
				final Artikalkalkulacija ak = (Artikalkalkulacija) iterator.next();
				final BigDecimal nabVrednost = BDConverter.getIznos(ak.calculateNabCena().multiply(
						BDConverter.getKolicina(ak.getKolicina())));
				res = res.add(nabVrednost);
			}

			return res;
		} else {
			return res;
		}
	}

	/**
	 * Runs the deprecated helpers on three sample items with the same document totals and type
	 * "V", printing each cost share and sale price. getProdCena also sets the margin on each
	 * sample.
	 */
	public static void main(final String[] args) {

		final BigDecimal iznos = new BigDecimal("74038.11");
		final BigDecimal trosSaDok = new BigDecimal("15197.97");
		final BigDecimal trosDodatni = new BigDecimal("600");
		final BigDecimal procMarze = new BigDecimal("10");
		final BigDecimal pdv = new BigDecimal("11293.95");

		Artikalkalkulacija ak1 = new Artikalkalkulacija();
		ak1.setFakturnaCena(713.90);
		ak1.setKolicina(11.13);
		ak1.setProcRabata(17.97);

		System.out.println(PzNabavkaUtil.getZavTros(ak1, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println(PzNabavkaUtil.getProdCena(
				ak1, procMarze, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println();

		Artikalkalkulacija ak2 = new Artikalkalkulacija();
		ak2.setFakturnaCena(653.08);
		ak2.setKolicina(17.25);
		ak2.setProcRabata(17.97);

		System.out.println(PzNabavkaUtil.getZavTros(ak2, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println(PzNabavkaUtil.getProdCena(
				ak2, procMarze, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println();

		Artikalkalkulacija ak3 = new Artikalkalkulacija();
		ak3.setFakturnaCena(685.73);
		ak3.setKolicina(56.51);
		ak3.setProcRabata(17.97);

		System.out.println(PzNabavkaUtil.getZavTros(ak3, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println(PzNabavkaUtil.getProdCena(
				ak3, procMarze, iznos, trosSaDok, trosDodatni, pdv, "V"));
		System.out.println();

	}

	/**
	 * Builds a Kalkulacija from the customs document without persisting it; the EntityManager is
	 * only used for Stanje lookups. Both user fields take the document's end user, and the
	 * currency date is the current date.
	 */
	public static Kalkulacija convertCarinaToKalkulacija(final CarinaDokument car, final Radnajedinica rj,
			final EntityManager em) {
		Kalkulacija k = new Kalkulacija();
		k.setTip(TipDokumentConfig.get().KALKULACIJA);
		k.setPodTip(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA);
		k.setDatDPO(car.getDatPrometa());
		k.setDatFakture(car.getDatum());
		k.setDatum(car.getDatum());
		k.setDatValute(PzDateUtility.getCurrentDate());
		k.setPdv("BEZ_PDV");
		k.setPoruka("");
		k.setRadnajedinica(rj);
		k.setOznDokumenta(car.getOznDokumenta());
		k.setKomitent(car.getKomitent());
		k.setUserPoc(car.getUserKraj());
		k.setUserKraj(car.getUserKraj());
		k.setKurs(car.getKurs());
		k.setIznos(BDConverter.getIznos(car.getVrednostD()));
		k.setArtikalkalkulacijas(new ArrayList<>());

		// With no customs items, the calculation is returned with an empty item list.
		if (car.getArtikalcarinadokuments() != null) {
			for (Artikalcarinadokument ac : car.getArtikalcarinadokuments()) {
				Artikalkalkulacija ak = new Artikalkalkulacija();
				// init has to run first, because the Stanje lookup below relies on getId() for the
				// product key.
				ak.init(ac.getArtikal(), k);
				ak.setFakturnaCena(ac.getCenaD());
				ak.setNabCena(ac.getCenaD());
				ak.setKolicina(ac.getKolicina());

				// A Stanje row for this product and unit supplies the sale price; otherwise the
				// customs price doubles as the sale price.
				Stanje s = em.find(Stanje.class, new StanjePK(ak.getId().getSfrProizvod(), rj));
				if (s != null) {
					ak.setProdCena(BDConverter.getProdCena(s.getProdCena()));
				} else {
					ak.setProdCena(BDConverter.getProdCena(ac.getCenaD()));
				}
				// Passes the ratio of sale to purchase price (1.2 for 120 over 100) through
				// getProcMarze and then multiplies it by 100.
				ak.setProcMarze((BDConverter.getProcMarze(ak.getProdCena().doubleValue() / ak.getNabCena()).doubleValue()) * 100);

				k.getArtikalkalkulacijas().add(ak);

			}
			return k;
		} else {
			return k;
		}
	}

}
