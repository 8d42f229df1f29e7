/*
 * Eager singleton holding document type and subtype codes as public final instance strings,
 * reached through get(); the private constructor keeps INSTANCE the only object. OTPREMNICA is the
 * same string as PODTIP_KALKULACIJA_OTPREMNICA, so a comparison cannot tell the two uses apart.
 */
package rs.evvinor.globals;

/**
 * Oznake tipova i podtipova dokumenata.
 */
public final class TipDokumentConfig {
	private static final TipDokumentConfig INSTANCE = new TipDokumentConfig();

	public final String KALKULACIJA = "KALKULACIJA";
	public final String PODTIP_KALKULACIJA_FAKTURA = "FAKTURA";
	public final String PODTIP_KALKULACIJA_OTPREMNICA = "OTPREMNICA";
	public final String PODTIP_KALKULACIJA_PRENOSNICA = "PRENOSNICA";
	public final String OTPREMNICA = PODTIP_KALKULACIJA_OTPREMNICA;
	public final String ZAPISNIK_OTPREMNICE = "ZAPISNIK_OTPREMNICE";
	/**
	 * Same text as the default tip of Trosak and the value its additional criteria filter on.
	 */
	public final String TROSAK = "TROSAK";
	public final String RACUN_DOBAVLJACA = "RACUN_DOBAVLJACA";
	public final String PRIJEMNICA_REPRO = "PRIJEMNICA_REPRO";
	public final String PRENOSNICA_SA_KONSIGNACIJE = "PRENOSNICA_SA_KONSIGNACIJE";
	public final String CARINA_PRIJEM = "CARINA_PRIJEM";
	public final String NEISPRAVNA_ISPORUKA = "NEISPRAVNA_ISPORUKA";
	public final String ZATVARANJE_OTPREMNICE_RAZLIKOM = "ZATVARANJE_OTPREMNICE_RAZLIKOM";

	private TipDokumentConfig() {
	}

	public static TipDokumentConfig get() {
		return INSTANCE;
	}
}
