/*
 * Finds network card MAC addresses by running the platform's interface listing command and parsing
 * its text into one Properties object per card. Each object holds the header line under HEADER and
 * the address under MAC as 12 uppercase hex digits. The cards are then filtered with a
 * MacAddressParseInfos rule set, using the OS id and the default locale's language.
 * getMacAddresses chains readIPConfig, findAllCardInfos and selectRequiredCardInfos.
 * getFullInfoString runs the same parse over given or live text and reports how each predefined
 * rule set judges it. HEADER and MAC are the keys that the parser and the rules share.
 */
package tools.system;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.MyUtils;
import tools.shell.ShellCommand;
import tools.shell.ShellCommandResult;

/**
 * This is a class that enables you to get the mac address(es) of you computer's network card(s).
 * 
 * Just call the static "MacAddressProvider.getMacAddresses(MacAddressProvider.ETHERNET_LAN_CARDS)" method.
 * ETHERNET_LAN_CARD might be replaced by some other option filter (perhaps you will need to play a little).
 * 
 * Should work on all operating systems
 * provided with the 'ipconfig' command (e.g. windows) or with the '/sbin/ifconfig' command (e.g. unix)
 */
public class MacAddressProvider {
    
    /**
     * Keys taken from parsed Windows field labels are lowercased, so these uppercase keys can
     * never collide with them.
     */
    private static final String HEADER = "#HEADER";
    private static final String MAC = "#MAC";
    
    /**
     * A single rule with empty OS, language, prefix and word lists applies everywhere and accepts
     * any card record that has a header.
     */
    public static final MacAddressParseInfos ALL_CARDS = new MacAddressParseInfos("All",
        new MacAddressParseInfo("","",HEADER,"",new String[]{},new String[]{}));
    
    // ethernet does not include tunnel, loopback, bluetooth
    public static final MacAddressParseInfos ETHERNET_CARDS = new MacAddressParseInfos("Ethernet",
        new MacAddressParseInfo("win","",HEADER,"",new String[]{},new String[]{"tunnel","loopback","bluetooth"}),
        new MacAddressParseInfo("unix","",HEADER,"eth",new String[]{},new String[]{}),
        new MacAddressParseInfo("mac","",HEADER,"en",new String[]{},new String[]{})
    );
    
    /**
     * On Windows only en, de and fr have rules, so any other language makes matches throw. All
     * contained words are lowercase because the parser lowercases headers and values. For Unix and
     * Mac, the header must start with "eth0" or "en0".
     */
    public static final MacAddressParseInfos ETHERNET_LAN_CARDS = new MacAddressParseInfos("Ethernet LAN",
        new MacAddressParseInfo("win","en",HEADER,"",new String[]{"ethernet adapter","local area connection"},new String[]{}),
        new MacAddressParseInfo("win","de",HEADER,"",new String[]{"ethernetadapter","lan-verbindung"},new String[]{}),
        new MacAddressParseInfo("win","de","beschreibung","",new String[]{},new String[]{"wifi","wireless","bluetooth","tunnel"}),
        new MacAddressParseInfo("win","fr",HEADER,"",new String[]{"ethernet","local"},new String[]{}),
        new MacAddressParseInfo("win","fr","description","",new String[]{},new String[]{"wifi","wireless","bluetooth","tunnel"}),
        new MacAddressParseInfo("unix","",HEADER,"eth0",new String[]{},new String[]{}),
        new MacAddressParseInfo("mac","",HEADER,"en0",new String[]{},new String[]{})
    );
    
    /**
     * Iterated only by getFullInfoString to report every predefined set.
     */
    private final static MacAddressParseInfos[] ALLINFOS = new MacAddressParseInfos[]{ALL_CARDS,ETHERNET_CARDS,ETHERNET_LAN_CARDS};
    
    /**
     * Chooses "ipconfig /all" on Windows and "/sbin/ifconfig -a" on Unix or Mac, and returns the
     * raw output. Any execution failure is rewrapped as an IOException carrying the exception's
     * class name and message, so callers handle one checked type.
     */
    public static String readIPConfig() throws IOException {
        ShellCommand command;
        
        if (MyUtils.isWin()) {
            command = new ShellCommand("ipconfig", new String[]{"/all"});
        } else if (MyUtils.isUnix() ||MyUtils.isMac()) {
            command = new ShellCommand("/sbin/ifconfig", new String[]{"-a"});
        } else {
            throw new IOException("Unknown operating system");
        }
        
        ShellCommandResult res;
        
        try {
            res = command.execute();
        } catch (Exception ex) {
            throw new IOException(ex.getClass().getSimpleName()+":"+ex.getMessage());
        }
        
        return res.getOutputString();
    }

