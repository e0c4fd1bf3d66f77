package app.ui2;

/** The launch config's fallback values, and the host its addresses point at. */
public final class AppConfig {

    /** Host of the config fetch and of the fallback's addresses: this machine unless set. */
    public static final String host = System.getProperty("dralerex.host", "127.0.0.1");

    /** Values of keys "1" to "23" (settings[i] is key i + 1). */
    public static final String[] settings = {
        "0",                               // 1
        "0",                               // 2
        "false",                           // 3 members world
        "0",                               // 4
        "0",                               // 5 world flags
        "0",                               // 6 language id
        "0",                               // 7 build id (ReleaseChannel.live)
        "false",                           // 8
        host,                              // 9 world host
        "5",                               // 10 game variant id (oldscape)
        "",                                // 11 launcher id
        "1",                               // 12 world id
        "0",                               // 13
        "40000",                           // 14 game port
        "1",                               // 15 client type
        "0",                               // 16
        "http://" + host + "/worldlist",   // 17 world list url
        "0",                               // 18
        "0",                               // 19
        "0",                               // 20
        "0",                               // 21 minor version
        host,                              // 22 site host
        "0"                                // 23
    };
}
