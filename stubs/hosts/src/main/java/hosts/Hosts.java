/*
 * Starts and stops the stand-in hosts together, in-process, for the start run and tests.
 */
package hosts;

public class Hosts {

    public static void startAll() throws Exception {
        CloudHost.start();
    }

    public static void stopAll() {
        CloudHost.stop();
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stand-in hosts started; proxy port " + System.getProperty("http.proxyPort"));
    }
}
