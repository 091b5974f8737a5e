-- Tabele i funkcije koje IxmeVo cita. Fajl se moze ucitati ponovo: podaci ostaju.

CREATE TABLE IF NOT EXISTS partneri (
    id integer PRIMARY KEY,
    sifra varchar,
    naziv varchar,
    grupa varchar,
    godisnji_rabat numeric NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS knjizenja (
    id serial PRIMARY KEY,
    subjekt_id integer,
    broj_naloga varchar,
    datum_naloga date,
    vrsta_dokumenta integer,
    naziv_dokumenta varchar,
    konto varchar,
    naziv_konta varchar,
    partner_id integer REFERENCES partneri,
    datum_naloga_gk date,
    datum_knjizenja date,
    broj_racuna varchar,
    datum_racuna date,
    opis varchar,
    dpo date,
    valuta date,
    duguje numeric,
    potrazuje numeric,
    duguje_dev numeric,
    potrazuje_dev numeric,
    kurs numeric,
    dev_valuta varchar
);

CREATE TABLE IF NOT EXISTS promet (
    id serial PRIMARY KEY,
    subjekt_id integer,
    partner_id integer REFERENCES partneri,
    datum date,
    prodaja numeric,
    rabat numeric,
    nabavka numeric,
    ulazi_u_ruc boolean NOT NULL DEFAULT true,
    povrat boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS artikli (
    id integer PRIMARY KEY,
    sifra varchar,
    naziv varchar,
    jmer varchar,
    bar_kod varchar
);

CREATE TABLE IF NOT EXISTS adrese_artikala (
    objekt_id integer,
    artikal_id integer REFERENCES artikli,
    adresa varchar,
    PRIMARY KEY (objekt_id, artikal_id)
);

CREATE TABLE IF NOT EXISTS stavke_porudzbina (
    id serial PRIMARY KEY,
    porudzbina_id integer,
    subjekt_id integer,
    artikal_id integer REFERENCES artikli,
    kolicina numeric
);

CREATE TABLE IF NOT EXISTS stavke_nabavki (
    id serial PRIMARY KEY,
    nabavka_id integer,
    subjekt_id integer,
    artikal_id integer REFERENCES artikli,
    kolicina numeric,
    datum_proizvodnje date,
    datum_roka date
);

-- DNE, DNECSV: knjizenja subjekta od p_od do p_do, oba dana ukljucena.
CREATE OR REPLACE FUNCTION dnevnik_knjizenja(p_subjekt integer, p_od date, p_do date)
RETURNS TABLE (o_broj_naloga varchar, o_datum_naloga date, o_vrsta_dokumenta integer, o_naziv_dokumenta varchar,
    o_konto varchar, o_naziv_konta varchar, o_sifra_partnera varchar, o_naziv_partnera varchar, o_datum_naloga_gk date,
    o_datumknjizenja date, o_brojracuna varchar, o_datumracuna date, o_opisknjizenja varchar, o_dpo date, o_valuta date,
    o_duguje numeric, o_potrazuje numeric, o_duguje_dev numeric, o_potrazuje_dev numeric, o_kurs numeric,
    o_devvaluta varchar)
LANGUAGE sql STABLE AS $$
    SELECT k.broj_naloga, k.datum_naloga, k.vrsta_dokumenta, k.naziv_dokumenta, k.konto, k.naziv_konta,
           p.sifra, p.naziv, k.datum_naloga_gk, k.datum_knjizenja, k.broj_racuna, k.datum_racuna, k.opis,
           k.dpo, k.valuta, k.duguje, k.potrazuje, k.duguje_dev, k.potrazuje_dev, k.kurs, k.dev_valuta
    FROM knjizenja k
    LEFT JOIN partneri p ON p.id = k.partner_id
    WHERE k.subjekt_id = p_subjekt AND k.datum_naloga BETWEEN p_od AND p_do
    ORDER BY k.datum_naloga, k.broj_naloga, k.id
$$;

-- Zajednicko telo za RUC i CSV: p_sa_povratom uzima i povrate, sa oduzetim iznosima.
CREATE OR REPLACE FUNCTION razlikauceni_partner_obracun(p_subjekt integer, p_od date, p_do date, p_ulaziruc integer,
    p_sa_povratom boolean)
RETURNS TABLE (l_partneri_id integer, l_naziv_partnera varchar, l_prodaja numeric, l_rabat numeric, l_neto numeric,
    l_nabavka numeric, l_razlika numeric, l_procruc_neto numeric, l_razlika_pro numeric, l_godisnji_rabat numeric,
    l_razlika_uk numeric, l_procruc numeric, l_grupa_partner varchar)
LANGUAGE sql STABLE AS $$
    SELECT r.id, r.naziv, r.prodaja, r.rabat, r.neto, r.nabavka, r.razlika,
           coalesce(round(r.razlika * 100 / nullif(r.neto, 0), 2), 0),
           coalesce(round(r.razlika * 100 / nullif(r.prodaja, 0), 2), 0),
           r.godisnji_rabat,
           r.razlika - r.godisnji_rabat,
           coalesce(round((r.razlika - r.godisnji_rabat) * 100 / nullif(r.neto, 0), 2), 0),
           r.grupa
    FROM (
        SELECT s.*, s.prodaja - s.rabat AS neto, s.prodaja - s.rabat - s.nabavka AS razlika,
               round((s.prodaja - s.rabat) * s.procenat_rabata / 100, 2) AS godisnji_rabat
        FROM (
            SELECT p.id, p.naziv, p.grupa, p.godisnji_rabat AS procenat_rabata, sum(m.znak * m.prodaja) AS prodaja,
                   sum(m.znak * m.rabat) AS rabat, sum(m.znak * m.nabavka) AS nabavka
            FROM (SELECT *, CASE WHEN povrat THEN -1 ELSE 1 END AS znak FROM promet) m
            JOIN partneri p ON p.id = m.partner_id
            WHERE m.subjekt_id = p_subjekt AND m.datum BETWEEN p_od AND p_do
              AND (p_ulaziruc <> 1 OR m.ulazi_u_ruc)
              AND (p_sa_povratom OR NOT m.povrat)
            GROUP BY p.id
        ) s
    ) r
$$;

-- RUC i CSV sa upit razlicitim od 1: bez povrata.
CREATE OR REPLACE FUNCTION razlikauceni_partner_subjekat(p_subjekt integer, p_od date, p_do date, p_ulaziruc integer)
RETURNS TABLE (l_partneri_id integer, l_naziv_partnera varchar, l_prodaja numeric, l_rabat numeric, l_neto numeric,
    l_nabavka numeric, l_razlika numeric, l_procruc_neto numeric, l_razlika_pro numeric, l_godisnji_rabat numeric,
    l_razlika_uk numeric, l_procruc numeric, l_grupa_partner varchar)
LANGUAGE sql STABLE AS $$
    SELECT * FROM razlikauceni_partner_obracun(p_subjekt, p_od, p_do, p_ulaziruc, false)
$$;

-- RUC i CSV sa upit=1: povrati se oduzimaju.
CREATE OR REPLACE FUNCTION razlikauceni_partner_subjekat_vrati(p_subjekt integer, p_od date, p_do date, p_ulaziruc integer)
RETURNS TABLE (l_partneri_id integer, l_naziv_partnera varchar, l_prodaja numeric, l_rabat numeric, l_neto numeric,
    l_nabavka numeric, l_razlika numeric, l_procruc_neto numeric, l_razlika_pro numeric, l_godisnji_rabat numeric,
    l_razlika_uk numeric, l_procruc numeric, l_grupa_partner varchar)
LANGUAGE sql STABLE AS $$
    SELECT * FROM razlikauceni_partner_obracun(p_subjekt, p_od, p_do, p_ulaziruc, true)
$$;

-- ART: artikli porudzbina iz p_niz (npr. '12,15'), kolicine sabrane, adresa u objektu p_objekt.
CREATE OR REPLACE FUNCTION pregled_artikala_selektovano(p_subjekt integer, p_objekt integer, p_niz varchar)
RETURNS TABLE (sifra_artikla varchar, naziv_artikla varchar, jmer_artikla varchar, kolicina numeric,
    adresa_artikla varchar, bar_kod_artikla varchar)
LANGUAGE sql STABLE AS $$
    SELECT a.sifra, a.naziv, a.jmer, sum(s.kolicina), ad.adresa, a.bar_kod
    FROM stavke_porudzbina s
    JOIN artikli a ON a.id = s.artikal_id
    LEFT JOIN adrese_artikala ad ON ad.artikal_id = a.id AND ad.objekt_id = p_objekt
    WHERE s.subjekt_id = p_subjekt AND s.porudzbina_id = ANY (string_to_array(p_niz, ',')::integer[])
    GROUP BY a.id, ad.adresa
    ORDER BY ad.adresa, a.sifra
$$;

-- NAB: isto nad stavkama nabavki, po jedan red za artikal i seriju (datum proizvodnje i roka).
CREATE OR REPLACE FUNCTION pregled_artikala_selektovano_nabavka(p_subjekt integer, p_objekt integer, p_niz varchar)
RETURNS TABLE (sifra_artikla varchar, naziv_artikla varchar, jmer_artikla varchar, kolicina numeric,
    adresa_artikla varchar, bar_kod_artikla varchar, datum_proizvodnje date, datum_roka date)
LANGUAGE sql STABLE AS $$
    SELECT a.sifra, a.naziv, a.jmer, sum(s.kolicina), ad.adresa, a.bar_kod, s.datum_proizvodnje, s.datum_roka
    FROM stavke_nabavki s
    JOIN artikli a ON a.id = s.artikal_id
    LEFT JOIN adrese_artikala ad ON ad.artikal_id = a.id AND ad.objekt_id = p_objekt
    WHERE s.subjekt_id = p_subjekt AND s.nabavka_id = ANY (string_to_array(p_niz, ',')::integer[])
    GROUP BY a.id, ad.adresa, s.datum_proizvodnje, s.datum_roka
    ORDER BY ad.adresa, a.sifra, s.datum_roka
$$;
