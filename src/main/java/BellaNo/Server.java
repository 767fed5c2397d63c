package BellaNo;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The program: reads the settings file, listens for MySQL-protocol clients and serves each
 * connection on its own thread.
 */
public final class Server {
	private final Properties properties;
	private final Map<String, String> users = new TreeMap<String, String>();
	private ServerSocket serverSocket;

	public Server(Properties properties) {
		this.properties = properties;
		users.put(properties.getProperty("user", "root"), properties.getProperty("password", ""));
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar backend-1.0.jar <settings file>");
			System.exit(2);
		}
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
			properties.load(reader);
		}
		Server server = new Server(properties);
		int port = server.start();
		System.out.println("Listening on " + properties.getProperty("host", "127.0.0.1") + ":" + port);
	}

	/** Binds the host and port of the settings (port 0 picks a free one) and starts accepting; returns the port. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(Integer.parseInt(properties.getProperty("port", "3306").trim()), 50,
				InetAddress.getByName(properties.getProperty("host", "127.0.0.1")));
		Thread accept = new Thread(this::accept, "accept");
		accept.start();
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket), "connection").start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					System.err.println(Strings.errorMessage(e));
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			ServerSession session = new ServerSession(this, s);
			if (session.login())
				new RequestExecutor(session, session.getSession().getName(), null, session).run();
		} catch (Exception e) {
			System.err.println(Strings.errorMessage(e));
		}
	}

	/** The names in the "databases" setting (comma-separated). */
	List<String> databaseNames() {
		List<String> names = new ArrayList<String>();
		for (String name : properties.getProperty("databases", "").split(","))
			if (!name.trim().isEmpty())
				names.add(name.trim());
		return names;
	}

	/** The "database.NAME." settings of a database, without that prefix. */
	Properties databaseProperties(String name) {
		Properties result = new Properties();
		String prefix = "database." + name + ".";
		for (String key : properties.stringPropertyNames())
			if (key.startsWith(prefix))
				result.setProperty(key.substring(prefix.length()), properties.getProperty(key));
		return result;
	}

	/** Every setting, for a new connection. */
	Settings connectionSettings() {
		Settings settings = new Settings();
		for (String key : properties.stringPropertyNames())
			settings.setSetting(key, properties.getProperty(key));
		return settings;
	}

	synchronized String password(String user) {
		return users.get(user);
	}

	synchronized Collection<String> userNames() {
		return new ArrayList<String>(users.keySet());
	}

	/** CREATE USER: a new login; an existing name is an error unless ifNotExists. */
	synchronized void addUser(String user, String password, boolean ifNotExists) throws ColumnException {
		if (users.containsKey(user)) {
			if (ifNotExists)
				return;
			throw new ColumnException("Connection", ErrorMessages.format("Operation CREATE USER failed for '{0}'", user));
		}
		users.put(user, password);
	}
}
