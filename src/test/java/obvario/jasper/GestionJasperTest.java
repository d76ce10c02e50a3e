/*
 * Integration tests against a local PostgreSQL database named test, used as user postgres. The
 * @BeforeClass step connects through gjsp.conn, runs examples/clients.sql, compiles clients.jrxml
 * and saves the result to a temporary .jasper file. That static state (gjsp, rapport, jasper) is
 * built once and shared by every test. The main tests pass that file to GestionJasper.main and
 * compare what it writes, while the others call makeParameters, compileFile, loadProperties and
 * getMapParametersType directly.
 */
package obvario.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRSaver;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Exemple de examples/ sur le PostgreSQL local (base test, user postgres). */
public class GestionJasperTest {

    static final String INI = "examples/obvario.ini";
    /**
     * Colon-separated entries of the form name=value=type; here agence becomes an Integer and
     * ville a String.
     */
    static final String PARAM = "agence=1=int:ville=Dakar=txt";

    static GestionJasper gjsp;
    static JasperReport rapport;
    static String jasper;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void chargerExemple() throws Exception {
        gjsp = new GestionJasper("org.postgresql.Driver", "localhost", "jdbc:postgresql://localhost:5432/test",
                "", "postgres", "examples", null);
        // DbConnexion.getConnection returns null on failure, so an unreachable database shows up
        // as a NullPointerException on createStatement; try-with-resources closes the connection
        // once the script has run.
        try (Connection c = gjsp.conn.getConnection()) {
            c.createStatement().execute(new String(Files.readAllBytes(Paths.get("examples/clients.sql")), "UTF-8"));
        }
        rapport = gjsp.compileFile("clients.jrxml");
        File f = File.createTempFile("clients", ".jasper");
        // The compiled report stays on disk for every test in the class and is removed only when
        // the JVM exits.
        f.deleteOnExit();
        jasper = f.getPath();
        JRSaver.saveObject(rapport, jasper);
    }

    private String produire(String format) throws Exception {
        File sortie = new File(tmp.getRoot(), "clients." + format);
        // Positional arguments in the order config file, report file, parameters, format, output
        // file.
        GestionJasper.main(new String[] {INI, jasper, PARAM, format, sortie.getPath()});
        // ISO-8859-1 maps each byte to one char, so binary headers can be compared as strings.
        return new String(Files.readAllBytes(sortie.toPath()), "ISO-8859-1");
    }

    @Test
    public void mainExporteEnCsvLesSeulesLignesChoisies() throws Exception {
        // Only the rows that PARAM selects from the clients.sql data are expected, one CSV line
        // each.
        assertEquals("1,Diallo\n3,Ndiaye\n", produire("csv"));
    }

    @Test
    public void mainLitLesOptions() throws Exception {
        File sortie = new File(tmp.getRoot(), "options.csv");
        GestionJasper.main(new String[] {"-ini", INI, "-file", jasper, "-param", PARAM, "-format", "csv",
                "-outfile", sortie.getPath()});
        // The expected content is ASCII, so reading it as UTF-8 gives the same text as ISO-8859-1.
        assertEquals("1,Diallo\n3,Ndiaye\n", new String(Files.readAllBytes(sortie.toPath()), "UTF-8"));
    }

    @Test
    public void mainEcritPdfXlsEtOds() throws Exception {
        assertEquals("%PDF", produire("pdf").substring(0, 4));
        // Well-known file signatures: PDF starts with %PDF, old-style XLS is an OLE2 compound file
        // starting D0 CF 11 E0, and ODS is a ZIP archive starting PK.
        assertEquals("\u00d0\u00cf\u0011\u00e0", produire("xls").substring(0, 4));
        assertEquals("PK", produire("ods").substring(0, 2));
    }

    @Test
    public void makeParametersTypeChaqueValeur() throws Exception {
        // dtg is parsed with dd/MM/yyyy, int becomes Integer and mnt becomes Double; the unknown
        // type autre is dropped, and the second argument becomes SUBREPORT_DIR.
        Map<String, Object> p = gjsp.makeParameters("t=abc=txt:d=25/12/2020=dtg:i=3=int:m=1.5=mnt:x=1=autre",
                "rep/", null, "pdf");
        assertEquals("abc", p.get("t"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("25/12/2020"), p.get("d"));
        assertEquals(3, p.get("i"));
        assertEquals(1.5, p.get("m"));
        assertFalse(p.containsKey("x"));
        assertEquals("rep/", p.get("SUBREPORT_DIR"));
    }

    @Test
    public void makeParametersArreteSurUneEntreeIncomplete() {
        // "b=2" lacks its type, so parsing stops there: a, which comes before it, is kept, and the
        // well-formed c after it is lost.
        Map<String, Object> p = gjsp.makeParameters("a=1=int:b=2:c=3=int", "rep/", null, "pdf");
        assertEquals(1, p.get("a"));
        assertFalse(p.containsKey("b"));
        assertFalse(p.containsKey("c"));
    }

    @Test
    public void makeParametersIgnoreLaPaginationPourXlsEtCsvSeulement() {
        for (String format : new String[] {"xls", "csv", "pdf", "ods"}) {
            Object ignore = gjsp.makeParameters("a=1=int", "rep/", null, format).get("IS_IGNORE_PAGINATION");
            // The expected value is TRUE for xls and csv and the key is absent for pdf and ods;
            // the format doubles as the assertion message.
            assertEquals(format, format.matches("xls|csv") ? Boolean.TRUE : null, ignore);
        }
    }

    @Test
    public void compileFileRendNullPourUnFichierAbsent() {
        assertNotNull(rapport);
        // A missing source file gives null rather than an exception.
        assertNull(gjsp.compileFile("absent.jrxml"));
    }

    @Test
    public void loadPropertiesLitLesQuatreClesOuLesLaisseVides() throws Exception {
        File conf = tmp.newFile("conf.properties");
        Files.write(conf.toPath(), Arrays.asList("driver=d", "connectString=c", "user=u", "password=p"));
        GestionJasper g = new GestionJasper("org.postgresql.Driver", null, null, null, null, null, null);
        g.loadProperties(conf.getPath());
        List<String> lus = Arrays.asList(g.getsDriver(), g.getUrl(), g.getUser(), g.getSpwd());
        assertEquals(Arrays.asList("d", "c", "u", "p"), lus);
        // A missing file resets all four values to empty strings instead of keeping the ones
        // loaded before.
        g.loadProperties(new File(tmp.getRoot(), "absent").getPath());
        lus = Arrays.asList(g.getsDriver(), g.getUrl(), g.getUser(), g.getSpwd());
        assertEquals(Arrays.asList("", "", "", ""), lus);
    }

    @Test
    public void getMapParametersTypeGardeLesParametresDuRapport() {
        Map<String, String> attendu = new HashMap<String, String>();
        attendu.put("agence", "java.lang.Integer");
        attendu.put("ville", "java.lang.String");
        // The result must equal this map exactly: only the report's own parameters, each mapped to
        // its class name.
        assertEquals(attendu, gjsp.getMapParametersType(rapport.getParameters()));
    }
}
