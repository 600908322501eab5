// Stand-in for a Zebra label printer (a device, not rebuilt here): a TCP server on 127.0.0.1 that
// keeps and prints the bytes of each connection as a label, and answers ~HS with a plain host
// status of three frames (STX ... ETX, CR LF). Run: java stubs/zebra/ImprimanteZebra.java [port]
package zebra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImprimanteZebra {

    public static final byte[] ETAT = ("\u0002030,0,0,0245,000,0,0,0,000,0,0,0\u0003\r\n"
            + "\u0002000,0,0,0,0,2,4,0,00000000,1,000\u0003\r\n"
            + "\u00021234,0\u0003\r\n").getBytes(StandardCharsets.US_ASCII);

    /** The bytes of each connection, once the client has closed it. */
    public final BlockingQueue<byte[]> recus = new LinkedBlockingQueue<>();
    public final ServerSocket serveur;

    /** Listens on 127.0.0.1 at this port (0 = any free one). */
    public ImprimanteZebra(int port) throws IOException {
        serveur = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accueil = new Thread(this::accepter);
        accueil.setDaemon(true);
        accueil.start();
    }

    private void accepter() {
        while (!serveur.isClosed()) {
            try (Socket socket = serveur.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream recu = new ByteArrayOutputStream();
                int fin = 0;
                for (int b; (b = in.read()) != -1; ) {
                    recu.write(b);
                    fin = (fin << 8 | b) & 0xFFFFFF; // the last three bytes, "~HS" = 7E 48 53
                    if (fin == 0x7E4853) socket.getOutputStream().write(ETAT);
                }
                recus.add(recu.toByteArray());
                System.out.println(recu.toString(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // connection reset, or the server closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ImprimanteZebra imprimante = new ImprimanteZebra(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("Imprimante Zebra factice sur 127.0.0.1:" + imprimante.serveur.getLocalPort());
        Thread.currentThread().join();
    }
}
