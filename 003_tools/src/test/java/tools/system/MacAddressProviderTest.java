package tools.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The report main prints: from ifconfig output every card is found, and only the eth card is
 * confirmed as an Ethernet card.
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
		assertTrue(s, s.contains("Mac confirmed for: eth0: flags=4163<up,broadcast,running,multicast>  mtu 1400=02FC00000001"));
		assertTrue(s, s.contains("=CAA2A794777F") && !s.substring(s.indexOf("ETHERNET Mac")).contains("=CAA2A794777F"));
	}
}
