/*
 * Tests check three things about CommandeLineOption.parse: that it puts each named option into its
 * own getter, that it refuses an option left without a value while printing usage to standard
 * error, and that it returns false for -version. Two tests replace System.out or System.err with
 * an in-memory stream to read what was printed, and the @After method restores the saved streams
 * so later tests print normally again.
 */
package obvario.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CommandeLineOptionTest {

    /**
     * Read when the test instance is built, before any test redirects output, so these are the
     * real console streams.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @After
    public void retablir() {
        System.setOut(out);
        System.setErr(err);
    }

    @Test
    public void parseRangeChaqueValeurDansSonChamp() {
        CommandeLineOption option = new CommandeLineOption();
        assertTrue(option.parse(new String[] {"-param", "a=1=int", "-ini", "c.ini", "-file", "r.jasper",
                "-format", "xls", "-outfile", "s.xls"}));
        assertEquals(Arrays.asList("c.ini", "r.jasper", "a=1=int", "xls", "s.xls"),
                Arrays.asList(option.getFichierConfig(), option.getReportFile(), option.getParamValue(),
                        option.getFormat(), option.getJasper_output()));
    }

    @Test
    public void parseRefuseUneOptionSansValeur() {
        ByteArrayOutputStream sortie = new ByteArrayOutputStream();
        System.setErr(new PrintStream(sortie));
        // "-param" followed directly by "-file" counts as a missing value, and the usage text
        // printed to standard error names the faulty option and also lists -outfile.
        assertFalse(new CommandeLineOption().parse(new String[] {"-param", "-file", "r.jasper"}));
        assertTrue(sortie.toString().startsWith("Si vous utilisez  '-param'"));
        assertTrue(sortie.toString().contains("-outfile"));
        // A trailing "-ini" with nothing after it is refused as well.
        assertFalse(new CommandeLineOption().parse(new String[] {"-file", "r.jasper", "-ini"}));
    }

    @Test
    public void versionAfficheLaVersionEtArrete() {
        ByteArrayOutputStream sortie = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sortie));
        assertFalse(new CommandeLineOption().parse(new String[] {"-version"}));
        GestionJasper.main(new String[] {"-version"});
        // Both parse and main print the version line, so it must occur twice; splitting on the
        // prefix gives one more piece than there are occurrences, for example three pieces for two
        // occurrences.
        assertEquals(2, sortie.toString().split("adbankingjasper version ").length - 1);
    }
}
