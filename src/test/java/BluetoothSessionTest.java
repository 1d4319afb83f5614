import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BluetoothSession on BlueCove's emulator stack. Each phone is a class loader with its own copy of
 * BluetoothSession and BlueCove; they meet in the emulated device registry that the host's loader starts on
 * localhost, on a free port.
 */
public class BluetoothSessionTest {
    private static final String SERVICE = "5a1d7e3c9b2f4e6a8c0d1b3f5e7a9c2d";
    private static ClassLoader host;
    private static ClassLoader client;
    private static ClassLoader chooser;

    @BeforeClass
    public static void makePhones() throws Exception {
        final ServerSocket free = new ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        host = phone(port, true);
        client = phone(port, false);
        chooser = phone(port, false);
    }

    private static ClassLoader phone(int port, boolean registry) throws Exception {
        final URL[] urls = {
            BluetoothSession.class.getProtectionDomain().getCodeSource().getLocation(),
            javax.bluetooth.LocalDevice.class.getProtectionDomain().getCodeSource().getLocation(),
            com.intel.bluetooth.rmi.Server.class.getProtectionDomain().getCodeSource().getLocation()
        };
        final ClassLoader phone = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        final String config = "com.intel.bluetooth.BlueCoveImpl";
        call(phone, config, "setConfigProperty", "bluecove.stack", "emulator");
        call(phone, config, "setConfigProperty", "bluecove.emu.rmiRegistryPort", "" + port);
        call(phone, config, "setConfigProperty", "bluecove.emu.rmiRegistry", "" + registry);
        return phone;
    }

    private static Object call(ClassLoader phone, String type, String name, Object... args) throws Exception {
        for (Method method : phone.loadClass(type).getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object session(ClassLoader phone, String name, Object... args) throws Exception {
        return call(phone, "BluetoothSession", name, args);
    }

    private static void await(ClassLoader phone, int state) throws Exception {
        while (((Integer) session(phone, "getSessionState")).intValue() != state) {
            Thread.sleep(50);
        }
    }

    /** Sends a chunk from one phone and checks that the other one receives it. */
    private static void pass(ClassLoader from, ClassLoader to, byte[] data) throws Exception {
        assertFalse((Boolean) session(from, "send", data));
        while (!(Boolean) session(to, "hasData")) {
            Thread.sleep(20);
        }
        final byte[] got = new byte[data.length];
        assertFalse((Boolean) session(to, "receive", got));
        assertArrayEquals(data, got);
    }

    /** Role 2 lists the host and the client of the first run; it picks the host by its address. */
    private static void chooseHost(ClassLoader peer) throws Exception {
        await(peer, 7);
        final Object local = call(host, "javax.bluetooth.LocalDevice", "getLocalDevice");
        final String address = (String) local.getClass().getMethod("getBluetoothAddress").invoke(local);
        final Class<?> type = peer.loadClass("BluetoothSession");
        final Field instance = type.getDeclaredField("instance");
        final Field deviceNames = type.getDeclaredField("deviceNames");
        instance.setAccessible(true);
        deviceNames.setAccessible(true);
        final String[] names = (String[]) deviceNames.get(instance.get(null));
        int index = names.length;
        while (!names[--index].endsWith(address)) {
        }
        assertFalse((Boolean) session(peer, "selectDevice", index));
    }

    private static void connectAndTalk(ClassLoader peer, int role) throws Exception {
        try {
            assertFalse((Boolean) session(host, "startSession", SERVICE, 0, false));
            await(host, 2);
            assertFalse((Boolean) session(peer, "startSession", SERVICE, role, false));
            if (role == 2) {
                chooseHost(peer);
            }
            await(host, 6);
            await(peer, 8);
            pass(host, peer, new byte[] {1, 2, 3});
            pass(peer, host, new byte[] {4, 5, 6, 7});
        } finally {
            session(peer, "shutdown");
            session(host, "shutdown");
        }
        assertEquals(0, session(host, "getSessionState"));
        assertEquals(0, session(peer, "getSessionState"));
    }

    @Test(timeout = 90000)
    public void hostAndClientsConnectAndTalk() throws Exception {
        connectAndTalk(client, 1);
        connectAndTalk(chooser, 2);
    }

    /**
     * An inquiry that ends after the session's thread has seen it running, but before that thread waits for it,
     * still ends the wait: here the listener hears of the end while the test holds the session's lock and the
     * thread stands at it, long before the emulated inquiry's own end (11 s). A thread that reached its wait
     * before the test took the lock is let go the same way, and the session is started again.
     */
    @Test(timeout = 60000)
    public void inquiryEndedBeforeTheWaitIsHeard() throws Exception {
        call(host, "javax.bluetooth.LocalDevice", "getLocalDevice");
        final Class<?> type = client.loadClass("BluetoothSession");
        final Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        for (boolean atTheLock = false; !atTheLock;) {
            try {
                assertFalse((Boolean) session(client, "startSession", SERVICE, 1, false));
                final Thread thread = (Thread) instance.get(null);
                synchronized (thread) {
                    for (;;) {
                        final Thread.State state = thread.getState();
                        final StackTraceElement[] stack = thread.getStackTrace();
                        atTheLock = state == Thread.State.BLOCKED && stack[0].getMethodName().equals("discoverDevices");
                        if (atTheLock || state == Thread.State.WAITING && stack.length > 3
                                && Arrays.toString(stack).contains("BluetoothSession.discoverDevices(")) {
                            break;
                        }
                        Thread.sleep(1);
                    }
                    type.getMethod("inquiryCompleted", int.class).invoke(thread, 0);
                }
                final long end = System.currentTimeMillis() + 5000;
                while (((Integer) session(client, "getSessionState")).intValue() == 3) {
                    assertTrue("still in the inquiry", System.currentTimeMillis() < end);
                    Thread.sleep(50);
                }
            } finally {
                session(client, "shutdown");
            }
        }
    }

    /**
     * The session offers a service of its own: a shutdown that comes before its thread opens the notifier leaves
     * that notifier listening, and no client looks for this service.
     */
    @Test(timeout = 30000)
    public void badUuidAndSecondStartFail() throws Exception {
        final String other = "0123456789abcdef0123456789abcdef";
        try {
            assertTrue((Boolean) session(host, "startSession", "no uuid", 0, false));
            assertFalse((Boolean) session(host, "startSession", other, 0, false));
            await(host, 2);
            assertTrue((Boolean) session(host, "startSession", other, 1, false));
        } finally {
            session(host, "shutdown");
        }
    }
}
