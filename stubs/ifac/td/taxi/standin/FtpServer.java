/*
 * Stand-in for the FTP servers the external GPS's aiding data (almanac, ephemeris) comes from, outside
 * the app: a plain FTP server on 127.0.0.1 (a free port, start() gives it) serving the files under a
 * folder to the accounts the app logs in with: Trimble's anonymous login and the Skytraq account of
 * AgpsManager, so both receivers' files download. It speaks what Commons Net's FTPClient sends for a login, a passive
 * binary download and a logout: USER, PASS, TYPE, CWD, PASV, RETR and QUIT (502 for anything else).
 * The app reaches it through the settings AGPS_TRIMBLE_HOST / AGPS_SKYTRAQ_HOST and AGPS_FTP_PORT of
 * its "tdconfig" preferences.
 */
package ifac.td.taxi.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FtpServer {

    private final File root;
    private final Map<String, String> accounts = new HashMap<>();
    private ServerSocket server;

    public FtpServer(File root) {
        this.root = root;
        accounts.put("anonymous", "anonymous");
        accounts.put("skytraq", "YOUR_FTP_PASSWORD");
    }

    /** Starts listening and returns the port. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket control = server.accept();
                    new Thread(() -> session(control)).start();
                }
            } catch (IOException closed) {
                // stop() closed the socket
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void session(Socket control) {
        try (Socket socket = control;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            reply(out, "220 Service ready");
            String user = null;
            boolean logged = false;
            File dir = root;
            ServerSocket passive = null;
            for (String line; (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String arg = space < 0 ? "" : line.substring(space + 1);
                if (command.equals("USER")) {
                    user = arg;
                    reply(out, "331 Password required for " + user);
                } else if (command.equals("PASS")) {
                    logged = user != null && arg.equals(accounts.get(user));
                    reply(out, logged ? "230 User logged in" : "530 Login incorrect");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 Goodbye");
                    break;
                } else if (!logged) {
                    reply(out, "530 Not logged in");
                } else if (command.equals("TYPE")) {
                    reply(out, "200 Type set to " + arg);
                } else if (command.equals("CWD")) {
                    File next = new File(dir, arg);
                    if (next.isDirectory()) {
                        dir = next;
                        reply(out, "250 Directory changed");
                    } else {
                        reply(out, "550 " + arg + ": no such directory");
                    }
                } else if (command.equals("PASV")) {
                    passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int port = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + port / 256 + "," + port % 256 + ")");
                } else if (command.equals("RETR")) {
                    File file = new File(dir, arg);
                    if (passive == null || !file.isFile()) {
                        reply(out, "550 " + arg + ": not available");
                    } else {
                        reply(out, "150 Opening data connection for " + arg);
                        try (ServerSocket listening = passive; Socket data = listening.accept();
                             OutputStream content = data.getOutputStream()) {
                            content.write(Files.readAllBytes(file.toPath()));
                        }
                        passive = null;
                        reply(out, "226 Transfer complete");
                    }
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void reply(Writer out, String text) throws IOException {
        out.write(text + "\r\n");
        out.flush();
    }
}
