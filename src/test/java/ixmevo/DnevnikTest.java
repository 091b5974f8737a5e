/*
 * Checks the DNE and DNECSV journal exports, and how IxmeVo.main handles map-style arguments and
 * failures. Before each test, partner 7 and six postings for subjekts 1 and 2 around March 2026
 * are stored out of date order. Tests use the period 2026-03-01 to 2026-03-31, so only N-1, N-3
 * and subjekt 1's N-2 fall inside. Results are read back either from the sheet "Dnevnik knjizenja"
 * or as CSV lines.
 */
package ixmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DnevnikTest {

    @TempDir
    Path folder;

    @BeforeEach
    void unesiKnjizenja() throws Exception {
        // partneri is truncated too, so id 7 can be inserted again.
        try (Connection conn = Baza.otvori("knjizenja", "partneri")) {
            Baza.unesi(conn, "INSERT INTO partneri (id, sifra, naziv) VALUES (?, ?, ?)",
                    new Object[]{7, "P007", "Partner Sedam"});
            // redom van datuma: subjekt, nalog, datum, vd, konto, partner, opis, duguje, potrazuje
            Baza.unesi(conn, "INSERT INTO knjizenja (subjekt_id, broj_naloga, datum_naloga, vrsta_dokumenta, konto,"
                    + " partner_id, opis, duguje, potrazuje) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{1, "N-3", LocalDate.of(2026, 3, 20), 20, "2040", 7, "Uplata, \"avans\"", BigDecimal.ZERO, new BigDecimal("150.25")},
                    new Object[]{1, "N-4", LocalDate.of(2026, 4, 1), 10, "4350", 7, "Posle perioda", BigDecimal.ONE, BigDecimal.ZERO},
                    new Object[]{1, "N-1", LocalDate.of(2026, 3, 1), 10, "4350", null, "Bez partnera", new BigDecimal("100.50"), BigDecimal.ZERO},
                    new Object[]{2, "N-2", LocalDate.of(2026, 3, 10), 10, "4350", 7, "Drugi subjekt", BigDecimal.TEN, BigDecimal.ZERO},
                    new Object[]{1, "N-0", LocalDate.of(2026, 2, 28), 10, "4350", 7, "Pre perioda", BigDecimal.ONE, BigDecimal.ZERO},
                    new Object[]{1, "N-2", LocalDate.of(2026, 3, 31), 30, "1200", 7, "Kraj perioda", BigDecimal.TEN, BigDecimal.ZERO});
        }
    }

    /**
     * Both ends of the period are inclusive: N-1 on 2026-03-01 and N-2 on 2026-03-31 are kept,
     * while N-0 on 02-28 and N-4 on 04-01 are not. Subjekt 2's N-2 is dropped as well. That leaves
     * a header plus three rows, sorted by date despite the insert order.
     */
    @Test
    void dneUpisujeKnjizenjaSubjektaIzPerioda() throws Exception {
        Path fajl = folder.resolve("dnevnik.xlsx");
        Baza.pokreni("pocetnidatum=2026-03-01", "krajnjidatum=2026-03-31", "fajl=" + fajl, "vrstaexcel=DNE");

        List<List<Object>> redovi = Baza.list(fajl, "Dnevnik knjizenja");
        assertEquals(List.of("BrojNaloga", "DatumNaloga", "Vd", "NazDok", "Konto", "NazKon", "SifPar", "NazPar", "DatNalGk",
                "DatKni", "BrojRac", "DatRac", "Opis", "Dpo", "Valuta", "Duguje", "Potrazuje", "DugDev", "PotDev", "Kurs",
                "Dval"), redovi.get(0));
        assertEquals(4, redovi.size());
        // N-1 has no partner, so SifPar and NazPar are blank. Vd comes back as 10.0 because
        // numbers are read as Double. DugDev, PotDev and Kurs are written as 0, while Dval is a
        // blank cell.
        assertEquals(Arrays.asList("N-1", LocalDate.of(2026, 3, 1), 10.0, null, "4350", null, null,
                null, null, null, null, null, "Bez partnera", null, null, 100.5, 0.0, 0.0, 0.0, 0.0, null), redovi.get(1));
        List<Object> uplata = redovi.get(2);
        assertEquals("N-3", uplata.get(0));
        // Indexes 6 and 7 are SifPar and NazPar, filled from partner 7; index 16 is Potrazuje.
        assertEquals("P007", uplata.get(6));
        assertEquals("Partner Sedam", uplata.get(7));
        assertEquals(150.25, uplata.get(16));
        // The third data row is subjekt 1's N-2, dated on the period's last day.
        assertEquals(LocalDate.of(2026, 3, 31), redovi.get(3).get(1));
    }

    /**
     * The CSV holds the same three rows in the same order, but amounts keep their stored scale
     * (100.50, 10, 0), and DugDev, PotDev and Kurs are empty instead of 0. An Opis containing a
     * comma and quotes is wrapped in quotes with the inner quotes doubled.
     */
    @Test
    void dnecsvUpisujeIsteRedoveKaoTekst() throws Exception {
        Path fajl = folder.resolve("dnevnik.csv");
        Baza.pokreni("pocetnidatum=2026-03-01", "krajnjidatum=2026-03-31", "fajl=" + fajl, "vrstaexcel=DNECSV");

        assertEquals(List.of(
                "BrojNaloga,DatumNaloga,Vd,NazDok,Konto,NazKon,SifPar,NazPar,DatNalGk,DatKni,BrojRac,DatRac,Opis,Dpo,Valuta,"
                + "Duguje,Potrazuje,DugDev,PotDev,Kurs,Dval",
                "N-1,2026-03-01,10,,4350,,,,,,,,Bez partnera,,,100.50,0,,,,",
                "N-3,2026-03-20,20,,2040,,P007,Partner Sedam,,,,,\"Uplata, \"\"avans\"\"\",,,0,150.25,,,,",
                "N-2,2026-03-31,30,,1200,,P007,Partner Sedam,,,,,Kraj perioda,,,10,0,,,,"), Files.readAllLines(fajl));
    }

    /**
     * Arguments arrive in Map.toString form: a leading {, a trailing comma on each token and a
     * closing }. The connection URL itself contains = (sslmode=disable), so only the first = in a
     * token may split key from value. Four lines means the header plus the three March rows.
     */
    @Test
    void mapaArgumenataSaZnakomJednakoUKonekciji() throws Exception {
        Path fajl = folder.resolve("mapa.csv");
        // ? starts the query string, and & is used instead when the URL from IXMEVO_TEST_URL
        // already has one.
        String konekcija = Baza.URL + (Baza.URL.contains("?") ? "&" : "?") + "sslmode=disable";
        IxmeVo.main(new String[]{"{driver=org.postgresql.Driver,", "konekcija=" + konekcija + ",", "user=" + Baza.USER + ",",
            "lozinka=postgres,", "subjekt=1,", "upit=1,", "ulaziruc=0,", "pocetnidatum=2026-03-01,",
            "krajnjidatum=2026-03-31,", "fajl=" + fajl + ",", "vrstaexcel=DNECSV}"});

        assertEquals(4, Files.readAllLines(fajl).size());
    }

    /**
     * An unknown vrstaexcel code ends main normally without creating the file. The other three
     * calls must throw a RuntimeException: one for month 13, one for a target folder that does not
     * exist, and one for a database name that does not exist.
     */
    @Test
    void nepoznatKodNePiseFajlAGreskaZavrsavaProgram() throws Exception {
        Path nepoznat = folder.resolve("nepoznat.xlsx");
        Baza.pokreni("pocetnidatum=2026-03-01", "krajnjidatum=2026-03-31", "fajl=" + nepoznat, "vrstaexcel=XYZ");
        assertFalse(Files.exists(nepoznat));

        // The existing file must still read "staro" afterwards, so a failed date parse must
        // neither truncate nor replace the target.
        Path postojeci = Files.writeString(folder.resolve("postojeci.xlsx"), "staro");
        assertThrows(RuntimeException.class, () -> Baza.pokreni("pocetnidatum=2026-13-01", "krajnjidatum=2026-03-31",
                "fajl=" + postojeci, "vrstaexcel=DNE"));
        assertEquals("staro", Files.readString(postojeci));
        assertThrows(RuntimeException.class, () -> Baza.pokreni("pocetnidatum=2026-03-01", "krajnjidatum=2026-03-31",
                "fajl=" + folder.resolve("nema/dnevnik.xlsx"), "vrstaexcel=DNE"));
        // This call sets no dates; it appends _nema to the database name in the URL.
        assertThrows(RuntimeException.class, () -> Baza.pokreni("konekcija=" + Baza.URL + "_nema", "fajl=" + nepoznat,
                "vrstaexcel=DNE"));
    }
}
