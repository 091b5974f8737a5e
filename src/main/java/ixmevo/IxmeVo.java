package ixmevo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Aplikacija hvata poziv,parametre i sprovodi akciju..koja bi u ovom primeru
 * imala export liste / dokumenata u excel dokument / i csv za uvezivanje...
 *
 */
public class IxmeVo {

    /**
     * Reads key=value arguments, opens one JDBC connection and runs the export chosen by
     * vrstaexcel. RUC, DNE, ART and NAB write xlsx, while CSV and DNECSV write comma-separated
     * text. Only ClassNotFoundException and SQLException are caught here; they are logged and
     * thrown again as RuntimeException, so the program ends with an error, as do the exports' own
     * SQL and IO failures.
     */
    public static void main(String[] args) {
        try {

            Map<String, String> map = new HashMap<>();

            for (String arg : args) {
                // Split at the first '=' only, so "konekcija=jdbc:x?a=b" stores "jdbc:x?a=b". An
                // argument with no '=' splits into one element and is skipped, so that key stays
                // null; "user=" stores an empty value. If a key is repeated, its last value wins.
                String[] parts = arg.split("=", 2);
                String key = parts[0];
                // Braces and commas are stripped after splitting, so arguments can arrive as a map
                // literal. For example, "{driver=a.b.Driver," gives key "driver" and value
                // "a.b.Driver". Because of this, no stored value can ever contain a comma.
                key = key.replace("{", "");
                key = key.replace("}", "");
                key = key.replace(",", "");

                if (parts.length > 1) {
                    String value = parts[1];

                    value = value.replace("{", "");
                    value = value.replace("}", "");
                    value = value.replace(",", "");

                    map.put(key, value);
                }
            }

            // driver, konekcija, user, lozinka, subjekt, upit, ulaziruc, fajl and vrstaexcel must
            // all be present. A missing one throws NullPointerException or NumberFormatException
            // (Properties rejects null values too). The catch at the end does not handle either,
            // so main ends with that exception.
            String driver = map.get("driver");
            driver = driver.replace(",", "");
            Class.forName(driver);

            String konekcija = map.get("konekcija");
            konekcija = konekcija.replace(",", "");

            Properties connectionProperties = new Properties();
            connectionProperties.put("user", map.get("user"));
            connectionProperties.put("password", map.get("lozinka"));

            Connection conn = DriverManager.getConnection(konekcija, connectionProperties);

            Integer idSubjekta = Integer.parseInt(map.get("subjekt"));
            Integer idObjekta;
            // objekt is the only optional number; when absent it becomes 0. It is passed on only
            // by ART and NAB.
            if (map.get("objekt") == null) {
                idObjekta = 0;
            } else {
                idObjekta = Integer.parseInt(map.get("objekt"));
            }
            // upit selects between the two RUC functions: 1 uses the "_vrati" one, any other
            // number the other. It is used only for RUC and CSV.
            Integer upit = Integer.parseInt(map.get("upit"));

            String strNizPorudzbina = map.get("nizporudzbina");
            // Commas cannot survive parsing, so the list is passed with ';' and turned back into
            // commas here. For example, "nizporudzbina=12;15;20" becomes "12,15,20". If the key is
            // absent it stays null, and for ART and NAB it is concatenated into the query as the
            // text null.
            if (strNizPorudzbina != null) {
                if (strNizPorudzbina.length() > 0) {
                    strNizPorudzbina = strNizPorudzbina.replace(";", ",");
                }
            }
            System.out.println(strNizPorudzbina);

            File file = new File(map.get("fajl"));

            // The dates are only escaped, not checked, and end up inside SQL string literals. The
            // ids and ulaziruc are parsed Integers, so only digits and a sign from them reach the
            // query text.
            Integer intUlaziRuc = Integer.parseInt(map.get("ulaziruc"));
            String pocetniDatum = escapeSql(map.get("pocetnidatum"));
            String krajnjiDatum = escapeSql(map.get("krajnjidatum"));
            String strVrstaExcel = map.get("vrstaexcel");

            // The codes are distinct, so at most one branch runs. An unknown code exports nothing
            // and writes no file.
            if (strVrstaExcel.equals("RUC")) {
                exportDataExcelRucFile(file, intUlaziRuc, pocetniDatum, krajnjiDatum, idSubjekta, conn, upit);
            }
            if (strVrstaExcel.equals("CSV")) {
                exportDataCsvRucFile(file, intUlaziRuc, pocetniDatum, krajnjiDatum, idSubjekta, conn, upit);
            }
            if (strVrstaExcel.equals("DNE")) {
                exportDataExcelFileDnevnik(file, pocetniDatum, krajnjiDatum, idSubjekta, conn);
            }
            if (strVrstaExcel.equals("DNECSV")) {
                exportDataCsvFileDnevnik(file, pocetniDatum, krajnjiDatum, idSubjekta, conn);
            }
            if (strVrstaExcel.equals("ART")) {
                exportDataArtikliPorudzbinaExcelFile(file, escapeSql(strNizPorudzbina), idSubjekta, idObjekta, conn);
            }
            if (strVrstaExcel.equals("NAB")) {
                exportDataArtikliNabavkaExcelFile(file, escapeSql(strNizPorudzbina), idSubjekta, idObjekta, conn);
            }
            conn.close();


        } catch (ClassNotFoundException | SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    //udvaja apostrofe da vrednost ne moze da izadje iz SQL string literala..
    private static String escapeSql(String value) {
        // A null comes back as null. Concatenated into a query, it becomes the letters null inside
        // the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //polje sa zarezom, navodnikom ili novim redom ide pod navodnike, da ne razbije CSV red..
    private static String escapeCsv(Object value) {
        String s = value == null ? "" : value.toString();
        return s.matches("(?s).*[,\"\r\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    /**
     * Exports the journal rows for one subject between two dates to a single xlsx sheet. Any SQL
     * or IO failure is logged and thrown again as RuntimeException.
     */
    private static void exportDataExcelFileDnevnik(File file, String pocetniDatum, String krajnjiDatum, Integer idSubjekta, Connection conn) {

        try {
            //pravi upit za hvatanje podataka
            String upit = "SELECT o_broj_naloga        as \"BrojNaloga\","
                    + "o_datum_naloga       as \"DatumNaloga\","
                    + "o_vrsta_dokumenta    as \"Vd\","
                    + "o_naziv_dokumenta    as \"NazDok\","
                    + "o_konto              as \"Konto\","
                    + "o_naziv_konta        as \"NazKon\","
                    + "o_sifra_partnera     as \"SifPar\","
                    + "o_naziv_partnera     as \"NazPar\","
                    + "o_datum_naloga_gk    as \"DatNalGk\","
                    + "o_datumknjizenja     as \"DatKni\","
                    + "o_brojracuna         as \"BrojRac\","
                    + "o_datumracuna        as \"DatRac\","
                    + "o_opisknjizenja      as \"Opis\","
                    + "o_dpo                as \"Dpo\","
                    + "o_valuta             as \"Valuta\","
                    + "o_duguje             as \"Duguje\","
                    + "o_potrazuje          as \"Potrazuje\","
                    + "o_duguje_dev         as \"DugDev\","
                    + "o_potrazuje_dev      as \"PotDev\","
                    + "o_kurs               as \"Kurs\","
                    + "o_devvaluta          as \"Dval\""
                    + " FROM dnevnik_knjizenja(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "')";

            //ispisuje upit dok je u fazi razvoja... kasnije moze dase
            //iskljuci...
            System.out.println(upit);

            //kreira prazan steatment...
            Statement stmt = conn.createStatement();

            //kreira novi workbook ..bez automatskog praznjenja redova iz memorije..
            SXSSFWorkbook workbook = new SXSSFWorkbook(-1);
            //omogucuje kompresiju tako da se manje file koristi..racunajte procesor....
            workbook.setCompressTempFiles(true);

            //sheet dokument se dobija iz workbook dokumenta..
            SXSSFSheet sheet = workbook.createSheet("Dnevnik knjizenja");

            //datumi dobijaju format datuma (14), inace se vide kao brojevi..
            CellStyle cellStyle = workbook.createCellStyle();
            cellStyle.setDataFormat((short) 14);

            //red u kojem je upisan header naslova..
            SXSSFRow rowhead = sheet.createRow((short) 0);
            // row, dal je cell, pa polje dokumenta...
            // npr 0,0...
            // 0, 1...
            // 0, 2...
            rowhead.createCell((short) 0).setCellValue("BrojNaloga");
            rowhead.createCell((short) 1).setCellValue("DatumNaloga");
            rowhead.createCell((short) 2).setCellValue("Vd");
            rowhead.createCell((short) 3).setCellValue("NazDok");
            rowhead.createCell((short) 4).setCellValue("Konto");
            rowhead.createCell((short) 5).setCellValue("NazKon");
            rowhead.createCell((short) 6).setCellValue("SifPar");
            rowhead.createCell((short) 7).setCellValue("NazPar");
            rowhead.createCell((short) 8).setCellValue("DatNalGk");
            rowhead.createCell((short) 9).setCellValue("DatKni");
            rowhead.createCell((short) 10).setCellValue("BrojRac");
            rowhead.createCell((short) 11).setCellValue("DatRac");
            rowhead.createCell((short) 12).setCellValue("Opis");
            rowhead.createCell((short) 13).setCellValue("Dpo");
            rowhead.createCell((short) 14).setCellValue("Valuta");
            rowhead.createCell((short) 15).setCellValue("Duguje");
            rowhead.createCell((short) 16).setCellValue("Potrazuje");
            rowhead.createCell((short) 17).setCellValue("DugDev");
            rowhead.createCell((short) 18).setCellValue("PotDev");
            rowhead.createCell((short) 19).setCellValue("Kurs");
            rowhead.createCell((short) 20).setCellValue("Dval");

            Integer index = 1;

            //ovaj upit forwardin i readonly..
            Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.setFetchSize(100);

            ResultSet rs = st.executeQuery(upit);

            while (rs.next()) {

                //za svaki novi item pravi novi red.. unutar sheet objekta...
                SXSSFRow row = sheet.createRow(index);

                //pa posle u tom redu pravi onoliko celija..
                //koliko ima kolona u upitu
                row.createCell((short) 0).setCellValue(rs.getString(1));
                // Columns are read by position. The SELECT list order, the header cells and these
                // getter indexes must change together. The cell index is always one less than the
                // JDBC index, e.g. cell 0 takes column 1.
                row.createCell((short) 1).setCellValue(rs.getDate(2));
                row.getCell(1).setCellStyle(cellStyle);
                // getInt and getDouble return 0 for SQL NULL, so a missing Vd or amount shows as 0
                // rather than as an empty cell.
                row.createCell((short) 2).setCellValue(rs.getInt(3));
                row.createCell((short) 3).setCellValue(rs.getString(4));
                row.createCell((short) 4).setCellValue(rs.getString(5));
                row.createCell((short) 5).setCellValue(rs.getString(6));
                row.createCell((short) 6).setCellValue(rs.getString(7));
                row.createCell((short) 7).setCellValue(rs.getString(8));
                row.createCell((short) 8).setCellValue(rs.getDate(9));
                row.getCell(8).setCellStyle(cellStyle);
                row.createCell((short) 9).setCellValue(rs.getDate(10));
                row.getCell(9).setCellStyle(cellStyle);
                row.createCell((short) 10).setCellValue(rs.getString(11));
                row.createCell((short) 11).setCellValue(rs.getDate(12));
                row.getCell(11).setCellStyle(cellStyle);
                row.createCell((short) 12).setCellValue(rs.getString(13));
                row.createCell((short) 13).setCellValue(rs.getString(14));
                row.createCell((short) 14).setCellValue(rs.getString(15));
                row.createCell((short) 15).setCellValue(rs.getDouble(16));
                row.createCell((short) 16).setCellValue(rs.getDouble(17));
                row.createCell((short) 17).setCellValue(rs.getDouble(18));
                row.createCell((short) 18).setCellValue(rs.getDouble(19));
                row.createCell((short) 19).setCellValue(rs.getDouble(20));
                row.createCell((short) 20).setCellValue(rs.getString(21));

                // Row 0 holds the header, so data starts at row 1. An xlsx sheet has 1,048,576
                // rows, so at most 1,048,575 result rows fit before createRow throws. With the -1
                // window nothing is flushed automatically. The flushRows(100) below keeps the
                // newest 100 rows in memory and moves older ones to the temporary file, after
                // which they can no longer be read or changed.
                index += 1;

                //prazni redove iz memorije u privremeni (zipovani) fajl
                //sheet objekta.. uzetog iz workbooka...
                sheet.flushRows(100);
            }
            rs.close();
            st.close();
            stmt.close();

            // The output file is opened only after every row has been read. A SQL failure during
            // the query or the loop therefore leaves any existing file untouched. If the file
            // cannot be opened here, for example because the folder is missing or not writable,
            // the error is logged and thrown again, and nothing is written.
            FileOutputStream fileOut
                    = new FileOutputStream(file);

            workbook.write(fileOut);
            // dispose deletes the temporary files that hold the flushed rows. It must stay after
            // write, which still reads them from there.
            workbook.dispose();
            workbook.close();
            fileOut.flush();
            fileOut.close();

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same steps as exportDataExcelFileDnevnik, but on one of two functions chosen by vrstaUpita. Both
     * results are sorted by l_naziv_partnera before being written.
     */
    private static void exportDataExcelRucFile(File file,
            Integer intUlaziRuc, String pocetniDatum, String krajnjiDatum, Integer idSubjekta, Connection conn, Integer vrstaUpita) {

        try {
            //pravi upit za hvatanje podataka
            String upit;
            // The Integer is unboxed for this comparison, so it compares the value, not the
            // object.
            if (vrstaUpita == 1) {
                upit = "SELECT  l_partneri_id as \"Id\","
                        + " l_naziv_partnera as \"Partner\","
                        + " l_prodaja as \"Prodaja\","
                        + " l_rabat as \"Rabat\","
                        + " l_neto as \"Neto\","
                        + " l_nabavka as \"Nabavka\","
                        + " l_razlika as \"Razlika\","
                        + " l_procruc_neto as \"%Rucn\","
                        + " l_razlika_pro as \"RazlPro\","
                        + " l_godisnji_rabat as \"GodRab\","
                        + " l_razlika_uk as \"RazlUk\","
                        + " l_procruc as \"%Rucu\","
                        + " l_grupa_partner as \"Grupa\""
                        + " FROM razlikauceni_partner_subjekat_vrati(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "'," + intUlaziRuc + ")";
                upit = upit + " ORDER BY l_naziv_partnera";
            } else {
                upit = "SELECT  l_partneri_id as \"Id\","
                        + " l_naziv_partnera as \"Partner\","
                        + " l_prodaja as \"Prodaja\","
                        + " l_rabat as \"Rabat\","
                        + " l_neto as \"Neto\","
                        + " l_nabavka as \"Nabavka\","
                        + " l_razlika as \"Razlika\","
                        + " l_procruc_neto as \"%Rucn\","
                        + " l_razlika_pro as \"RazlPro\","
                        + " l_godisnji_rabat as \"GodRab\","
                        + " l_razlika_uk as \"RazlUk\","
                        + " l_procruc as \"%Rucu\","
                        + " l_grupa_partner as \"Grupa\""
                        + " FROM razlikauceni_partner_subjekat(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "'," + intUlaziRuc + ")";
                upit = upit + " ORDER BY l_naziv_partnera";
            }

            //ispisuje upit dok je u fazi razvoja... kasnije moze dase
            //iskljuci...
            System.out.println(upit);

            //kreira prazan steatment...
            Statement stmt = conn.createStatement();

            //kreira novi workbook ..bez automatskog praznjenja redova iz memorije..
            SXSSFWorkbook workbook = new SXSSFWorkbook(-1);
            //omogucuje kompresiju tako da se manje file koristi..racunajte procesor....
            workbook.setCompressTempFiles(true);

            //sheet dokument se dobija iz workbook dokumenta..
            SXSSFSheet sheet = workbook.createSheet("Razlika u ceni");

            //red u kojem je upisan header naslova..
            SXSSFRow rowhead = sheet.createRow((short) 0);
            // row, dal je cell, pa polje dokumenta...
            // npr 0,0...
            // 0, 1...
            // 0, 2...
            rowhead.createCell((short) 0).setCellValue("Id");
            rowhead.createCell((short) 1).setCellValue("Partner");
            rowhead.createCell((short) 2).setCellValue("Prodaja");
            rowhead.createCell((short) 3).setCellValue("Rabat");
            rowhead.createCell((short) 4).setCellValue("Neto");
            rowhead.createCell((short) 5).setCellValue("Nabavka");
            rowhead.createCell((short) 6).setCellValue("Razlika");
            rowhead.createCell((short) 7).setCellValue("%Rucn");
            rowhead.createCell((short) 8).setCellValue("RazlPro");
            rowhead.createCell((short) 9).setCellValue("GodRab");
            rowhead.createCell((short) 10).setCellValue("RazlUk");
            rowhead.createCell((short) 11).setCellValue("%Rucu");
            rowhead.createCell((short) 12).setCellValue("Grupa");


            Integer index = 1;

            //ovaj upit forwardin i readonly.. sa strimujucim fetch size...
            stmt.close();
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(100);

            ResultSet rs = stmt.executeQuery(upit);

            while (rs.next()) {

                //za svaki novi item pravi novi red.. unutar sheet objekta...
                SXSSFRow row = sheet.createRow(index);

                //pa posle u tom redu pravi onoliko celija..
                //koliko ima kolona u upitu
                row.createCell((short) 0).setCellValue(rs.getInt(1));
                // Id is read as an int and Grupa as text. Every other column is read as a double,
                // so NULL shows as 0.
                row.createCell((short) 1).setCellValue(rs.getString(2));
                row.createCell((short) 2).setCellValue(rs.getDouble(3));
                row.createCell((short) 3).setCellValue(rs.getDouble(4));
                row.createCell((short) 4).setCellValue(rs.getDouble(5));
                row.createCell((short) 5).setCellValue(rs.getDouble(6));
                row.createCell((short) 6).setCellValue(rs.getDouble(7));
                row.createCell((short) 7).setCellValue(rs.getDouble(8));
                row.createCell((short) 8).setCellValue(rs.getDouble(9));
                row.createCell((short) 9).setCellValue(rs.getDouble(10));
                row.createCell((short) 10).setCellValue(rs.getDouble(11));
                row.createCell((short) 11).setCellValue(rs.getDouble(12));
                row.createCell((short) 12).setCellValue(rs.getString(13));

                index += 1;

                //prazni redove iz memorije u privremeni (zipovani) fajl
                //sheet objekta.. uzetog iz workbooka...
                sheet.flushRows(100);
            }
            rs.close();
            stmt.close();

            FileOutputStream fileOut
                    = new FileOutputStream(file);

            workbook.write(fileOut);
            workbook.dispose();
            workbook.close();
            fileOut.flush();
            fileOut.close();

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same query choice as exportDataExcelRucFile, but writes comma-separated text
     * instead of a sheet. The header comes from the result metadata rather than a fixed list.
     */
    private static void exportDataCsvRucFile(File file,
            Integer intUlaziRuc, String pocetniDatum, String krajnjiDatum, Integer idSubjekta, Connection conn, Integer vrstaUpita) {

        try {
            //pravi upit za hvatanje podataka
            String upit;
            if (vrstaUpita == 1) {
                upit = "SELECT  l_partneri_id as \"Id\","
                        + " l_naziv_partnera as \"Partner\","
                        + " l_prodaja as \"Prodaja\","
                        + " l_rabat as \"Rabat\","
                        + " l_neto as \"Neto\","
                        + " l_nabavka as \"Nabavka\","
                        + " l_razlika as \"Razlika\","
                        + " l_procruc_neto as \"%Rucn\","
                        + " l_razlika_pro as \"RazlPro\","
                        + " l_godisnji_rabat as \"GodRab\","
                        + " l_razlika_uk as \"RazlUk\","
                        + " l_procruc as \"%Rucu\","
                        + " l_grupa_partner as \"Grupa\""
                        + " FROM razlikauceni_partner_subjekat_vrati(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "'," + intUlaziRuc + ")";
                upit = upit + " ORDER BY l_naziv_partnera";
            } else {
                upit = "SELECT  l_partneri_id as \"Id\","
                        + " l_naziv_partnera as \"Partner\","
                        + " l_prodaja as \"Prodaja\","
                        + " l_rabat as \"Rabat\","
                        + " l_neto as \"Neto\","
                        + " l_nabavka as \"Nabavka\","
                        + " l_razlika as \"Razlika\","
                        + " l_procruc_neto as \"%Rucn\","
                        + " l_razlika_pro as \"RazlPro\","
                        + " l_godisnji_rabat as \"GodRab\","
                        + " l_razlika_uk as \"RazlUk\","
                        + " l_procruc as \"%Rucu\","
                        + " l_grupa_partner as \"Grupa\""
                        + " FROM razlikauceni_partner_subjekat(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "'," + intUlaziRuc + ")";
                upit = upit + " ORDER BY l_naziv_partnera";
            }

            //ispisuje upit dok je u fazi razvoja... kasnije moze dase
            //iskljuci...
            System.out.println(upit);

            // Resources open in this order, so if the query fails the FileWriter is never created
            // and an existing file keeps its content. They close in reverse order, FileWriter
            // first, which flushes the text. FileWriter writes in the platform default charset.
            try (Statement statement = conn.createStatement(); ResultSet resultSet = statement.executeQuery(upit); FileWriter fileWriter = new FileWriter(file)) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int columnCount = metaData.getColumnCount();

                // Dodavanje zaglavlja kolona u prvi red CSV fajla
                for (int i = 1; i <= columnCount; i++) {
                    String columnName = metaData.getColumnName(i);
                    fileWriter.append(columnName);
                    // A separator goes only between columns, so 13 columns give 12 commas per line
                    // and no trailing comma. The header and the data lines use the same column
                    // count.
                    if (i < columnCount) {
                        fileWriter.append(",");
                    }
                }
                fileWriter.append("\n");

                // Dodavanje podataka iz ResultSet u CSV fajl
                while (resultSet.next()) {
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = resultSet.getObject(i);
                        // SQL NULL becomes an empty field. Other values are written in the
                        // toString form of whatever type the driver returns, e.g. yyyy-mm-dd for a
                        // java.sql.Date, in quotes when they hold a comma, quote or line break.
                        fileWriter.append(escapeCsv(value));
                        if (i < columnCount) {
                            fileWriter.append(",");
                        }
                    }
                    fileWriter.append("\n");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same journal query as exportDataExcelFileDnevnik, written as comma-separated text. Unlike
     * the other exports, it does not print the query.
     */
    private static void exportDataCsvFileDnevnik(File file, String pocetniDatum, String krajnjiDatum, Integer idSubjekta, Connection conn) {

        try {
            //pravi upit za hvatanje podataka
            String upit = "SELECT o_broj_naloga        as \"BrojNaloga\","
                    + "o_datum_naloga       as \"DatumNaloga\","
                    + "o_vrsta_dokumenta    as \"Vd\","
                    + "o_naziv_dokumenta    as \"NazDok\","
                    + "o_konto              as \"Konto\","
                    + "o_naziv_konta        as \"NazKon\","
                    + "o_sifra_partnera     as \"SifPar\","
                    + "o_naziv_partnera     as \"NazPar\","
                    + "o_datum_naloga_gk    as \"DatNalGk\","
                    + "o_datumknjizenja     as \"DatKni\","
                    + "o_brojracuna         as \"BrojRac\","
                    + "o_datumracuna        as \"DatRac\","
                    + "o_opisknjizenja      as \"Opis\","
                    + "o_dpo                as \"Dpo\","
                    + "o_valuta             as \"Valuta\","
                    + "o_duguje             as \"Duguje\","
                    + "o_potrazuje          as \"Potrazuje\","
                    + "o_duguje_dev         as \"DugDev\","
                    + "o_potrazuje_dev      as \"PotDev\","
                    + "o_kurs               as \"Kurs\","
                    + "o_devvaluta          as \"Dval\""
                    + " FROM dnevnik_knjizenja(" + idSubjekta + ",'" + pocetniDatum + "','" + krajnjiDatum + "')";

            try (Statement statement = conn.createStatement(); ResultSet resultSet = statement.executeQuery(upit); FileWriter fileWriter = new FileWriter(file)) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int columnCount = metaData.getColumnCount();

                // Dodavanje zaglavlja kolona u prvi red CSV fajla
                for (int i = 1; i <= columnCount; i++) {
                    String columnName = metaData.getColumnName(i);
                    fileWriter.append(columnName);
                    if (i < columnCount) {
                        fileWriter.append(",");
                    }
                }
                fileWriter.append("\n");

                // Dodavanje podataka iz ResultSet u CSV fajl
                while (resultSet.next()) {
                    for (int i = 1; i <= columnCount; i++) {
                        Object value = resultSet.getObject(i);
                        fileWriter.append(escapeCsv(value));
                        if (i < columnCount) {
                            fileWriter.append(",");
                        }
                    }
                    fileWriter.append("\n");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * nizPorudzbina arrives with apostrophes doubled and is passed to the function as one string
     * literal. How the list inside it is split is left to the database function.
     */
    private static void exportDataArtikliPorudzbinaExcelFile(File file, String nizPorudzbina,
            Integer idSubjekta, Integer idObjekta, Connection conn) {

        try {
            //pravi upit za hvatanje podataka
            String upit = "SELECT sifra_artikla as \"Sifra\","
                    + "naziv_artikla        as \"Naziv\","
                    + "jmer_artikla         as \"Jmer\","
                    + "kolicina             as \"Kolicina\","
                    + "adresa_artikla       as \"Adresa\","
                    + "bar_kod_artikla       as \"Bakod\""
                    + " FROM pregled_artikala_selektovano(" + idSubjekta + "," + idObjekta + ",'" + nizPorudzbina + "')";

            //kreira prazan steatment...
            Statement stmt = conn.createStatement();

            //kreira novi workbook ..bez automatskog praznjenja redova iz memorije..
            SXSSFWorkbook workbook = new SXSSFWorkbook(-1);
            //omogucuje kompresiju tako da se manje file koristi..racunajte procesor....
            workbook.setCompressTempFiles(true);

            //sheet dokument se dobija iz workbook dokumenta..
            SXSSFSheet sheet = workbook.createSheet("Artikli za odvajanje");

            //red u kojem je upisan header naslova..
            SXSSFRow rowhead = sheet.createRow((short) 0);
            // row, dal je cell, pa polje dokumenta...
            // npr 0,0...
            // 0, 1...
            // 0, 2...
            rowhead.createCell((short) 0).setCellValue("Sifra");
            rowhead.createCell((short) 1).setCellValue("Naziv");
            rowhead.createCell((short) 2).setCellValue("Jmer");
            rowhead.createCell((short) 3).setCellValue("Kolicina");
            rowhead.createCell((short) 4).setCellValue("Adresa");
            rowhead.createCell((short) 5).setCellValue("Bakod");

            Integer index = 1;

            //ovaj upit forwardin i readonly..
            Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.setFetchSize(100);

            ResultSet rs = st.executeQuery(upit);

            while (rs.next()) {

                //za svaki novi item pravi novi red.. unutar sheet objekta...
                SXSSFRow row = sheet.createRow(index);

                //pa posle u tom redu pravi onoliko celija..
                //koliko ima kolona u upitu
                row.createCell((short) 0).setCellValue(rs.getString(1));
                row.createCell((short) 1).setCellValue(rs.getString(2));
                row.createCell((short) 2).setCellValue(rs.getString(3));
                // Kolicina is the only numeric column, and a NULL quantity shows as 0.
                row.createCell((short) 3).setCellValue(rs.getDouble(4));
                row.createCell((short) 4).setCellValue(rs.getString(5));
                row.createCell((short) 5).setCellValue(rs.getString(6));

                index += 1;

                //prazni redove iz memorije u privremeni (zipovani) fajl
                //sheet objekta.. uzetog iz workbooka...
                sheet.flushRows(100);
            }
            rs.close();
            st.close();
            stmt.close();

            FileOutputStream fileOut
                    = new FileOutputStream(file);

            workbook.write(fileOut);
            workbook.dispose();
            workbook.close();
            fileOut.flush();
            fileOut.close();

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same as the ART export, plus the DatProiz and DatRoka columns, which are written as dates
     * with a format.
     */
    private static void exportDataArtikliNabavkaExcelFile(File file, String nizPorudzbina,
            Integer idSubjekta, Integer idObjekta, Connection conn) {

        try {
            //pravi upit za hvatanje podataka
            String upit = "SELECT sifra_artikla as \"Sifra\","
                    + "naziv_artikla        as \"Naziv\","
                    + "jmer_artikla         as \"Jmer\","
                    + "kolicina             as \"Kolicina\","
                    + "adresa_artikla       as \"Adresa\","
                    + "bar_kod_artikla      as \"Bakod\","
                    + "datum_proizvodnje    as \"DatProiz\","
                    + "datum_roka           as \"DatRoka\""
                    + " FROM pregled_artikala_selektovano_nabavka(" + idSubjekta + "," + idObjekta + ",'" + nizPorudzbina + "')";

            System.out.println(upit);

            //kreira prazan steatment...
            Statement stmt = conn.createStatement();

            //kreira novi workbook ..bez automatskog praznjenja redova iz memorije..
            SXSSFWorkbook workbook = new SXSSFWorkbook(-1);
            //omogucuje kompresiju tako da se manje file koristi..racunajte procesor....
            workbook.setCompressTempFiles(true);

            //sluzi za formatiranje datuma u excelu...
            CreationHelper createHelper = workbook.getCreationHelper();
            // This one style is shared by both date columns of every row. The loop sets its format
            // again on each row, replacing the one built from this pattern. Whatever format the
            // style holds when the file is written is what all those cells show.
            short dataFormat = createHelper.createDataFormat().getFormat("m.d.yy h:mm");
            CellStyle cellStyle = workbook.createCellStyle();
            cellStyle.setDataFormat(dataFormat);

            //sheet dokument se dobija iz workbook dokumenta..
            SXSSFSheet sheet = workbook.createSheet("Artikli za odvajanje");

            //red u kojem je upisan header naslova..
            SXSSFRow rowhead = sheet.createRow((short) 0);
            // row, dal je cell, pa polje dokumenta...
            // npr 0,0...
            // 0, 1...
            // 0, 2...
            rowhead.createCell((short) 0).setCellValue("Sifra");
            rowhead.createCell((short) 1).setCellValue("Naziv");
            rowhead.createCell((short) 2).setCellValue("Jmer");
            rowhead.createCell((short) 3).setCellValue("Kolicina");
            rowhead.createCell((short) 4).setCellValue("Adresa");
            rowhead.createCell((short) 5).setCellValue("Bakod");
            rowhead.createCell((short) 6).setCellValue("DatProiz");
            rowhead.createCell((short) 7).setCellValue("DatRoka");

            Integer index = 1;

            //ovaj upit forwardin i readonly..
            Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.setFetchSize(100);
            SXSSFRow row;
            Cell cell;
            ResultSet rs = st.executeQuery(upit);

            while (rs.next()) {

                //za svaki novi item pravi novi red.. unutar sheet objekta...
                row = sheet.createRow(index);

                //poravlijama prema formatu sa celStyle objektom..
                cellStyle.setDataFormat((short) 14);
                //pa posle u tom redu pravi onoliko celija..
                //koliko ima kolona u upitu
                row.createCell((short) 0, CellType.STRING).setCellValue(rs.getString(1));
                row.createCell((short) 1, CellType.STRING).setCellValue(rs.getString(2));
                row.createCell((short) 2, CellType.STRING).setCellValue(rs.getString(3));
                row.createCell((short) 3, CellType.NUMERIC).setCellValue(rs.getDouble(4));
                row.createCell((short) 4, CellType.STRING).setCellValue(rs.getString(5));
                row.createCell((short) 5, CellType.STRING).setCellValue(rs.getString(6));
                // A date cell holds a serial number and shows as a date only through cellStyle.
                // Without the style, these two columns would display as plain numbers.
                cell = row.createCell((short) 6);
                cell.setCellValue(rs.getDate(7));
                cell.setCellStyle(cellStyle);
                cell = row.createCell((short) 7);
                cell.setCellValue(rs.getDate(8));
                cell.setCellStyle(cellStyle);

                index += 1;

                //prazni redove iz memorije u privremeni (zipovani) fajl
                //sheet objekta.. uzetog iz workbooka...
                sheet.flushRows(100);
            }
            rs.close();
            st.close();
            stmt.close();

            FileOutputStream fileOut
                    = new FileOutputStream(file);

            workbook.write(fileOut);
            workbook.dispose();
            workbook.close();
            fileOut.flush();
            fileOut.close();

        } catch (SQLException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            Logger.getLogger(IxmeVo.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }
}