    /**
     * returns one Properties per detected card, in output order, the text being read as the output
     * of the given OS. StringTokenizer never returns empty tokens, so blank lines are skipped.
     */
    public static ArrayList<Properties> findAllCardInfos(String OPSys, final String in) {
        StringTokenizer tok = new StringTokenizer(in,"\n");
        ArrayList<Properties> cardInfos = new ArrayList<>();

        // In Windows output, each unindented line starts a new card, and indented lines of the
        // form "Label . . . : value" become properties of that card.
        if (OPSys.equals("win")) {
            // Matches five hex pairs each followed by '-' or ':', then a final pair. Because
            // matches() is used below, the whole value must be the address.
            Pattern macPattern = Pattern.compile("((:?[0-9a-f]{2}[-:]){5}[0-9a-f]{2})",Pattern.CASE_INSENSITIVE);

            Properties p = new Properties();

            while (tok.hasMoreTokens()) {
                String line = tok.nextToken();
                
                if (!line.isEmpty()) {
                    if (!line.startsWith("\t") && !line.startsWith(" ")) {   
                        // The card being closed is kept only if it gained a MAC, so adapters with
                        // no address-shaped value are dropped.
                        if (p.containsKey(MAC)) {
                            cardInfos.add(p);
                        }

                        p = new Properties();
                        // For example, "Ethernet adapter Local Area Connection:" is stored as
                        // "ethernet adapter local area connection".
                        p.setProperty(HEADER, line.toLowerCase().substring(0, line.length()-1)); // header line without its last character
                    } else {
                        // The key is taken from the text before the first '.' (the dotted leader),
                        // and the value from the text after the first ": ". Lines missing either
                        // marker are ignored.
                        int ind1 = line.indexOf(".");
                        int ind2 = line.indexOf(": ");

                        if (ind1!=-1 && ind2!=-1) {
                            String key = MyUtils.removeSpaces(line.substring(0,ind1)).toLowerCase();
                            String val = MyUtils.removeSpaces(line.substring(ind2+2)).toLowerCase();

                            Matcher matcher = macPattern.matcher(val);

                            if (matcher.matches()) {
                                // The original label is not kept. Any value that is exactly an
                                // address becomes MAC, and a later one in the same card overwrites
                                // an earlier one. For example, "00-1a-2b-3c-4d-5e" becomes
                                // "001A2B3C4D5E".
                                key = MAC; // mac overrides "physical address" field
                                val = matcher.group(1).replaceAll("[-:]","").toUpperCase(Locale.ENGLISH);
                            }

                            p.setProperty(key,val);
                        }
                    }
                }
            }

            // Flushes the last card, since no following header line triggers its addition.
            if (p.containsKey(MAC)) {
                cardInfos.add(p);
            }
            
        } else {
            // The surrounding ".*" lets the address appear anywhere in an ifconfig line.
            Pattern macPattern = Pattern.compile(".*((:?[0-9a-f]{2}[-:]){5}[0-9a-f]{2}).*",Pattern.CASE_INSENSITIVE);
            // Holds the latest unindented line. It is set to null once used, so only the first
            // address line after each header yields a card.
            String cardTypeLine = "";

            while (tok.hasMoreTokens()) {
                String line = tok.nextToken();

                // This update runs before the match, so a header line that itself carries the
                // address produces a card from that same line.
                if (!line.isEmpty() && !line.startsWith("\t") && !line.startsWith(" ")) {
                    cardTypeLine = line.toLowerCase();
                }

                Matcher matcher = macPattern.matcher(line);

                if (matcher.matches() && cardTypeLine!=null) {
                    // Locale.ENGLISH keeps the uppercasing independent of the default locale; for
                    // example, "00:1a:2b:3c:4d:5e" becomes "001A2B3C4D5E".
                    String addr = matcher.group(1).replaceAll("[-:]","").toUpperCase(Locale.ENGLISH);

                    Properties p = new Properties();
                    p.setProperty(HEADER,cardTypeLine);
                    p.setProperty(MAC,addr);
                    cardInfos.add(p);

                    cardTypeLine = null;                  
                }               
            }
        }
        
        return cardInfos;
    }
    
