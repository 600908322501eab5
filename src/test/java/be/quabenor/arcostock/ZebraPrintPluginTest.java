package be.quabenor.arcostock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.getcapacitor.JSObject;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zebra.ImprimanteZebra;

@RunWith(RobolectricTestRunner.class)
public class ZebraPrintPluginTest {
    private Page page;
    private ImprimanteZebra imprimante;
    private int port;

    @Before
    public void demarrer() throws Exception {
        imprimante = new ImprimanteZebra(0);
        port = imprimante.serveur.getLocalPort();
        page = new Page();
    }

    @After
    public void arreter() throws Exception {
        imprimante.serveur.close();
    }

    private JSObject options(int port) {
        return new JSObject().put("hote", "127.0.0.1").put("port", port);
    }

    private static void assertRejete(String message, JSObject reponse) throws Exception {
        assertFalse(reponse.getBoolean("success"));
        String recu = reponse.getJSObject("error").getString("message");
        assertTrue(recu, recu.startsWith(message));
    }

    @Test
    public void imprimerTcpSendsEachLabelAndCountsItsBytes() throws Exception {
        for (String zpl : new String[] {"^XA^FDArco^FS^XZ", "^XA^FDCafé^FS^XZ"}) {
            JSObject reponse = page.appeler("imprimerTcp", options(port).put("zpl", zpl));
            assertEquals(zpl.getBytes(UTF_8).length, (int) reponse.getJSObject("data").getInteger("octets"));
            assertArrayEquals(zpl.getBytes(UTF_8), imprimante.recus.poll(5, SECONDS));
        }
    }

    @Test
    public void callsWithoutHostOrLabelAreRejectedAndSendNothing() throws Exception {
        JSObject sansHote = new JSObject().put("port", port);
        String manquant = "Adresse de l'imprimante ou ZPL manquant";
        assertRejete(manquant, page.appeler("imprimerTcp", sansHote.put("zpl", "^XA^XZ")));
        assertRejete(manquant, page.appeler("imprimerTcp", options(port).put("zpl", "")));
        assertRejete("Adresse de l'imprimante manquante", page.appeler("etatTcp", sansHote));
        assertTrue(imprimante.recus.isEmpty());
    }

    @Test
    public void callsAreRejectedWhenNoPrinterListens() throws Exception {
        imprimante.serveur.close();
        assertRejete("TCP 127.0.0.1:" + port + " : ", page.appeler("imprimerTcp", options(port).put("zpl", "^XA^XZ")));
        assertRejete("~HS 127.0.0.1:" + port + " : ", page.appeler("etatTcp", options(port)));
    }

    @Test
    public void etatTcpSendsHsAndReadsThreeFrames() throws Exception {
        JSObject etat = page.appeler("etatTcp", options(port)).getJSObject("data");
        assertEquals(new String(ImprimanteZebra.ETAT, UTF_8).substring(0, ImprimanteZebra.ETAT.length - 2), etat.getString("brut"));
        assertTrue(etat.getBool("complet"));
        assertArrayEquals("~HS\r\n".getBytes(UTF_8), imprimante.recus.poll(5, SECONDS));
    }

    @Test
    public void etatTcpReturnsWhatAPrinterSentBeforeClosing() throws Exception {
        try (ServerSocket serveur = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = serveur.accept()) {
                    socket.getOutputStream().write("\u0002030,1,0\u0003".getBytes(UTF_8));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            JSObject etat = page.appeler("etatTcp", options(serveur.getLocalPort())).getJSObject("data");
            assertEquals("\u0002030,1,0\u0003", etat.getString("brut"));
            assertFalse(etat.getBool("complet"));
        }
    }
}
