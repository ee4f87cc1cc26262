/*
 * Local stand-in for the Cogitant CG server (TCP), for development and tests; not the real product.
 * Start: java -cp target/classes cogitant.server.CogitantServer [-port 4246] [-address 127.0.0.1]
 * Each connection is one session with its own environments. A query is the lines up to the one holding
 * "</cogitantquery>"; the answer is the lines of CogitantSession.answer, then one more character (a
 * newline), which the client reads after "</cogitantanswer>".
 */
package cogitant.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CogitantServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(CogitantSession.option(args, "-port", "4246"));
		InetAddress address = InetAddress.getByName(CogitantSession.option(args, "-address", "127.0.0.1"));
		try (ServerSocket server = new ServerSocket(port, 50, address)) {
			System.out.println("Cogitant stand-in listening on " + address.getHostAddress() + ":" + server.getLocalPort());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket), "cogitant-" + socket.getPort()).start();
			}
		}
	}

	static void serve(Socket socket) {
		CogitantSession session = new CogitantSession();
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
			StringBuilder query = new StringBuilder();
			for (String line; (line = in.readLine()) != null;) {
				query.append(line).append('\n');
				if (!line.contains("</cogitantquery>")) continue;
				for (String answer : session.answer(query.toString())) out.write(answer + "\n");
				out.write("\n");
				out.flush();
				query.setLength(0);
			}
		} catch (IOException e) {
			System.out.println("connection closed: " + e.getMessage());
		}
	}
}
