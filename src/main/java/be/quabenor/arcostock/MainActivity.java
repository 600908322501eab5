package be.quabenor.arcostock;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Activité principale de l'application ArcoStock.
 *
 * Hérite de BridgeActivity de Capacitor, ce qui charge automatiquement
 * l'application web dans une WebView Android.
 *
 * On enregistre le plugin natif ZebraPrint pour rendre ses méthodes
 * accessibles depuis le code JavaScript via l'API Capacitor.
 */
public class MainActivity extends BridgeActivity {

    /**
     * Called on each activity creation; savedInstanceState is passed unchanged to BridgeActivity,
     * which builds the bridge with the plugins registered before that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enregistrer le plugin d'impression Zebra AVANT que le bridge initialise,
        // afin qu'il soit disponible dès le chargement de la WebView
        registerPlugin(ZebraPrintPlugin.class);

        // Appeler super.onCreate() APRÈS registerPlugin()
        super.onCreate(savedInstanceState);
    }
}
