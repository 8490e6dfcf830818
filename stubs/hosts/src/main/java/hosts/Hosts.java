/*
 * Starts and stops the stand-in hosts together, in-process, for the start run: the cloud, the
 * push server and one purifier on 127.0.0.1 with its provisioning side, and points the app's LAN
 * address setting at it.
 */
package hosts;

public class Hosts {

    public static final String PURIFIER_ADDRESS = "127.0.0.1";

    private static PurifierHost purifier;
    private static ProvisioningHost provisioning;

    public static void startAll() throws Exception {
        PushHost.start();
        CloudHost.start();
        purifier = new PurifierHost(PURIFIER_ADDRESS).start();
        provisioning = new ProvisioningHost(purifier);
        provisioning.start();
        System.setProperty("airpurifier.lan.address", PURIFIER_ADDRESS);
    }

    public static PurifierHost purifier() {
        return purifier;
    }

    public static void stopAll() {
        if (purifier != null) {
            provisioning.stop();
            purifier.stop();
            purifier = null;
        }
        CloudHost.stop();
        PushHost.stop();
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stand-in hosts started; proxy port " + System.getProperty("http.proxyPort")
                + ", purifier " + purifier.getMac() + " on " + PURIFIER_ADDRESS);
        Thread.currentThread().join();
    }
}
