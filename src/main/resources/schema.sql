-- Sema baze nabavke (MariaDB). Imena tabela i kolona su ona iz mapiranja entiteta i iz
-- nativnih upita modula; MariaDB na Linuksu razlikuje velika i mala slova u imenima tabela.

CREATE TABLE Id_gen (
	idName VARCHAR(50) NOT NULL,
	idVal INT NOT NULL DEFAULT 0,
	PRIMARY KEY (idName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Firma (
	idFirma INT NOT NULL,
	naziv VARCHAR(100),
	adresa VARCHAR(100),
	pib VARCHAR(20),
	pdvObveznik SMALLINT NOT NULL DEFAULT 0,
	PRIMARY KEY (idFirma)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Pzuser (
	pzusername VARCHAR(30) NOT NULL,
	fullName VARCHAR(100),
	PRIMARY KEY (pzusername)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Parametar (
	naziv VARCHAR(50) NOT NULL,
	vrednost VARCHAR(255),
	PRIMARY KEY (naziv)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Vrstatg (
	oznVrstaTG VARCHAR(10) NOT NULL,
	naziv VARCHAR(100),
	PRIMARY KEY (oznVrstaTG)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Tarifnagrupa (
	oznTarGr VARCHAR(5) NOT NULL,
	naziv VARCHAR(100),
	stopa DOUBLE NOT NULL DEFAULT 0,
	oznVrstaTG VARCHAR(10),
	PRIMARY KEY (oznTarGr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Komitent (
	sfrKomitent VARCHAR(20) NOT NULL,
	naziv VARCHAR(100),
	opis VARCHAR(255),
	grad VARCHAR(50),
	zemljaKomitenta VARCHAR(50),
	domaciKomitent SMALLINT DEFAULT 1,
	obveznikPDV SMALLINT NOT NULL DEFAULT 0,
	srbija SMALLINT NOT NULL DEFAULT 1,
	tip INT NOT NULL DEFAULT 0,
	PRIMARY KEY (sfrKomitent)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Radnajedinica (
	oznOgranak VARCHAR(10) NOT NULL,
	oznRj VARCHAR(10) NOT NULL,
	naziv VARCHAR(100),
	punNaziv VARCHAR(200),
	gTip VARCHAR(2),
	tip VARCHAR(5),
	nacinVodjenja VARCHAR(20),
	minusKolicine VARCHAR(20),
	PRIMARY KEY (oznOgranak, oznRj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Model (
	oznModel VARCHAR(20) NOT NULL,
	naziv VARCHAR(100),
	PRIMARY KEY (oznModel)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Robnagrupa (
	oznRobGr VARCHAR(20) NOT NULL,
	naziv VARCHAR(100),
	PRIMARY KEY (oznRobGr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikal (
	sfrProizvod VARCHAR(30) NOT NULL,
	naziv VARCHAR(200),
	bliziOpis VARCHAR(255),
	jedMere VARCHAR(10),
	dobSifra VARCHAR(50),
	katBroj VARCHAR(50),
	tezina DOUBLE NOT NULL DEFAULT 0,
	fi DOUBLE NOT NULL DEFAULT 0,
	duzina DOUBLE NOT NULL DEFAULT 0,
	sirina DOUBLE NOT NULL DEFAULT 0,
	visina DOUBLE NOT NULL DEFAULT 0,
	standPak DOUBLE NOT NULL DEFAULT 0,
	stokMax DOUBLE NOT NULL DEFAULT 0,
	stokMin DOUBLE NOT NULL DEFAULT 0,
	sfrDobavljac VARCHAR(20),
	sfrProizvodjac VARCHAR(20),
	oznModel VARCHAR(20),
	oznRobGr VARCHAR(20),
	PRIMARY KEY (sfrProizvod),
	KEY idx_artikal_dobsifra (dobSifra)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikaltarifnagrupa (
	sfrProizvod VARCHAR(30) NOT NULL,
	oznTarGr VARCHAR(5) NOT NULL,
	PRIMARY KEY (sfrProizvod, oznTarGr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Stanje (
	sfrProizvod VARCHAR(30) NOT NULL,
	oznOgranak VARCHAR(10) NOT NULL,
	oznRj VARCHAR(10) NOT NULL,
	kolicina DOUBLE NOT NULL DEFAULT 0,
	alocKolicina DOUBLE NOT NULL DEFAULT 0,
	kumUlaza DOUBLE NOT NULL DEFAULT 0,
	zadNabCena DOUBLE NOT NULL DEFAULT 0,
	prodCena DOUBLE NOT NULL DEFAULT 0,
	prosNabCena DECIMAL(18,4) NOT NULL DEFAULT 0,
	datZadUlaza DATE,
	PRIMARY KEY (sfrProizvod, oznOgranak, oznRj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE VIEW Stanjeartikal AS
	SELECT a.sfrProizvod AS sfrProizvod, rj.oznOgranak AS oznOgranak, rj.oznRj AS oznRj, a.naziv AS naziv,
		COALESCE(s.kolicina, 0) AS kolicina, COALESCE(s.prodCena, 0) AS prodCena
	FROM Artikal a CROSS JOIN Radnajedinica rj
	LEFT JOIN Stanje s ON s.sfrProizvod = a.sfrProizvod AND s.oznOgranak = rj.oznOgranak AND s.oznRj = rj.oznRj;

CREATE TABLE EksternaSifra (
	sfrProizvod VARCHAR(30) NOT NULL,
	sfrKomitent VARCHAR(20) NOT NULL,
	sifra VARCHAR(50),
	PRIMARY KEY (sfrProizvod, sfrKomitent),
	KEY idx_eksternasifra_sifra (sfrKomitent, sifra)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Kurs (
	valuta VARCHAR(5) NOT NULL,
	datum DATE NOT NULL,
	srednji DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (valuta, datum)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Lista (
	idLista INT NOT NULL,
	naziv VARCHAR(100),
	sfrKomitent VARCHAR(20),
	PRIMARY KEY (idLista)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikallista (
	idLista INT NOT NULL,
	rBroj INT NOT NULL,
	sfrProizvod VARCHAR(30),
	naziv VARCHAR(200),
	bliziOpis VARCHAR(255),
	dobSifra VARCHAR(50),
	jm VARCHAR(10),
	fi DOUBLE NOT NULL DEFAULT 0,
	duzina DOUBLE NOT NULL DEFAULT 0,
	sirina DOUBLE NOT NULL DEFAULT 0,
	visina DOUBLE NOT NULL DEFAULT 0,
	standPak DOUBLE NOT NULL DEFAULT 0,
	stokMax DOUBLE NOT NULL DEFAULT 0,
	stokMin DOUBLE NOT NULL DEFAULT 0,
	sfrDobavljac VARCHAR(20) NOT NULL DEFAULT '',
	sfrProizvodjac VARCHAR(20) NOT NULL DEFAULT '',
	oznModel VARCHAR(20) NOT NULL DEFAULT '',
	oznRobGr VARCHAR(20) NOT NULL DEFAULT '',
	cena DECIMAL(18,4) NOT NULL DEFAULT 0,
	pomCena DECIMAL(18,4) NOT NULL DEFAULT 0,
	kolicina DOUBLE NOT NULL DEFAULT 0,
	pomKolicina DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (idLista, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Faktura (
	iddok INT NOT NULL,
	tip VARCHAR(40),
	oznDokumenta VARCHAR(30),
	datum DATE,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	sfrKomitent VARCHAR(20),
	oznRj VARCHAR(10),
	oznOgranak VARCHAR(10),
	PRIMARY KEY (iddok),
	KEY idx_faktura_ozn (oznDokumenta)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikalfaktura (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	naziv VARCHAR(200),
	kolicina DOUBLE NOT NULL DEFAULT 0,
	cena DOUBLE NOT NULL DEFAULT 0,
	procRabata DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (iddok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Dokument (
	iddok INT NOT NULL,
	tip VARCHAR(40),
	datum DATE,
	sfrKomitent VARCHAR(20),
	iznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	proknjizen SMALLINT NOT NULL DEFAULT 0,
	kepu SMALLINT NOT NULL DEFAULT 0,
	vrstaDuga VARCHAR(5),
	PRIMARY KEY (iddok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikaldokument (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	kolicina DOUBLE NOT NULL DEFAULT 0,
	cena DECIMAL(18,4) NOT NULL DEFAULT 0,
	vrstaPromene VARCHAR(5),
	PRIMARY KEY (iddok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Nalogprijem (
	idNalog INT NOT NULL AUTO_INCREMENT,
	iddok INT,
	status INT NOT NULL DEFAULT 0,
	datum DATE,
	PRIMARY KEY (idNalog),
	KEY idx_nalogprijem_dok (iddok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikalnalogprijem (
	idStavka INT NOT NULL AUTO_INCREMENT,
	idNalog INT,
	sfrProizvod VARCHAR(30),
	kolicina DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (idStavka),
	KEY idx_artikalnalogprijem_nalog (idNalog)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Nzk (
	idNalog INT NOT NULL,
	datum DATE,
	opis VARCHAR(255),
	PRIMARY KEY (idNalog)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Stavkanzk (
	idStavka INT NOT NULL,
	idNalog INT,
	iddok INT,
	konto VARCHAR(20),
	duguje DECIMAL(18,2) NOT NULL DEFAULT 0,
	potrazuje DECIMAL(18,2) NOT NULL DEFAULT 0,
	PRIMARY KEY (idStavka),
	KEY idx_stavkanzk_dok (iddok),
	KEY idx_stavkanzk_nalog (idNalog)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE DokumentLog (
	id INT NOT NULL AUTO_INCREMENT,
	iddok INT,
	kod INT NOT NULL DEFAULT 0,
	opis VARCHAR(255),
	pzusername VARCHAR(30),
	vreme DATETIME,
	PRIMARY KEY (id),
	KEY idx_dokumentlog_dok (iddok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Kalkulacija (
	iddok INT NOT NULL,
	rBroj INT,
	tip VARCHAR(40),
	podTip VARCHAR(40),
	oznDokumenta VARCHAR(30),
	pdv VARCHAR(30),
	poruka VARCHAR(255),
	kategorija INT,
	datum DATE,
	datFakture DATE,
	datDPO DATE,
	datValute DATE,
	kurs DOUBLE NOT NULL DEFAULT 0,
	procRabata DOUBLE NOT NULL DEFAULT 0,
	iznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	trosakBezPdv DECIMAL(18,2) NOT NULL DEFAULT 0,
	prodVrednost DECIMAL(18,2) NOT NULL DEFAULT 0,
	zaokruzenje DECIMAL(18,2) NOT NULL DEFAULT 0,
	razlUCeni DECIMAL(18,2) NOT NULL DEFAULT 0,
	nabavnaVrednost DECIMAL(18,2) NOT NULL DEFAULT 0,
	troskoviInterni DECIMAL(18,2) NOT NULL DEFAULT 0,
	troskoviEksterni DECIMAL(18,2) NOT NULL DEFAULT 0,
	troskoviCarina DECIMAL(18,2) NOT NULL DEFAULT 0,
	stornoIznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	ukupnoFakturisano DECIMAL(18,2) NOT NULL DEFAULT 0,
	uplata DECIMAL(18,2) NOT NULL DEFAULT 0,
	osnovica DECIMAL(18,2) NOT NULL DEFAULT 0,
	bezPrava DECIMAL(18,2) NOT NULL DEFAULT 0,
	oslobodjeno DECIMAL(18,2) NOT NULL DEFAULT 0,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	sfrKomitent VARCHAR(20),
	oznRJ VARCHAR(10),
	oznOgranak VARCHAR(10),
	usernamepoc VARCHAR(30),
	usernamekraj VARCHAR(30),
	idoriginal INT,
	idkalkulacija INT,
	PRIMARY KEY (iddok),
	KEY idx_kalkulacija_tip (tip, arhiviran, storno),
	KEY idx_kalkulacija_ozn (oznDokumenta, sfrKomitent),
	KEY idx_kalkulacija_rj (oznRJ, oznOgranak, rBroj),
	KEY idx_kalkulacija_trosak (idkalkulacija)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Taksakalkulacija (
	iddok INT NOT NULL,
	oznTarGr VARCHAR(5) NOT NULL,
	iznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	osnovica DECIMAL(18,2) NOT NULL DEFAULT 0,
	vrsta VARCHAR(10),
	tip VARCHAR(5) NOT NULL DEFAULT '',
	porezKodUvoza SMALLINT NOT NULL DEFAULT 0,
	PRIMARY KEY (iddok, oznTarGr, tip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikalkalkulacija (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	naziv VARCHAR(200),
	jm VARCHAR(10),
	dobSifra VARCHAR(50),
	bliziOpis VARCHAR(255),
	kolicina DOUBLE NOT NULL DEFAULT 0,
	fakturnaCena DOUBLE NOT NULL DEFAULT 0,
	nabCena DOUBLE NOT NULL DEFAULT 0,
	procRabata DOUBLE NOT NULL DEFAULT 0,
	procMarze DOUBLE NOT NULL DEFAULT 0,
	zavTroskovi DOUBLE NOT NULL DEFAULT 0,
	prodCena DECIMAL(18,2) NOT NULL DEFAULT 0,
	prosNabCena DECIMAL(18,4) NOT NULL DEFAULT 0,
	eko DECIMAL(18,4) NOT NULL DEFAULT 0,
	PRIMARY KEY (iddok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Aktaksa (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	oznTarGr VARCHAR(5) NOT NULL,
	PRIMARY KEY (iddok, sfrProizvod, rBroj, oznTarGr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Kalkulacijazapisnik (
	idkalkulacija INT NOT NULL,
	idzapisnik INT NOT NULL,
	fakturisano DECIMAL(18,2) NOT NULL DEFAULT 0,
	stornirano DECIMAL(18,2) NOT NULL DEFAULT 0,
	PRIMARY KEY (idkalkulacija, idzapisnik),
	KEY idx_kalkulacijazapisnik_zap (idzapisnik)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Nivelacija (
	iddok INT NOT NULL,
	tip VARCHAR(40),
	rBroj INT,
	oznDokumenta VARCHAR(30),
	datum DATE,
	iznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	oznRj VARCHAR(10),
	oznOgranak VARCHAR(10),
	idkalkulacija INT,
	usernamepoc VARCHAR(30),
	usernamekraj VARCHAR(30),
	PRIMARY KEY (iddok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikalnivelacija (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	naziv VARCHAR(200),
	kolicina DOUBLE NOT NULL DEFAULT 0,
	staraCena DECIMAL(18,2) NOT NULL DEFAULT 0,
	novaCena DECIMAL(18,2) NOT NULL DEFAULT 0,
	PRIMARY KEY (iddok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE PrihodRashod (
	iddok INT NOT NULL,
	tip VARCHAR(40),
	rBroj INT,
	oznDokumenta VARCHAR(30),
	oznPoDokumentu VARCHAR(30),
	datum DATE,
	datArh DATE,
	iznos DECIMAL(18,2) NOT NULL DEFAULT 0,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	kalkulacijaId INT,
	sfrKomitent VARCHAR(20),
	oznRj VARCHAR(10),
	oznOgranak VARCHAR(10),
	usernamepoc VARCHAR(30),
	usernamekraj VARCHAR(30),
	PRIMARY KEY (iddok)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Opstidokument (
	iddok INT NOT NULL,
	discriminator VARCHAR(40) NOT NULL,
	tip VARCHAR(40),
	rbroj INT NOT NULL DEFAULT 0,
	oznDokumenta VARCHAR(30),
	datum DATE,
	datArh DATE,
	arhiviran SMALLINT NOT NULL DEFAULT 0,
	storno INT NOT NULL DEFAULT 0,
	poruka VARCHAR(255),
	sfrKomitent VARCHAR(20),
	oznrj VARCHAR(10),
	oznogranak VARCHAR(10),
	usernamepoc VARCHAR(30),
	usernamekraj VARCHAR(30),
	idoriginal INT,
	kurs DOUBLE NOT NULL DEFAULT 0,
	datPrometa DATE,
	dbl2 DOUBLE NOT NULL DEFAULT 0,
	dbl3 DOUBLE NOT NULL DEFAULT 0,
	oznakaKalkulacije VARCHAR(30),
	brojKalkulacije INT NOT NULL DEFAULT 0,
	datumKalkulacije DATE,
	PRIMARY KEY (iddok),
	KEY idx_opstidokument_vrsta (discriminator, arhiviran, storno)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE Artikalopstidokument (
	iddok INT NOT NULL,
	sfrProizvod VARCHAR(30) NOT NULL,
	rBroj INT NOT NULL,
	discriminator VARCHAR(40) NOT NULL,
	naziv VARCHAR(200),
	jm VARCHAR(10),
	kolicina DOUBLE NOT NULL DEFAULT 0,
	cenaV DOUBLE NOT NULL DEFAULT 0,
	cenaD DOUBLE NOT NULL DEFAULT 0,
	kolicinaF DOUBLE NOT NULL DEFAULT 0,
	kolicinaI DOUBLE NOT NULL DEFAULT 0,
	napomena VARCHAR(255),
	prodCena DECIMAL(18,2) NOT NULL DEFAULT 0,
	cena DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (iddok, sfrProizvod, rBroj)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
