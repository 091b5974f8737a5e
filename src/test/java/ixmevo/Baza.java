/*
 * Shared helpers used in a fixed order: otvori prepares the database, unesi inserts fixture rows,
 * pokreni runs IxmeVo.main with default connection arguments, and list reads an exported sheet
 * back. Tests close the connection from otvori in setup, before pokreni connects on its own.
 */
package ixmevo;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Zajednicko za testove: baza sa ucitanom semom, pokretanje IxmeVo.main kao sa komandne linije i
 * citanje napravljenog lista. Baza se menja sa IXMEVO_TEST_URL i IXMEVO_TEST_USER.
 */
final class Baza {

    /**
     * With no environment variables set, these point at a local PostgreSQL database named test.
     * The password is always postgres, both in otvori and in pokreni.
     */
    static final String URL = System.getenv().getOrDefault("IXMEVO_TEST_URL", "jdbc:postgresql://127.0.0.1:5432/test");
    static final String USER = System.getenv().getOrDefault("IXMEVO_TEST_USER", "postgres");

    private Baza() {
    }

    // ucitava semu i prazni tabele koje test puni
    static Connection otvori(String... tabele) throws IOException, SQLException {
        // The caller owns the returned connection and must close it; every test does so with
        // try-with-resources.
        Connection conn = DriverManager.getConnection(URL, USER, "postgres");
        try (Statement st = conn.createStatement()) {
            // The schema script runs on every call, so it has to succeed against a database where
            // it already ran, or otvori throws before truncating.
            st.execute(Files.readString(Path.of("src/main/sql/ixmevo.sql")));
            // RESTART IDENTITY resets sequences, and CASCADE also empties tables that reference
            // the listed ones.
            st.execute("TRUNCATE " + String.join(", ", tabele) + " RESTART IDENTITY CASCADE");
        }
        return conn;
    }

    static void unesi(Connection conn, String sql, Object[]... redovi) throws SQLException {
        // Each array fills placeholders 1 to n in order and runs as its own executeUpdate. Under
        // JDBC's default auto-commit each row commits separately, so a failing row leaves earlier
        // rows stored.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (Object[] red : redovi) {
                for (int i = 0; i < red.length; i++) {
                    ps.setObject(i + 1, red[i]);
                }
                ps.executeUpdate();
            }
        }
    }

    // argumenti kao sto ih korisnik kuca; kasniji kljuc zamenjuje raniji
    static void pokreni(String... argumenti) {
        // Defaults come first, so a test argument such as upit=2 or konekcija=..._nema follows
        // them. subjekt=1, upit=1 and ulaziruc=0 apply unless a test overrides them.
        List<String> sve = new ArrayList<>(List.of("driver=org.postgresql.Driver", "konekcija=" + URL, "user=" + USER,
                "lozinka=postgres", "subjekt=1", "upit=1", "ulaziruc=0"));
        sve.addAll(Arrays.asList(argumenti));
        // pokreni declares no checked exceptions, so failures reach tests as unchecked exceptions
        // from main.
        IxmeVo.main(sve.toArray(new String[0]));
    }

    // redovi lista: tekst, broj (Double), datum (LocalDate) ili null za praznu celiju
    static List<List<Object>> list(Path fajl, String imeLista) throws IOException {
        List<List<Object>> redovi = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(fajl.toFile()); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            // getSheet returns null for an unknown name, and the loop then fails with a
            // NullPointerException.
            Sheet sheet = workbook.getSheet(imeLista);
            // Iteration covers only rows present in the file, so element 0 is the header.
            for (Row row : sheet) {
                List<Object> red = new ArrayList<>();
                // getLastCellNum is one past the last cell index, so trailing blank cells that
                // were written are kept; for example, the 21st cell, Dval, in the Dnevnik export
                // reads as null. For a row with no cells it is -1, and the row comes back empty.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    Cell cell = row.getCell(i);
                    if (cell == null || cell.getCellType() == CellType.BLANK) {
                        red.add(null);
                    } else if (cell.getCellType() == CellType.NUMERIC) {
                        // Numeric cells with a date format become LocalDate and all others become
                        // Double, so an id of 2 reads as 2.0.
                        red.add(DateUtil.isCellDateFormatted(cell) ? cell.getLocalDateTimeCellValue().toLocalDate()
                                : cell.getNumericCellValue());
                    } else {
                        // Every remaining cell type is read as text.
                        red.add(cell.getStringCellValue());
                    }
                }
                redovi.add(red);
            }
        }
        return redovi;
    }
}