    /**
     * Keeps the matching cards in their input order. An empty cardInfos returns an empty list
     * without consulting the rules, so no ParseException arises in that case.
     */
    public static ArrayList<Properties> selectRequiredCardInfos(String OPSys, String lang, ArrayList<Properties> cardInfos, MacAddressParseInfos parseInfo) throws ParseException {
        ArrayList<Properties> validCards = new ArrayList<>();

        for (Properties cardInfo : cardInfos) {
            if (parseInfo.matches(OPSys,lang,cardInfo)) {
                validCards.add(cardInfo);
            }
        }
        
        return validCards;
    }
    
    /**
     * The TreeSet sorts the addresses and drops duplicates, so two cards reporting the same MAC
     * give one entry. The result is empty when no card matches.
     */
    public static TreeSet<String> getMacAddresses(MacAddressParseInfos parseInfos) throws IOException, ParseException {
        TreeSet<String> macAddr = new TreeSet<>();
        
        String OPSys = MyUtils.getOPSystemId();
        String lang = Locale.getDefault().getLanguage();
        
        ArrayList<Properties> macInfos = selectRequiredCardInfos(OPSys,lang,findAllCardInfos(OPSys,readIPConfig()),parseInfos);
        
        for (Properties p : macInfos) {
            // Every record from findAllCardInfos has a MAC, since both parser branches add only
            // cards that have one.
            macAddr.add(p.getProperty(MAC));
        }
        
        return macAddr;
    }
    
    public static String getFullInfoString() throws IOException, ParseException {
        // Uses the live command output with the current OS id and the default locale's language.
        return getFullInfoString(MyUtils.getOPSystemId(),Locale.getDefault().getLanguage(),readIPConfig());
    }
    
    
    /**
     * Takes the raw text as a parameter, so output saved from another machine can be analysed
     * under a chosen OS and language. A rule set with no rule for that combination throws once any
     * card is detected, which aborts the whole report.
     */
    public static String getFullInfoString(String OPSys, String lang, String macInfoTxt) throws IOException, ParseException {
        StringBuilder sb = new StringBuilder();
        
        sb.append(MyUtils.nowFullDate()).append("\n");
        
        sb.append("------------------------------------------------------\n");
        sb.append("MAC INFO RETRIEVIED (encoding=").append(System.getProperty("file.encoding")).append("):\n");
        sb.append("------------------------------------------------------\n");
        
        sb.append(macInfoTxt);
        
        ArrayList<Properties> infos = findAllCardInfos(OPSys,macInfoTxt);
        
        for (Properties p:infos) {
            sb.append("Detected: ").append(p).append("\n");
        }
                
        for (MacAddressParseInfos parsePattern : ALLINFOS) {
            sb.append("------------------------------------------------------\n");
            sb.append(parsePattern.getName().toUpperCase()).append(" Mac Addresses:\n");
            sb.append("------------------------------------------------------\n");
            sb.append("PARSE PATTERN(").append(lang).append(", ").append(OPSys).append("):\n");

            // Lists only the rules that apply to this OS and language, showing which conditions
            // produced the confirmed cards below.
            for (MacAddressParseInfo pi:parsePattern.getParseInfos(OPSys,lang)) {
                sb.append("\t").append(pi).append("\n");
            }
            
            ArrayList<Properties> tm = MacAddressProvider.selectRequiredCardInfos(OPSys,lang,infos,parsePattern);

            for (Properties p:tm) {
                sb.append("Mac confirmed for: ").append(p.getProperty(HEADER)).append("=").append(p.getProperty(MAC)).append("\n");
            }
        }
        
        return sb.toString();   
    }
    
    /**
     * If MACTest.txt is readable in the working directory, its lines are joined and analysed as
     * French Windows output; otherwise the live command output is used. The report is printed and
     * written to res.txt in UTF-8.
     */
    public static void main(String[] args) {
        
        try {
            String s;
            
            File f = new File("MACTest.txt");
            
            if (f.canRead()) {
                String str[] = MyUtils.readFile(f);
                StringBuilder sb = new StringBuilder();

                for (String st:str) {
                    sb.append(st).append("\n");
                }

                s = getFullInfoString("win","fr",sb.toString());
            } else {
                s = getFullInfoString();
            }
            
            System.out.println(s);
            
            MyUtils.writeFile("res.txt",s,false,"UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
}
