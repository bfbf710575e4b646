/*
 * Stand-in for the ph.marc.pinger library, which no registry serves (see README). It "pings" with
 * timed TCP connects to host:port on a thread of its own, reporting each probe to the listeners.
 */
package ph.marc.pinger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ph.marc.pinger.intrfc.IPingerListener;

public class Pinger {

    private static final int PROBES = 10;
    private static final int PROBE_TIMEOUT_MS = 2000;
    private static final int PAUSE_MS = 100;

    private final List<IPingerListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread task;

    public void addPingerListener(IPingerListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /** Ends the probe loop of the running ping; no further report is made. */
    public void forceStopTask() {
        task = null;
    }

    public void ping(String host, int port) {
        Thread thread = new Thread(() -> probe(host, port), "pinger " + host);
        task = thread;
        thread.start();
    }

    private void probe(String host, int port) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            listeners.forEach(listener -> listener.onError(e.toString()));
            return;
        }
        long total = 0;
        int received = 0;
        for (int i = 0; i < PROBES && task == Thread.currentThread(); i++) {
            long ms;
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), PROBE_TIMEOUT_MS);
                ms = (System.nanoTime() - start) / 1_000_000;
                total += ms;
                received++;
            } catch (IOException e) {
                ms = -1;
            }
            PingerResult result = new PingerResult(ms);
            listeners.forEach(listener -> listener.onProgress(result));
            try {
                Thread.sleep(PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (task == Thread.currentThread()) {
            PingerResult average = new PingerResult(received > 0 ? total / received : -1);
            listeners.forEach(listener -> listener.onCompletion(average));
        }
    }
}
