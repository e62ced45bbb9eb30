package tools.copyprot.keygen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A class holding information about all clients. It provides a simple means to
 * de- and serialize a client database.
 */
public class ClientDatabase implements Iterable<Client> {

	/**
	 * Sorted and deduplicated by Client.compareTo, that is, by client id.
	 */
	private TreeSet<Client> clients = new TreeSet<Client>();
	private String lastClientId;

	/**
	 * Returns the Iterator for the iteration over all clients in alphabetical
	 * order.
	 */
	@Override
	public Iterator<Client> iterator() {
		return clients.iterator();
	}

	/**
	 * Adds or replaces a client.
	 */
	public void add(Client c) {
		// Remembered even when the client only replaces an existing one.
		lastClientId = c.getClientId();
		// TreeSet.add keeps the existing element when one with the same client id is present.
		// Removing and re-adding swaps in the new data.
		if (!clients.add(c)) {
			clients.remove(c);
			clients.add(c);
		}
	}

	/**
	 * Removes a client and clears the last client id if it refers to that
	 * client.
	 */
	public boolean remove(Client c) {
		if (lastClientId != null && lastClientId.equals(c.getClientId())) {
			lastClientId = null;
		}
		return clients.remove(c);
	}

	public boolean contains(Client c) {
		return clients.contains(c);
	}

	public void setLastClientId(String lastClientId) {
		this.lastClientId = lastClientId;
	}

	/**
	 * Returns the last saved client.
	 */
	public Client getLastClient() {
		return findClient(lastClientId);
	}

	/**
	 * Tries to find a client by clientId.
	 */
	public Client findClient(String clientId) {
		if (clientId != null) {
			for (Client c : clients) {
				// This is a linear scan, because the set is keyed by compareTo rather than by a
				// map.
				if (c.getClientId().equals(clientId)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns unique clientIds for all clients.
	 */
	public Vector<String> getClientIds() {
		Vector<String> v = new Vector<String>();
		for (Client c : clients) {
			v.add(c.getClientId());
		}
		return v;
	}

	/**
	 * Reading the client list. The file is expected to be gzipped.
	 */
	public static ClientDatabase restore(String fname) throws IOException, ClassNotFoundException {
		// The file layout is an int count, then that many Client objects, then lastClientId, which
		// may be null. It must match save.
		ClientDatabase cd = new ClientDatabase();
		ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(fname)));
		int cn;
		cd.clients = new TreeSet<Client>();
		cn = ois.readInt();
		for (int i = 0; i < cn; i++) {
			cd.clients.add((Client) ois.readObject());
		}
		cd.lastClientId = (String) ois.readObject();
		ois.close();
		return cd;
	}

	/**
	 * Writing the client list in gzipped form.
	 */
	public final void save(String fname) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(fname)));
		oos.writeInt(clients.size());
		for (Client c : clients) {
			oos.writeObject(c);
		}
		oos.writeObject(lastClientId);
		oos.flush();
		// Closing also finishes the gzip stream, and without it the file cannot be read by
		// restore.
		oos.close();
	}
}
