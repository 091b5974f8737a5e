/*
 * Checks the RUC export and its CSV variant, a per-partner summary of sales, discounts, purchase
 * cost and margin over 2026. Fixtures store seven promet rows for three partners. The ruc helper
 * runs the export with a given upit and ulaziruc and reads the sheet "Razlika u ceni" back. Each
 * test then compares whole rows, including values derived from the sums.
 */
package ixmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RazlikaUCeniTest {

    /**
     * Beta comes from the 04-01 and 04-02 rows. Prodaja is 500+300=800, neto is 800−30=770 and
     * razlika is 770−650=120. %Rucn is 120/770=15.58 and RazlPro is 120/800=15.0. With
     * godisnji_rabat 0, the totals equal the margin.
     */
    static final List<Object> BETA = List.of(1.0, "Beta", 800.0, 30.0, 770.0, 650.0, 120.0, 15.58, 15.0, 0.0, 120.0, 15.58, "Veleprodaja");
    // neto 0: procenti su 0, a razlika na prodaju se racuna
    static final List<Object> CESTA = List.of(3.0, "Cesta", 100.0, 100.0, 0.0, 50.0, -50.0, 0.0, -50.0, 0.0, -50.0, 0.0, "Maloprodaja");

    @TempDir
    Path folder;

    @BeforeEach
    void unesiPromet() throws Exception {
        // Only promet and partneri are named; the CASCADE in Baza.otvori also clears tables that
        // reference them.
        try (Connection conn = Baza.otvori("promet", "partneri")) {
            Baza.unesi(conn, "INSERT INTO partneri (id, sifra, naziv, grupa, godisnji_rabat) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{1, "B1", "Beta", "Veleprodaja", BigDecimal.ZERO},
                    new Object[]{2, "A1", "Alfa, d.o.o.", "Maloprodaja", new BigDecimal("2")},
                    new Object[]{3, "C1", "Cesta", "Maloprodaja", BigDecimal.ZERO});
            // subjekt, partner, datum, prodaja, rabat, nabavka, ulazi u ruc, povrat
            Baza.unesi(conn, "INSERT INTO promet (subjekt_id, partner_id, datum, prodaja, rabat, nabavka, ulazi_u_ruc, povrat)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    red(1, 2, LocalDate.of(2026, 3, 1), 1000, 100, 600, true, false),
                    red(1, 2, LocalDate.of(2026, 3, 5), 200, 20, 120, true, true),
                    red(1, 2, LocalDate.of(2025, 12, 31), 5000, 0, 1000, true, false),
                    red(2, 2, LocalDate.of(2026, 3, 1), 7000, 0, 1, true, false),
                    red(1, 1, LocalDate.of(2026, 4, 1), 500, 0, 450, false, false),
                    red(1, 1, LocalDate.of(2026, 4, 2), 300, 30, 200, true, false),
                    red(1, 3, LocalDate.of(2026, 5, 1), 100, 100, 50, true, false));
        }
    }

    /**
     * Amounts are passed as ints and bound as BigDecimal, so the numeric columns receive exact
     * values.
     */
    static Object[] red(int subjekt, int partner, LocalDate datum, int prodaja, int rabat, int nabavka, boolean ulaziURuc,
            boolean povrat) {
        return new Object[]{subjekt, partner, datum, new BigDecimal(prodaja), new BigDecimal(rabat), new BigDecimal(nabavka),
            ulaziURuc, povrat};
    }

    /**
     * The file name carries upit and ulaziRuc (for example ruc20.xlsx), so two calls in one test
     * write separate files. The period is all of 2026, so the 2025-12-31 row falls outside, and
     * the default subjekt=1 drops subjekt 2's row.
     */
    List<List<Object>> ruc(String upit, String ulaziRuc) throws Exception {
        Path fajl = folder.resolve("ruc" + upit + ulaziRuc + ".xlsx");
        Baza.pokreni("upit=" + upit, "ulaziruc=" + ulaziRuc, "pocetnidatum=2026-01-01", "krajnjidatum=2026-12-31",
                "fajl=" + fajl, "vrstaexcel=RUC");
        return Baza.list(fajl, "Razlika u ceni");
    }

    /**
     * With upit=1, Alfa's return row of 03-05 is subtracted. Prodaja is 1000−200=800, neto is 720,
     * nabavka is 480 and razlika is 240. %Rucn is 240/720=33.33 and RazlPro is 240/800=30. GodRab
     * is 2% of 720=14.4, RazlUk is 225.6 and %Rucu is 225.6/720=31.33. With upit=2 the return row
     * is left out entirely, giving 1000, 100, 900, 600 and 300, with GodRab 18 and RazlUk 282.
     */
    @Test
    void rucSaUpitom1OduzimaPovrate() throws Exception {
        List<List<Object>> vrati = ruc("1", "0");
        assertEquals(List.of("Id", "Partner", "Prodaja", "Rabat", "Neto", "Nabavka", "Razlika", "%Rucn", "RazlPro", "GodRab",
                "RazlUk", "%Rucu", "Grupa"), vrati.get(0));
        assertEquals(List.of(
                List.of(2.0, "Alfa, d.o.o.", 800.0, 80.0, 720.0, 480.0, 240.0, 33.33, 30.0, 14.4, 225.6, 31.33, "Maloprodaja"),
                BETA, CESTA), vrati.subList(1, vrati.size()));

        List<List<Object>> bezPovrata = ruc("2", "0");
        assertEquals(List.of(
                List.of(2.0, "Alfa, d.o.o.", 1000.0, 100.0, 900.0, 600.0, 300.0, 33.33, 30.0, 18.0, 282.0, 31.33, "Maloprodaja"),
                BETA, CESTA), bezPovrata.subList(1, bezPovrata.size()));
    }

    /**
     * ulaziruc=1 keeps only rows with ulazi_u_ruc true, so Beta has just its 04-02 row. That gives
     * razlika 70, %Rucn 70/270=25.93 and RazlPro 70/300=23.33. ulaziruc=3 gives the same row as 0.
     * get(2) is Beta, after the header and Alfa.
     */
    @Test
    void ulaziRuc1IzostavljaStavkeVanRuc() throws Exception {
        assertEquals(List.of(1.0, "Beta", 300.0, 30.0, 270.0, 200.0, 70.0, 25.93, 23.33, 0.0, 70.0, 25.93, "Veleprodaja"),
                ruc("2", "1").get(2));
        assertEquals(BETA, ruc("2", "3").get(2));
    }

    /**
     * In the CSV, summed amounts print without decimals, and RazlPro, GodRab and RazlUk print with
     * two. Percentages print as 33.33 or a plain 0. A partner name containing a comma is quoted.
     * Id prints as 2, where the xlsx gives 2.0.
     */
    @Test
    void csvUpisujePartnereKaoTekst() throws Exception {
        Path fajl = folder.resolve("ruc.csv");
        Baza.pokreni("upit=1", "pocetnidatum=2026-01-01", "krajnjidatum=2026-12-31", "fajl=" + fajl, "vrstaexcel=CSV");

        assertEquals(List.of(
                "Id,Partner,Prodaja,Rabat,Neto,Nabavka,Razlika,%Rucn,RazlPro,GodRab,RazlUk,%Rucu,Grupa",
                "2,\"Alfa, d.o.o.\",800,80,720,480,240,33.33,30.00,14.40,225.60,31.33,Maloprodaja",
                "1,Beta,800,30,770,650,120,15.58,15.00,0.00,120.00,15.58,Veleprodaja",
                "3,Cesta,100,100,0,50,-50,0,-50.00,0.00,-50.00,0,Maloprodaja"), Files.readAllLines(fajl));
    }
}
