/*
 * Runs the ART and NAB exports against a freshly truncated database and reads the sheet "Artikli
 * za odvajanje" back to check quantities, addresses and batch dates. Before each test, setup
 * inserts three articles, their addresses in objekts 5 and 6, order lines and procurement lines.
 * Each test then calls Baza.pokreni, which uses subjekt 1 unless overridden, and compares whole
 * rows, with numbers coming back as Double.
 */
package ixmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArtikliTest {

    /**
     * JUnit gives each test its own fresh directory, so every test can write artikli.xlsx without
     * clashing.
     */
    @TempDir
    Path folder;

    @BeforeEach
    void unesiArtikle() throws Exception {
        // All four tables are truncated first, so the fixed ids 1 to 3 can be inserted again
        // before every test.
        try (Connection conn = Baza.otvori("artikli", "adrese_artikala", "stavke_porudzbina", "stavke_nabavki")) {
            Baza.unesi(conn, "INSERT INTO artikli (id, sifra, naziv, jmer, bar_kod) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{1, "A-1", "Mleko", "l", "860001"},
                    new Object[]{2, "A-2", "Hleb", "kom", "860002"},
                    new Object[]{3, "A-3", "So", "kg", "860003"});
            // Objekt 6 also maps Mleko to Z-99, but the tests run with objekt 5 or with none, so
            // Z-99 must never appear.
            Baza.unesi(conn, "INSERT INTO adrese_artikala (objekt_id, artikal_id, adresa) VALUES (?, ?, ?)",
                    new Object[]{5, 1, "B-02"}, new Object[]{5, 2, "A-01"}, new Object[]{6, 1, "Z-99"});
            // porudzbina, subjekt, artikal, kolicina
            Baza.unesi(conn, "INSERT INTO stavke_porudzbina (porudzbina_id, subjekt_id, artikal_id, kolicina) VALUES (?, ?, ?, ?)",
                    new Object[]{1, 1, 1, new BigDecimal("2")},
                    new Object[]{1, 1, 2, new BigDecimal("1")},
                    new Object[]{2, 1, 1, new BigDecimal("3.5")},
                    new Object[]{3, 1, 3, new BigDecimal("7")},
                    new Object[]{1, 2, 2, new BigDecimal("100")});
            // nabavka, subjekt, artikal, kolicina, datum proizvodnje, datum roka
            Baza.unesi(conn, "INSERT INTO stavke_nabavki (nabavka_id, subjekt_id, artikal_id, kolicina, datum_proizvodnje,"
                    + " datum_roka) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{1, 1, 1, new BigDecimal("10"), LocalDate.of(2026, 1, 10), LocalDate.of(2026, 7, 10)},
                    new Object[]{2, 1, 1, new BigDecimal("5"), LocalDate.of(2026, 1, 10), LocalDate.of(2026, 7, 10)},
                    new Object[]{2, 1, 1, new BigDecimal("4"), LocalDate.of(2026, 2, 1), LocalDate.of(2026, 6, 1)},
                    new Object[]{3, 1, 2, new BigDecimal("9"), LocalDate.of(2026, 2, 1), LocalDate.of(2026, 6, 1)});
        }
    }

    /**
     * Only orders 1 and 2 of subjekt 1 count. Mleko sums to 2 + 3.5 = 5.5 and Hleb stays at 1,
     * while order 3 (So) and subjekt 2's 100 Hleb are left out. The expected order puts Hleb
     * (A-01) before Mleko (B-02).
     */
    @Test
    void artSabiraPorudzbineSaAdresomUObjektu() throws Exception {
        Path fajl = folder.resolve("artikli.xlsx");
        Baza.pokreni("objekt=5", "nizporudzbina=1;2", "fajl=" + fajl, "vrstaexcel=ART");

        assertEquals(List.of(
                List.of("Sifra", "Naziv", "Jmer", "Kolicina", "Adresa", "Bakod"),
                List.of("A-2", "Hleb", "kom", 1.0, "A-01", "860002"),
                List.of("A-1", "Mleko", "l", 5.5, "B-02", "860001")), Baza.list(fajl, "Artikli za odvajanje"));
    }

    /**
     * Without objekt= the address column stays empty, so Baza.list returns null there. Here the
     * expected order is Mleko then Hleb, the reverse of the test above. subList(1, ...) skips the
     * header row.
     */
    @Test
    void artBezObjektaNemaAdrese() throws Exception {
        Path fajl = folder.resolve("artikli.xlsx");
        Baza.pokreni("nizporudzbina=1;2", "fajl=" + fajl, "vrstaexcel=ART");

        List<List<Object>> redovi = Baza.list(fajl, "Artikli za odvajanje");
        assertEquals(List.of(
                Arrays.asList("A-1", "Mleko", "l", 5.5, null, "860001"),
                Arrays.asList("A-2", "Hleb", "kom", 1.0, null, "860002")), redovi.subList(1, redovi.size()));
    }

    /**
     * NAB takes quantities from procurement lines, not orders. Mleko's two lines dated 2026-01-10
     * (10 from nabavka 1 and 5 from nabavka 2) merge into one row of 15, while the 2026-02-01
     * batch stays a separate row of 4, expected first. Hleb's only batch is in nabavka 3, outside
     * the list 1;2, and is expected to be absent.
     */
    @Test
    void nabDajeRedZaSvakuSerijuSaDatumima() throws Exception {
        Path fajl = folder.resolve("nabavka.xlsx");
        Baza.pokreni("objekt=5", "nizporudzbina=1;2", "fajl=" + fajl, "vrstaexcel=NAB");

        List<List<Object>> redovi = Baza.list(fajl, "Artikli za odvajanje");
        // NAB extends the ART header with two date columns, which read back as LocalDate because
        // those cells are date-formatted.
        assertEquals(List.of("Sifra", "Naziv", "Jmer", "Kolicina", "Adresa", "Bakod", "DatProiz", "DatRoka"), redovi.get(0));
        assertEquals(List.of(
                List.of("A-1", "Mleko", "l", 4.0, "B-02", "860001", LocalDate.of(2026, 2, 1), LocalDate.of(2026, 6, 1)),
                List.of("A-1", "Mleko", "l", 15.0, "B-02", "860001", LocalDate.of(2026, 1, 10), LocalDate.of(2026, 7, 10))),
                redovi.subList(1, redovi.size()));
    }
}
