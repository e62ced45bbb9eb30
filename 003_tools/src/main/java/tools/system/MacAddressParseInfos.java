/*
 * Bundles named MacAddressParseInfo rules into one filter for card records. getParseInfos selects
 * the rules that apply to an operating system id and language. matches then requires a card's
 * Properties to satisfy every selected rule. The name is used only for display in reports.
 */
package tools.system;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Properties;

public class MacAddressParseInfos {
    
    private String name;
    private MacAddressParseInfo[] infos;
    
    public MacAddressParseInfos(String name, MacAddressParseInfo... infos) {
        this.name = name;
        this.infos = infos;
    }
    
    public String getName() {
        return name;
    }
    
    public ArrayList<MacAddressParseInfo> getParseInfos(String OPSys, String lang) {
        ArrayList<MacAddressParseInfo> pis = new ArrayList<>();
        
        for (MacAddressParseInfo mpi : infos) {
            // An empty OPsys or lang acts as a wildcard, so a rule ("win","") applies to win/en
            // and win/de alike, while ("win","de") applies only to German Windows.
            if ((mpi.OPsys.isEmpty() || mpi.OPsys.equals(OPSys))&&(mpi.lang.isEmpty() || mpi.lang.equals(lang))) {
                pis.add(mpi);
            }
        }
        
        return pis;
    }
    
    public boolean matches(String OPSys, String lang, Properties cardInfo) throws ParseException {
        ArrayList<MacAddressParseInfo> mpis = getParseInfos(OPSys, lang);
        
        // Having no applicable rule is an error rather than an automatic match, so an unsupported
        // OS or language combination surfaces as a ParseException.
        if (mpis.isEmpty()) {
            throw new ParseException("No mac parse info found for the given OP system '"+OPSys+"' and language '"+lang+"'",0);
        }
        
        // The rules are combined with AND. For win/de with the Ethernet LAN set, the header must
        // contain "ethernetadapter" and "lan-verbindung", and the "beschreibung" field must
        // contain none of the excluded words.
        for (MacAddressParseInfo mpi : mpis) {
            String fieldData = cardInfo.getProperty(mpi.field);

            if (fieldData!=null) {
                // An empty startsWithWord accepts any value, since every string starts with "".
                if (!fieldData.startsWith(mpi.startsWithWord)) return false;

                for (String s: mpi.containsWords) {
                    if (!fieldData.contains(s)) return false;
                }

                for (String s: mpi.notContainsWords) {
                    if (fieldData.contains(s)) return false;
                }
            } else {
                // A card lacking the field a rule inspects is rejected outright.
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(name).append("=\n");
        
        for (MacAddressParseInfo info : infos) {
            sb.append(info).append("\n");
        }
        
        return sb.toString();
    }
    
}
