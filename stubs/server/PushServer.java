/*
 * Stand-in for the XMPP push server (not a real XMPP server). The app's client, core.xmpp.XmppManager
 * on Smack 3.2.1, insists on STARTTLS and logs in by non-SASL authentication (jabber:iq:auth) with
 * an empty password, which the XMPP servers to be had as packages here do not accept, so this plain
 * stand-in on 127.0.0.1:15222 speaks just that much XMPP: the TLS upgrade (with a self-signed key
 * made by the JDK's keytool), the iq:auth login, an empty roster, and the delivery of IQ stanzas.
 * push() delivers a notification IQ (namespace hosmartpn:iq:notification, the form
 * core.xmpp.NotificationIQProvider parses) to every session of a user; an IQ a client sends to
 * user@domain is passed on to that user's sessions the same way.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class PushServer {

	/** The port of the seeded setting Message/Xmpp Hosts. */
	public static final int PORT = 15222;
	public static final String DOMAIN = "im.example";

	private static PushServer running;

	private final ServerSocket listener;
	private final AutoCloseable stopper = this::stop;
	private final SSLContext tls;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

	/**
	 * Starts the server on PORT once; later calls return the running one (the server of another
	 * Robolectric sandbox is stopped first, as PitServer does).
	 */
	public static synchronized PushServer start() throws Exception {
		Object current = System.getProperties().get(PushServer.class.getName());
		if (running == null || current != running.stopper) {
			if (current instanceof AutoCloseable)
				((AutoCloseable) current).close();
			running = new PushServer(PORT);
			System.getProperties().put(PushServer.class.getName(), running.stopper);
		}
		return running;
	}

	private PushServer(int port) throws Exception {
		tls = selfSignedContext();
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Session s = new Session(listener.accept());
					Thread t = new Thread(s, "PushServer.session");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "PushServer.accept");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * The message of the last notification a client sent to user (whether or not user was online
	 * to get it), or null.
	 */
	public String lastSentTo(String user) {
		String found = null;
		for (String[] notice : sent)
			if (notice[0].equals(user.toLowerCase()))
				found = notice[1];
		return found;
	}

	/** Whether a session of user has logged in; user names match case-blind, as in XMPP. */
	public boolean isOnline(String user) {
		for (Session s : sessions)
			if (user.equalsIgnoreCase(s.user))
				return true;
		return false;
	}

	/**
	 * Sends a notification IQ (command "Notices") to every session of user; returns how many got
	 * it.
	 */
	public int push(String user, String appCode, String category, String title, String message) {
		String id = UUID.randomUUID().toString();
		String body = "<notification xmlns=\"hosmartpn:iq:notification\"><id>" + id + "</id><appCode>"
				+ escape(appCode) + "</appCode><command>Notices</command><category>" + escape(category)
				+ "</category><title>" + escape(title) + "</title><message>" + escape(message)
				+ "</message></notification>";
		return deliver(user, "server@" + DOMAIN, "<iq type=\"set\" id=\"" + id + "\" from=\"server@" + DOMAIN
				+ "\">" + body + "</iq>");
	}

	/** Sends the IQ to every session of user, addressed to its full JID. */
	private int deliver(String user, String from, String iq) {
		int n = 0;
		for (Session s : sessions) {
			if (user.equalsIgnoreCase(s.user)) {
				String to = s.user + "@" + DOMAIN + "/" + s.resource;
				String addressed = iq.replaceFirst("^<iq\\b[^>]*?(/?>)", "<iq" + Matcher.quoteReplacement(attrs(iq, to, from)) + "$1");
				if (s.send(addressed))
					n++;
			}
		}
		return n;
	}

	private static String attrs(String iq, String to, String from) {
		String head = iq.substring(0, iq.indexOf('>'));
		StringBuilder sb = new StringBuilder();
		for (String name : new String[] {"type", "id"}) {
			String v = attr(head, name);
			if (v != null)
				sb.append(' ').append(name).append("=\"").append(v).append('"');
		}
		sb.append(" to=\"").append(escape(to)).append("\" from=\"").append(escape(from)).append('"');
		return sb.toString();
	}

	private static final Pattern ATTR = Pattern.compile("\\s([\\w:]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

	private static String attr(String tag, String name) {
		Matcher m = ATTR.matcher(tag);
		while (m.find())
			if (m.group(1).equals(name))
				return m.group(3) != null ? m.group(3) : m.group(4);
		return null;
	}

	private static String text(String xml, String element) {
		Matcher m = Pattern.compile("<" + element + "(?:\\s[^>]*)?>([^<]*)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A TLS context with a key pair the JDK's keytool makes for DOMAIN. */
	private static SSLContext selfSignedContext() throws Exception {
		File store = File.createTempFile("pushserver", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=" + DOMAIN, "-validity", "3650", "-storetype", "PKCS12", "-keystore",
				store.getAbsolutePath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
		PitServer.readAll(p.getInputStream());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** One client connection. */
	private class Session implements Runnable {
		private Socket socket;
		private Reader in;
		private Writer out;
		volatile String user;
		volatile String resource;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(String xml) {
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		private void streams(InputStream is, OutputStream os) throws IOException {
			in = new InputStreamReader(is, "UTF-8");
			out = new OutputStreamWriter(os, "UTF-8");
		}

		private void openStream(String features) throws IOException {
			String header = null;
			while (header == null || !header.startsWith("<stream:stream")) {
				header = nextTag();
				if (header == null)
					throw new IOException("closed");
			}
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" "
					+ "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\""
					+ UUID.randomUUID().toString().substring(0, 8) + "\" version=\"1.0\"><stream:features>"
					+ features + "</stream:features>");
		}

		@Override
		public void run() {
			try {
				streams(socket.getInputStream(), socket.getOutputStream());
				openStream("<starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"><required/></starttls>");
				String starttls = nextStanza();
				if (starttls == null || !starttls.startsWith("<starttls"))
					return;
				send("<proceed xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
						socket.getInetAddress().getHostAddress(), socket.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				socket = ssl;
				streams(ssl.getInputStream(), ssl.getOutputStream());
				openStream("<auth xmlns=\"http://jabber.org/features/iq-auth\"/>");
				String stanza;
				while ((stanza = nextStanza()) != null)
					handle(stanza);
			} catch (Exception e) {
				// the client went away
			} finally {
				sessions.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		private void handle(String stanza) {
			if (!stanza.startsWith("<iq"))
				return;
			String head = stanza.substring(0, stanza.indexOf('>'));
			String type = attr(head, "type");
			String id = attr(head, "id");
			String to = attr(head, "to");
			String idAttr = id == null ? "" : " id=\"" + escape(id) + "\"";
			if (stanza.contains("jabber:iq:auth")) {
				if ("get".equals(type)) {
					send("<iq type=\"result\"" + idAttr + "><query xmlns=\"jabber:iq:auth\"><username/><password/>"
							+ "<resource/></query></iq>");
				} else if ("set".equals(type)) {
					String name = text(stanza, "username");
					String res = text(stanza, "resource");
					if (name == null || name.isEmpty()) {
						send("<iq type=\"error\"" + idAttr + "><error code=\"406\" type=\"modify\">"
								+ "<not-acceptable xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
						return;
					}
					resource = res == null ? "" : res;
					user = name;
					sessions.add(this);
					send("<iq type=\"result\"" + idAttr + " to=\"" + escape(user + "@" + DOMAIN + "/" + resource) + "\"/>");
				}
			} else if (stanza.contains("jabber:iq:roster") && "get".equals(type)) {
				send("<iq type=\"result\"" + idAttr + "><query xmlns=\"jabber:iq:roster\"/></iq>");
			} else if (to != null && user != null && to.contains("@") && !to.toLowerCase().startsWith(user.toLowerCase() + "@")) {
				String target = to.substring(0, to.indexOf('@'));
				String message = text(stanza, "message");
				sent.add(new String[] {target.toLowerCase(), message == null ? null : message.replace("&quot;", "\"")
						.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")});
				deliver(target, user + "@" + DOMAIN + "/" + resource, stanza);
			}
		}

		/** The next top-level element inside the stream, as text; null at the end of the stream. */
		private String nextStanza() throws IOException {
			StringBuilder sb = new StringBuilder();
			int depth = 0;
			while (true) {
				int c = in.read();
				if (c < 0)
					return null;
				if (c != '<') {
					if (depth > 0)
						sb.append((char) c);
					continue;
				}
				String tag = "<" + readTag();
				if (tag.startsWith("</stream:stream"))
					return null;
				if (tag.startsWith("<?"))
					continue;
				sb.append(tag);
				if (tag.startsWith("</"))
					depth--;
				else if (!tag.endsWith("/>"))
					depth++;
				if (depth == 0)
					return sb.toString();
			}
		}

		/** The next tag, skipping text; null at the end of the stream. */
		private String nextTag() throws IOException {
			int c;
			while ((c = in.read()) >= 0)
				if (c == '<')
					return "<" + readTag();
			return null;
		}

		/** The rest of a tag after its '<', through '>', minding quoted values. */
		private String readTag() throws IOException {
			StringBuilder sb = new StringBuilder();
			char quote = 0;
			int c;
			while ((c = in.read()) >= 0) {
				sb.append((char) c);
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '"' || c == '\'') {
					quote = (char) c;
				} else if (c == '>') {
					break;
				}
			}
			return sb.toString();
		}
	}

	private void stop() throws Exception {
		listener.close();
	}
}
