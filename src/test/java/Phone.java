import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.MIDletResourceInputStream;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A phone for the tests: the MIDlet runs inside MicroEmulator's classes in this JVM. The emulator
 * answers the descriptor's attributes (soccer.jad, plus what a test sets), keeps records in memory
 * and records notifyDestroyed instead of ending the JVM. The game's own classes are loaded afresh
 * for each phone, so their static state starts clean. The test drives the frames: paint() into an
 * offscreen image, then run(); nothing repaints by itself, and frames follow each other at once
 * (the game's clock still runs in real time).
 */
public final class Phone implements MicroEmulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final Properties descriptor = new Properties();
    private final MemoryRecordStoreManager records;
    private final ClassLoader game;
    private final Image screen = Image.createImage(240, 320);
    private final Graphics graphics = screen.getGraphics();
    private MIDlet midlet;
    private Object canvas;
    public volatile boolean destroyed;
    public String requestedUrl;

    static {
        final EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener listener) {
                }

                public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
                }

                public MutableImage getDisplayImage() {
                    return null;
                }

                // the test paints each frame itself
                public void repaintRequest(int x, int y, int width, int height) {
                }
            };
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        try {
            DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A phone with the shipped descriptor and empty records. */
    public Phone() throws Exception {
        this(new MemoryRecordStoreManager());
    }

    /** A phone that keeps the records of an earlier one, as after a restart. */
    public Phone(Phone before) throws Exception {
        this(before.records);
    }

    private Phone(MemoryRecordStoreManager records) throws Exception {
        this.records = records;
        final FileInputStream jad = new FileInputStream("soccer.jad");
        try {
            descriptor.load(jad);
        } finally {
            jad.close();
        }
        final URL classes = MusicMidlet.class.getProtectionDomain().getCodeSource().getLocation();
        // child first for the game's classes and resources, the rest from the test's class path
        game = new URLClassLoader(new URL[] { classes }, Phone.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> type = findLoadedClass(name);
                if (type == null && name.indexOf('.') < 0) {
                    try {
                        type = findClass(name);
                    } catch (ClassNotFoundException e) {
                        type = null;
                    }
                }
                return (type != null) ? type : super.loadClass(name, resolve);
            }

            // as in the emulator, whose resource streams skip in full
            public InputStream getResourceAsStream(String name) {
                final InputStream in = super.getResourceAsStream(name);
                return (in != null) ? new MIDletResourceInputStream(in) : null;
            }
        };
    }

    /** Sets a descriptor attribute before the MIDlet starts. */
    public Phone with(String key, String value) {
        descriptor.setProperty(key, value);
        return this;
    }

    /**
     * Creates the MIDlet as the emulator does; its canvas ends it at the vendor/price check, and
     * true is returned when it did. Then startApp runs, and the test goes on behind the check.
     */
    public boolean start() throws Exception {
        MIDletBridge.setMicroEmulator(this);
        records.init(this);
        final MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        midlet = (MIDlet) game.loadClass("MusicMidlet").newInstance();
        final boolean stoppedAtCheck = destroyed;
        destroyed = false;
        // the emulator dropped the context when the MIDlet ended: the test takes it back
        MIDletBridge.registerMIDletContext(context);
        context.getMIDletAccess().startApp();
        canvas = get("MusicMidlet", "canvas");
        return stoppedAtCheck;
    }

    /** One frame: paint() into the offscreen screen, then run(), without its wait for the frame interval. */
    public void frame() throws Exception {
        call(canvas, "paint", graphics);
        set("GameCanvas", "endTime", 0L);
        call(canvas, "run");
    }

    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Presses a key for one frame, then lets it go for one. */
    public void press(int keyCode) throws Exception {
        hold(keyCode, 1);
    }

    /** Holds a key down for the frames, then lets it go for one. */
    public void hold(int keyCode, int frames) throws Exception {
        call(canvas, "keyPressed", keyCode);
        frames(frames);
        call(canvas, "keyReleased", keyCode);
        frame();
    }

    /** The RGB colour of a pixel of the last frame. */
    public int pixel(int x, int y) {
        final int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A static field of one of the game's classes. */
    public Object get(String type, String name) throws Exception {
        return field(game.loadClass(type), name).get(null);
    }

    public int getInt(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    public int getInt(String type, String name, int index) throws Exception {
        return ((Number) Array.get(get(type, name), index)).intValue();
    }

    public void set(String type, String name, Object value) throws Exception {
        field(game.loadClass(type), name).set(null, value);
    }

    /** The field of an object of one of the game's classes. */
    public Object get(Object object, String name) throws Exception {
        return field(object.getClass(), name).get(object);
    }

    public void set(Object object, String name, Object value) throws Exception {
        field(object.getClass(), name).set(object, value);
    }

    /** Calls a static method of one of the game's classes. */
    public Object callStatic(String type, String name, Object... args) throws Exception {
        return invoke(game.loadClass(type), null, name, args);
    }

    /** Calls a method of an object of one of the game's classes. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        return invoke(target.getClass(), target, name, args);
    }

    private static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public RecordStoreManager getRecordStoreManager() {
        return records;
    }

    public org.microemu.app.launcher.Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String key) {
        return descriptor.getProperty(key);
    }

    public InputStream getResourceAsStream(String name) {
        return game.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }

    public void notifyDestroyed(MIDletContext context) {
        destroyed = true;
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    public boolean platformRequest(String url) {
        requestedUrl = url;
        return false;
    }
}
