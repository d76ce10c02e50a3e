/*
 * Runs a compiled JasperReports report against a PostgreSQL database and writes the result to a
 * file from the command line. main takes five values, either as positional arguments or through
 * CommandeLineOption, reads DB_* keys from the properties file, builds the JDBC URL and creates a
 * GestionJasper, whose constructor sets up the DbConnexion through init. The report is then
 * loaded, and makeParameters turns its parameter string into a typed map. fillReport fills the
 * report over that connection, and buildReport exports it to the path held in jaspert_output,
 * which every exporter reads. That path is printed to standard output at the end.
 */
package obvario.jasper;

import obvario.db.DbConnexion;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.oasis.JROdsExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class GestionJasper {

    /** driver utilisé . */
    private String sDriver;
    /** DB host.*/
    private String DB_host;
    /** chaine de connexion à la base de donnée . */
    private String url;

    /** password . */
    private String spwd = null;

    /** user . */
    private String user;

    /** répertoire contenant les rapport Jasper compilé. */
    private String reportsPath;

     /** Fichier de sortie .*/
    private String jaspert_output;

    /**
     * Created by init from the driver, URL, user and password fields. fillReport takes its
     * connection from here, so setters called after construction reach it only if init runs again.
     */
    DbConnexion conn;
    public GestionJasper(String sDriver,String dBHost,String url,
            String spwd,String user,
            String reportsPath,String jaspert_output){

        this.sDriver = sDriver;
        // The host is kept only as a field; the connection uses url, which already contains it.
        DB_host = dBHost;
        this.url = url;
        this.spwd = spwd;
        this.user= user;
        this.reportsPath= reportsPath;
        this.jaspert_output = jaspert_output;
        // init reads the fields just assigned through the getters, so it must come after them.
        this.init();
    }

    /**
     * If setting up DbConnexion throws, the trace is printed and construction still completes.
     */
    public void init(){
        try {
            conn = new DbConnexion();
            conn.setDriver(getsDriver());
            conn.setConnectString(getUrl());
            conn.setUser(getUser());
            conn.setPassword(getSpwd());

        } catch (Exception ex) {
             ex.printStackTrace();
        }

    }
    /**
     * Clears driver, URL, user and password to "" first, so a file that cannot be read leaves them
     * empty rather than at their old values. The keys are driver, connectString, user and
     * password, not the DB_* keys main reads, and an absent key gives null. conn is not rebuilt
     * here.
     */
    public void loadProperties(String fichierConf){
        sDriver="";
        url="";
        user="";
        spwd="";
        try {
            Properties props = new Properties();
            try (FileInputStream fInStream = new FileInputStream(fichierConf)) {
                props.load(fInStream);
            }

            this.setsDriver(props.getProperty("driver"));
            this.setUrl(props.getProperty("connectString"));
            this.setUser(props.getProperty("user"));
            this.setSpwd(props.getProperty("password"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Loads a JRXML design from reportsPath joined to filename with "/" and compiles it; for
     * example, "rep" and "r.jrxml" give "rep/r.jrxml". A JRException is printed and null returned.
     */
    public JasperReport compileFile(String filename ) {
        JasperDesign jasperDesign=null;
        JasperReport j =null;

        try {
                String repFile =getReportsPath()+"/"+filename;
                jasperDesign = JRXmlLoader.load(repFile);
                j =   JasperCompileManager.compileReport (jasperDesign);
                
        } catch (JRException ex) {
               ex.printStackTrace();
                
        }
        return j ;
    }
    /**
     * Returns null if filling throws JRException; main exits with status 1 on that null.
     */
    public JasperPrint fillReport( JasperReport jsp, Map<String, Object> parameters){
        JasperPrint print =null;

         
        try {
             print = JasperFillManager.fillReport(jsp, parameters, conn.getConnection());
        } catch (JRException ex) {
               ex.printStackTrace();
        }
        return print;
    }
   /**
    * Dispatches on the exact lowercase format: pdf goes through JasperExportManager, the others
    * through the exporters below. Any other value writes nothing, and an export JRException is
    * only printed, yet the output path is returned in every case.
    */
   public String buildReport(JasperPrint jasperPrint,String format){
        try{
             if ("pdf".equals(format))
               JasperExportManager.exportReportToPdfFile(jasperPrint,getJaspert_output());

            else if ("csv".equals(format))
               this.csv(jasperPrint);

            else if ("xls".equals(format))
            this.xls(jasperPrint);

            else if ("ods".equals(format))
            this.ods(jasperPrint);
        }catch (JRException ex) {
           ex.printStackTrace();
        }
        return getJaspert_output();
    }
    public String getsDriver() {
        return sDriver;
    }

    public void setsDriver(String sDriver) {
        this.sDriver = sDriver;
    }

    public String getDB_host() {
        return DB_host;
    }

    public void setDB_host(String dBHost) {
        DB_host = dBHost;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSpwd() {
        return spwd;
    }

    public void setSpwd(String spwd) {
        this.spwd = spwd;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getReportsPath() {
        return reportsPath;
    }

    public void setReportsPath(String reportsPath) {
        this.reportsPath = reportsPath;
    }

    public String getJaspert_output() {
        return jaspert_output;
    }

    public void setJaspert_output(String jaspertOutput) {
        jaspert_output = jaspertOutput;
    }
      public static void main(String[] args) {
        InputStream in=null;
        // pe stays null only when reading the config fails, and that path exits with status 1
        // before pe is used.
        Properties pe=null;
        /** nom rapport Jasper compilé . */
        String  reportFile  = null;

        /** répertoire contenant les rapport Jasper compilé. */
        String reportsPath = null;

        /** Sous-report . */
        String pathsSubReport = null;

        /** Valeurs des paramétres .*/
        String paramValue = null;

         /** Format de sortie .*/
        String format = "pdf";

        // These defaults are overwritten by args[3] and args[4] before use.
        String jasper_output = "/tmp/report." + format;

        String fichierConfig = "";
        try {
                // A first argument starting with '-' gives the options to CommandeLineOption, which
                // are then taken as the five arguments; main ends when parse returns false.
                // Otherwise exactly five arguments are required, in order: config file, report,
                // parameters, format, output file. Any other count prints usage and exits with status 0.
                if(args.length>0 && args[0].startsWith("-")){
                    CommandeLineOption option = new CommandeLineOption();
                    if(!option.parse(args))
                        return;
                    // The five getters fill the positional order checked below; unset options come
                    // through as null or the holder's defaults.
                    args = new String[]{option.getFichierConfig(), option.getReportFile(), option.getParamValue(),
                            option.getFormat(), option.getJasper_output()};
                }
                if(args.length!=5){
                   String stringUsage = " \n USAGE :\n  java -jar adbankingjasper.jar   fichier_obvario.ini  repertoire/nomRapport.jasper   parametre format  fichier_de_sortie \n\n" +
                                                        " - fichier_obvario.ini fichier de configuration d'obvario \n"+
                                                         " - parametre             Parametre du rapport jasper \n" +
                                                         "   \t\t ex = nomParam1=valeur=type:nomParam2=valeur=type \n "+
                                                         "-format format de sortie de rapport (pdf |xls|cvs) \n"+
                                                         " -fichier_de_sortie  fichier de sortie du rapport ";

                    System.out.print(stringUsage);
                    System.exit(0);
                }
                    fichierConfig = args[0];
                    reportFile  = args[1];
                    paramValue  = args[2];
                    format = args[3];
                    jasper_output = args[4];

                    in = new FileInputStream(fichierConfig);
                    pe = new Properties();
                    pe.load(in);
                    in.close();

        }catch(Exception e){
            e.printStackTrace();
            System.exit(1);
        }
        try{

         File ObjectReportFile = new File(reportFile);

         // The sub-report directory is the report's parent plus "/". For example, "rep/r.jasper"
         // gives "rep/". A bare file name has no parent, and the join turns that into
         // "null/".
         pathsSubReport = ObjectReportFile.getParent() + "/";
         reportsPath=pathsSubReport;

        }catch(Exception ex){
            ex.printStackTrace();
            
        }

        String sDriver = "org.postgresql.Driver";
        String DB_port  = (pe.get("DB_port")!=null?(String)pe.get("DB_port"):"5432");
        String DB_host  = (pe.get("DB_host")!=null?(String)pe.get("DB_host"):"localhost");
        String DB_user = (String)pe.get("DB_user");
        String DB_pass = (String)pe.get("DB_pass");
        String DB_name = (String)pe.get("DB_name");
        String url = "jdbc:postgresql://" + DB_host.trim() + ":" + DB_port + "/" + DB_name.trim();
        // Arguments follow the constructor's order, with the password before the user.
        GestionJasper gjsp = new GestionJasper(sDriver,DB_host,url,DB_pass,DB_user,reportsPath,jasper_output);
        try {
                // The compiled report is read from reportFile exactly as given; reportsPath is
                // used only by compileFile.
                JasperReport jr  = (JasperReport)JRLoader.loadObject(reportFile);
               
                JRParameter[] jrparameter = jr.getParameters();

                Map<String, Object> parameters = gjsp.makeParameters(paramValue,pathsSubReport,jrparameter,format);
                // Parameters go to standard output before filling, so stdout carries them ahead of
                // the file name printed below.
                gjsp.dumpMap(parameters);
                JasperPrint pr=gjsp.fillReport(jr, parameters);
                if(pr==null)
                    System.exit(1);

                String filename =gjsp.buildReport(pr,format);
                // print adds no newline after the path.
                System.out.print(filename);
        }catch(JRException jre){
            jre.printStackTrace();
         }
    }
    /**
     * paramValue holds entries split on ':', and each entry is split on '=' as name=value=type, so
     * neither character can appear inside a value. Type txt stores the String, dtg a Date parsed
     * as dd/MM/yyyy, int an Integer and mnt a Double; other types add nothing. For example,
     * "AGENCE=3=int:LIB=abc=txt" gives AGENCE→3 and LIB→"abc". The first exception (an entry with
     * fewer than three parts, a bad number or date, or a null paramValue) is printed and stops the
     * loop, keeping what was already added.
     */
    public Map<String, Object> makeParameters(String paramValue,String pathsSubReport,JRParameter[] jrParameters,String format){
        Map<String, Object> parameters = new HashMap();
        // Set before the try, so SUBREPORT_DIR is present even when parsing fails.
        parameters.put("SUBREPORT_DIR", pathsSubReport);

        // xls and csv are filled as one unpaginated page; pdf and ods keep pagination.
        if( "xls".equals(format) || "csv".equals(format)   )
             parameters.put("IS_IGNORE_PAGINATION", true);
        try {
                String tabParamValue[] = paramValue.split(":");
                for(String params: tabParamValue){

                        String tabParam  [] = params.split("=");
                        if(tabParam[2].equals("txt"))
                            parameters.put(tabParam[0],tabParam[1]);
                        else  if(tabParam[2].equals("dtg")){ // dd/MM/yyyy

                           SimpleDateFormat  sdf = new  SimpleDateFormat("dd/MM/yyyy");
                           parameters.put(tabParam[0], sdf.parse(tabParam[1]));
                           
                        }
                        else if(tabParam[2].equals("int")) // Entier int
                            parameters.put(tabParam[0],Integer.parseInt(tabParam[1]) );
                        else if(tabParam[2].equals("mnt")) // currency double
                            parameters.put(tabParam[0],Double.parseDouble(tabParam[1]) );
                }

        } catch (Exception pe) {
                pe.printStackTrace();
        }
        return  parameters;
    }
    /**
     * Maps each user-declared parameter name to its value class name and skips system-defined
     * parameters.
     */
    public Map<String, String> getMapParametersType(JRParameter[] jrparameters){
        Map<String,String> mapParameterName = new HashMap();
        for (int i = 0; i < jrparameters.length; i++) {
            if (!jrparameters[i].isSystemDefined())
            mapParameterName.put(jrparameters[i].getName(),jrparameters[i].getValueClassName());
        }

        return mapParameterName;
    }
    /**
     * Prints one "key = value" line per entry in the map's iteration order, which for a HashMap is
     * unspecified.
     */
    public void dumpMap(Map mp) {
      Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
        Map.Entry pairs = (Map.Entry)it.next();
        System.out.println(pairs.getKey() + " = " + pairs.getValue());

    }
}
    /**
     * Writes to jaspert_output with all pages on one sheet and row spans collapsed. Empty space
     * between rows and columns is removed, graphics and page margins are dropped, there is no
     * white background and cell types are not detected. The elapsed milliseconds go to System.err,
     * which keeps stdout for the path.
     */
    public void xls(JasperPrint jasperPrint) throws JRException {
        long start = System.currentTimeMillis();

        File destFile = new File(getJaspert_output());
        JRXlsExporter exporter = new JRXlsExporter();

        exporter.setParameter(JRXlsExporterParameter.IS_COLLAPSE_ROW_SPAN, Boolean.TRUE);
        exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
        exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
        exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
        exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.FALSE);
        exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);

        exporter.setParameter(JRXlsExporterParameter.IS_IGNORE_GRAPHICS, Boolean.TRUE);
        exporter.setParameter(JRExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFile.toString());

        exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
        exporter.exportReport();
        System.err.println("XLS creation time : " + (System.currentTimeMillis() - start));
    }

    /**
     * Only the print and the output file are set, so the exporter's default settings apply to
     * everything else.
     */
    public void csv(JasperPrint jasperPrint) throws JRException {
        long start = System.currentTimeMillis();

        File destFile = new File(getJaspert_output());
        JRCsvExporter exporter = new JRCsvExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFile.toString());
        exporter.exportReport();

        System.err.println("CSV creation time : " + (System.currentTimeMillis() - start));
    }

    /**
     * Sets the XLS one-page-per-sheet key to false on the ODS exporter; timing goes to System.err
     * as in xls.
     */
    public void ods(JasperPrint jasperPrint) throws JRException {
        long start = System.currentTimeMillis();

        File destFile = new File(getJaspert_output());
        JROdsExporter exporter = new JROdsExporter();

        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFile.toString());
        exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
        exporter.exportReport();
        System.err.println("ODS creation time : " + (System.currentTimeMillis() - start));
    }
}
