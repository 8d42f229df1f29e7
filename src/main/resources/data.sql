-- Redovi bez kojih program ne moze da se pokrene.
INSERT INTO Firma (idFirma, naziv, adresa, pib, pdvObveznik) VALUES (1, 'Naša firma', '', '', 1);
INSERT INTO Pzuser (pzusername, fullName) VALUES ('admin', 'Administrator');
INSERT INTO Id_gen (idName, idVal) VALUES ('DOKUMENT_ID', 0);
INSERT INTO Vrstatg (oznVrstaTG, naziv) VALUES ('PDV', 'Porez na dodatu vrednost');
