/*
 * Feeds captured ifconfig and French ipconfig text to MacAddressProvider.getFullInfoString with a
 * given system name and language, then checks which cards the report lists and which MACs appear
 * in its Ethernet sections.
 */
package tools.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The report main prints: from ifconfig output every card is found, and only the eth card is
 * confirmed as an Ethernet card; a French Windows report is read as such on any machine.
 */
public class MacAddressProviderTest {

	@Test
	public void confirmsTheEthernetCard() throws Exception {
		String ifconfig = "eth0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1400\n"
				+ "        inet 192.0.2.2  netmask 255.255.255.0  broadcast 192.0.2.255\n"
				+ "        ether 02:fc:00:00:00:01  txqueuelen 1000  (Ethernet)\n\n"
				+ "ifb0: flags=130<BROADCAST,NOARP>  mtu 1500\n"
				+ "        ether ca:a2:a7:94:77:7f  txqueuelen 32  (Ethernet)\n\n";
		String s = MacAddressProvider.getFullInfoString("unix", "en", ifconfig);
		// The card header appears lower-cased and the MAC as upper-case hex with colons removed:
		// 02:fc:00:00:00:01 becomes 02FC00000001.
		assertTrue(s, s.contains("Mac confirmed for: eth0: flags=4163<up,broadcast,running,multicast>  mtu 1400=02FC00000001"));
		// ifb0 also says (Ethernet), yet its MAC may appear only before the ETHERNET Mac section,
		// so it is listed but not confirmed.
		assertTrue(s, s.contains("=CAA2A794777F") && !s.substring(s.indexOf("ETHERNET Mac")).contains("=CAA2A794777F"));
	}

	@Test
	public void readsAWindowsReportAsComingFromWindows() throws Exception {
		String ipconfig = "Configuration IP de Windows\n\n"
				+ "Carte Ethernet Connexion au reseau local :\n\n"
				+ "   Description. . . . . . . . . . . : Intel(R) 82579LM Gigabit Network Connection\n"
				+ "   Adresse physique . . . . . . . . : 00-1A-2B-3C-4D-5E\n\n"
				+ "Carte Ethernet Connexion reseau sans fil local :\n\n"
				+ "   Description. . . . . . . . . . . : Intel(R) Centrino(R) Wireless-N 1030\n"
				+ "   Adresse physique . . . . . . . . : 00-24-D7-11-22-33\n";
		// Both blocks are Carte Ethernet; only the first, not the wireless one, must follow
		// ETHERNET LAN Mac, dashes dropped: 00-1A-2B-3C-4D-5E becomes 001A2B3C4D5E.
		String s = MacAddressProvider.getFullInfoString("win", "fr", ipconfig);
		String lan = s.substring(s.indexOf("ETHERNET LAN Mac"));
		assertTrue(s, lan.contains("=001A2B3C4D5E") && !lan.contains("=0024D7112233"));
	}
}
