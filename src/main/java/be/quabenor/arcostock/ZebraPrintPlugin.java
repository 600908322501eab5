package be.quabenor.arcostock;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Plugin Capacitor natif — impression directe via TCP (port 9100 par défaut) pour imprimantes Zebra.
 *
 * Le code ZPL est envoyé en clair sur un socket TCP vers l'adresse IP de l'imprimante.
 *
 * Accessible depuis JavaScript via :
 *   import { registerPlugin } from '@capacitor/core'
 *   const ZebraPrint = registerPlugin('ZebraPrint')
 *   const result = await ZebraPrint.imprimerTcp({ hote: '192.168.1.100', port: 9100, zpl: '^XA...^XZ' })
 */
@CapacitorPlugin(name = "ZebraPrint")
public class ZebraPrintPlugin extends Plugin {

    /**
     * imprimerTcp — envoie le ZPL à l'imprimante Zebra via TCP brut.
     *
     * Paramètres JS attendus :
     * {
     *   hote : "192.168.x.x"   // adresse IP de l'imprimante sur le réseau local
     *   port : 9100             // port de l'imprimante (9100 par défaut)
     *   zpl  : "^XA...^XZ"     // code ZPL de l'étiquette
     * }
     *
     * Retour JS : { octets: <nombre d'octets envoyés> } ou erreur description
     */
    @PluginMethod
    public void imprimerTcp(PluginCall call) {
        // Lire les paramètres envoyés depuis JavaScript
        String hote = call.getString("hote", "");
        // Default 9100 applies only when the key is absent; there is no range check here, so an
        // invalid port makes InetSocketAddress throw inside the thread and the call is rejected.
        int    port = call.getInt("port", 9100);
        String zpl  = call.getString("zpl", "");

        // Valider les paramètres obligatoires avant de lancer le réseau
        if (hote == null || hote.isEmpty() || zpl == null || zpl.isEmpty()) {
            call.reject("Adresse de l'imprimante ou ZPL manquant");
            return;
        }

        // Les opérations réseau ne peuvent pas s'exécuter sur le thread principal Android
        // On crée un thread dédié pour l'envoi TCP
        new Thread(() -> {
            // The address is built and resolved inside this worker thread; try-with-resources
            // closes the socket whether the send succeeds or fails, and the call settles exactly
            // once.
            try (Socket socket = new Socket()) {
                // Connexion avec timeout de 5 secondes (évite de bloquer si l'imprimante est absente)
                socket.connect(new InetSocketAddress(hote, port), 5000);

                // Configurer le timeout de lecture
                socket.setSoTimeout(5000);

                // Encoder le ZPL en UTF-8
                byte[] donnees = zpl.getBytes(StandardCharsets.UTF_8);

                // Envoyer les données au serveur imprimante (Zebra écoute en mode serveur)
                OutputStream out = socket.getOutputStream();
                out.write(donnees);
                // Success only means the bytes reached the TCP stack after flush; it does not
                // confirm the printer accepted or printed the label.
                out.flush();

                // Confirmer l'envoi au code JavaScript
                JSObject resultat = new JSObject();
                // Counts encoded bytes, not characters: "^FDé" is 4 characters but 5 UTF-8 bytes.
                resultat.put("octets", donnees.length);
                call.resolve(resultat);

            } catch (Exception e) {
                // Rejeter la promesse JS avec le message d'erreur Java
                call.reject("TCP " + hote + ":" + port + " : " + e.getMessage());
            }
        }).start();
    }

    /**
     * etatTcp — interroge l'état de l'imprimante via la commande ZPL ~HS (Host Status).
     *
     * Envoie ~HS sur le port TCP, lit la réponse ASCII de l'imprimante.
     * La réponse attendue contient 3 trames terminées chacune par ETX.
     *
     * Retour JS : { brut: "<réponse ASCII>", complet: true/false }
     */
    @PluginMethod
    public void etatTcp(PluginCall call) {
        // Lire les paramètres envoyés depuis JavaScript
        String hote = call.getString("hote", "");
        int    port = call.getInt("port", 9100);

        // Valider l'adresse de l'imprimante
        if (hote == null || hote.isEmpty()) {
            call.reject("Adresse de l'imprimante manquante");
            return;
        }

        // Les opérations réseau ne peuvent pas s'exécuter sur le thread principal Android
        new Thread(() -> {
            try (Socket socket = new Socket()) {
                // Connexion avec timeout de 5 secondes
                socket.connect(new InetSocketAddress(hote, port), 5000);
                // Timeout plus court pour la lecture
                socket.setSoTimeout(3000);

                // Envoyer la commande ~HS suivie de CRLF
                OutputStream out = socket.getOutputStream();
                out.write("~HS\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();

                // Lire la réponse jusqu'à avoir 3 trames complètes (3 × ETX = 0x03)
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream tampon = new ByteArrayOutputStream();
                int octet;
                int trames = 0;

                // Only a read timeout is absorbed here, returning a partial answer; connection or
                // write errors still reach the outer catch and reject.
                try {
                    // Reads byte by byte and stops at end of stream, at the third ETX, or when no
                    // byte arrives within 3 s. The timeout applies per read, so a slow trickle can
                    // last longer.
                    while ((octet = in.read()) != -1) {
                        tampon.write(octet);
                        // ETX = 0x03 marque la fin d'une trame
                        if (octet == 0x03) trames++;
                        // 3 trames = réponse complète de ~HS
                        if (trames == 3) break;
                    }
                } catch (SocketTimeoutException e) {
                    // Timeout de lecture : on retourne ce qu'on a reçu jusqu'ici
                }

                // Envoyer le résultat brut au code JavaScript pour parsing
                JSObject resultat = new JSObject();
                resultat.put("brut",    new String(tampon.toByteArray(), StandardCharsets.US_ASCII));
                // False when the stream ended or timed out before three ETX bytes; brut may then
                // be partial or empty.
                resultat.put("complet", trames == 3);
                call.resolve(resultat);

            } catch (Exception e) {
                // Rejeter la promesse JS avec le message d'erreur Java
                call.reject("~HS " + hote + ":" + port + " : " + e.getMessage());
            }
        }).start();
    }
}
