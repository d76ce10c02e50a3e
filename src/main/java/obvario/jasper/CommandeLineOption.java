/*
 * Reads the report runner's command-line options into one mutable holder. parse walks the argument
 * array once, and each recognised flag hands its index to a helper that stores the next argument
 * through a setter and returns 1, so the loop skips that value. Fields keep their defaults until
 * set, and GestionJasper.main reads them back through the getters after parse returns true. An
 * option that needs a value but lacks one ends in an exception, which parse turns into a message,
 * the usage text and false.
 */
package obvario.jasper;

import java.io.PrintStream;

public class CommandeLineOption {
    /** nom rapport Jasper compilé . */
    private String reportFile  = null;

    /** répertoire contenant les rapport Jasper compilé. */
    private String reportsPath = null;

    /** Sous-report . */
    private String pathsSubReport = null;

    /** Valeurs des paramétres .*/
    private String paramValue = null;

    /** Format de sortie .*/
    private String format = "pdf";

    public String getReportFile() {
        return reportFile;
    }

    public void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }

    public String getReportsPath() {
        return reportsPath;
    }

    public void setReportsPath(String reportsPath) {
        this.reportsPath = reportsPath;
    }

    public String getPathsSubReport() {
        return pathsSubReport;
    }

    public void setPathsSubReport(String pathsSubReport) {
        this.pathsSubReport = pathsSubReport;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getJasper_output() {
        return jasper_output;
    }

    public void setJasper_output(String jasper_output) {
        this.jasper_output = jasper_output;
    }

    public String getFichierConfig() {
        return fichierConfig;
    }

    public void setFichierConfig(String fichierConfig) {
        this.fichierConfig = fichierConfig;
    }

    /**
     * Initialised in declaration order after format, so it is "/tmp/report.pdf" at construction. A
     * later setFormat does not change it; only -outfile replaces it.
     */
    private String jasper_output = "/tmp/report." + format;

    /**
     * Stays empty until -ini is given; main then opens it as the properties file.
     */
    private String fichierConfig = "";

    //~ Methods...........................................................................................................

     /**
      * Runs parseOptions; an option without its value prints the message and the usage to
      * System.err and returns false.
      */
     public boolean parse(String[] args) {
         try {
             return this.parseOptions(args);
         } catch (Exception ex) {
             System.err.println(ex.getMessage());
             printUsage(System.err);
             return false;
         }
     }
     /**
      * Returns false for an empty array or after -version, and true once the loop ends. Each
      * helper returns how many values it consumed, which is added to i before ++i. Example: with
      * {"-file","r.jasper","-format","xls"}, -file at 0 adds 1 and the next index is 2; -format
      * adds 1 and the next index is 4, so it returns true with report r.jasper and format xls.
      */
     private boolean parseOptions(String[] args) throws Exception {
         if (args.length == 0) {
             return false;
         } else {
             for (int i = 0; i < args.length; ++i) {
                 if (args[i].equals("-ini")) {
                     i += this.parseConfigurationFile(args, i);
                 } else if (args[i].equals("-file")) {
                     i += this.parseFileReport(args, i);

                 } else if (args[i].equals("-param")) {
                     i += this.parseParametre(args, i);
                 } else if (args[i].equals("-format")) {
                     i += this.parseFormat(args, i);
                 } else if (args[i].equals("-outfile")) {
                     i += this.parseOutFile(args, i);
                 } else if (args[i].equals("-version")) {
                     this.printVersion();
                     return false;
                 } else if (!this.isOption(args[i])) {
                     i += this.parseUnknownOption(args, i);
                 } else {
                     printUsage(System.err);
                     System.exit(1);
                 }
             }

             return true;
         }
     }
/**
 * A single "-" is not an option, so it is accepted as a value.
 */
private boolean isOption(String arg) {
        return arg.length() > 1 && arg.startsWith("-");
    }

 /**
  * The value is accepted only if one exists and does not look like an option; otherwise the
  * exception carries the message that parse prints. -file and -param follow the same rule.
  */
 private int parseConfigurationFile(String[] args, int i) throws Exception {
        if (i + 1 != args.length && !this.isOption(args[i + 1])) {
            setFichierConfig(args[i + 1]);
            return 1;
        } else {
            throw new Exception("Si vous utilisez  '-ini', Vous devriez spécifier le chemin du fichier ");
        }
    }
    private int parseFileReport(String[] args, int i) throws Exception {
        if (i + 1 != args.length && !this.isOption(args[i + 1])) {
            setReportFile(args[i + 1]);
            return 1;
        } else {
            throw new Exception("Si vous utilisez  '-file', Vous devriez spécifier le chemin du fichier rapport");
        }
    }
        private int parseParametre(String[] args, int i) throws Exception {
        if (i + 1 != args.length && !this.isOption(args[i + 1])) {
            setParamValue(args[i + 1]);
            return 1;
        } else {
            throw new Exception("Si vous utilisez  '-param', Vous devriez spécifier les parametres du rapport");
        }
    }
    /**
     * Stores the following argument as the format.
     */
    private int parseFormat(String[] args, int i) {
        // Unlike -ini, -file and -param, the value is not checked. A following option is stored as
        // the format, and -format as the last argument throws ArrayIndexOutOfBoundsException,
        // which parse also catches.
        setFormat(args[i + 1]);
        return 1;
    }

    private int parseOutFile(String[] args, int i) {
        // Same unchecked read as parseFormat; the path replaces the default output file.
        setJasper_output(args[i + 1]);
        return 1;
    }

    private int parseUnknownOption(String[] args, int i) {
        return 1;
    }
     /** Version écrite par le build dans le manifeste du jar (Implementation-Version). */
     private void printVersion() {
        // getImplementationVersion returns null when the package has no version, and that prints
        // as "null".
        System.out.println("adbankingjasper version " + CommandeLineOption.class.getPackage().getImplementationVersion());
    }
     /**
      * Static and stream-based, so the error path in parse and the exit branch in parseOptions
      * print the same text to System.err.
      */
     public static void printUsage(PrintStream out) {
        out.println(" \n USAGE :\n  java -jar adbankingjasper.jar -ini fichier_obvario.ini -file repertoire/nomRapport.jasper -param parametre -format format -outfile fichier_de_sortie \n\n" +
                    " -ini      fichier de configuration d'obvario \n" +
                    " -file     rapport jasper compilé \n" +
                    " -param    Parametre du rapport jasper \n" +
                    "   \t\t ex = nomParam1=valeur=type:nomParam2=valeur=type \n" +
                    " -format   format de sortie de rapport (pdf|csv|xls|ods) \n" +
                    " -outfile  fichier de sortie du rapport \n" +
                    " -version  version du programme ");
    }

}
