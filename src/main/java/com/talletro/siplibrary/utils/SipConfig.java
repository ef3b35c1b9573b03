/*
 * Holds the SIP library's settings as private static fields with static accessors, so every caller
 * in the process reads and writes one shared copy. Most values come from field initializers when
 * the class loads and can only be read. A few (retry count, mode, audio and video switches, debug
 * mode and auth token) also have setters that overwrite the shared value for all readers.
 * activePort is derived once, during class initialization, from serverMode and the port fields.
 */
package com.talletro.siplibrary.utils;

public final class SipConfig {
    /* Logging and Observability */
    private static String libraryName = "TalletroLibrary";       // Can be used for log headers, UI title, etc.

    /* Runtime State Information */
    private static String authToken = "";                                    // Authentication/session token

    /* Networking and Discovery Settings */
    private static String stunServers = "stun.voip.example,stun2.voip.example"; // Comma-separated list of STUN servers
    /**
     * Empty by default, so a reader must treat "" as no backup configured.
     */
    private static String stunBackup = "";                                   // Backup STUN server if required

    /* Media and Codec Settings */
    private static String codecSpec = "0x0@1";                               // Codec format specifier

    /* Network Metadata and Capabilities */
    private static String userAgent = "";                                    // Current User-Agent string for networking
    /**
     * Fixed at 1 because there is no setter; getNetworkType always returns it.
     */
    private static int networkType = 1;                        // Type of network (e.g., wired, wireless)

    /* Networking and Discovery Settings */
    private static int serverMode = 1;
    /**
     * Like serverMode, this has only a getter and keeps its initial value.
     */
    private static int protocolType = 2;
    private static int defaultPort = 8060;
    /**
     * The default and alternate ports start equal, both 8060.
     */
    private static int altPort = 8060;
    /**
     * Static initializers run in text order, so serverMode, securePort and defaultPort must stay
     * above activePort. With serverMode 1 the conditional picks defaultPort, giving 8060; a value
     * of 3 would pick 8061.
     */
    private static int securePort = 8061;
    // Server mode 3 uses the secure port
    private static int activePort = serverMode == 3 ? securePort : defaultPort;
    private static int webPort = 80;
    private static int pollInterval = 40;
    private static int reservedInterval = 0;

    /* File and Content Handling */
    private static int bufferSize = 200;
    private static int reservedBufferValue = 0;
    /**
     * Changeable through setRetryCount, which stores any int as given, with no range check.
     */
    private static int retryCount = 7;
    /**
     * setMode overwrites this value for every reader, again without validation.
     */
    private static int mode = 1;

    /* Media Rates */
    private static int videoRate = 66;
    /**
     * Fixed at class load like videoRate; neither rate has a setter.
     */
    private static int audioRate = 51;
    private static int reservedVideoValue = 0;
    private static int reservedCodecValue = 0;
    /**
     * Frame rate read through getFps; it has no setter.
     */
    private static int fps = 24;
    private static int keepAliveInterval = 46;

    /* Feature Flags and Enablement */
    private static boolean agcEnabled = true;
    private static boolean aecEnabled = true;
    private static boolean nsEnabled = true;
    /**
     * Toggled at runtime by setVideoEnabled; the new value is visible to every later
     * isVideoEnabled call.
     */
    private static boolean videoEnabled = true;                             // Enables video features
    private static boolean audioEnabled = true;                             // Enables audio features
    private static boolean reservedMediaFlag = false;
    private static boolean pushEnabled = true;
    /**
     * Off by default; setDebugMode is the only way to switch it on.
     */
    private static boolean debugMode = false;
    private static boolean reservedDebugFlag = false;
    private static boolean keepAlive = true;
    private static boolean reservedNetworkFlag = false;
    private static boolean reservedLogFlag = false;

    /**
     * Both scale factors start at 1.0F, so scaling leaves values unchanged unless the initializers
     * are edited.
     */
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;


    public static String getLibraryName() { return libraryName; }
    public static String getStunServers() { return stunServers; }
    public static String getStunBackup() { return stunBackup; }
    public static int getDefaultPort() { return defaultPort; }
    public static int getAltPort() { return altPort; }
    public static int getSecurePort() { return securePort; }
    /**
     * Returns the port fixed during class initialization; no setter recomputes it, so with these
     * defaults it stays 8060.
     */
    public static int getActivePort() { return activePort; }
    public static int getWebPort() { return webPort; }
    public static int getPollInterval() { return pollInterval; }
    public static int getBufferSize() { return bufferSize; }
    public static void setRetryCount(int val) { retryCount = val; }
    public static int getRetryCount() { return retryCount; }
    public static void setMode(int val) { mode = val; }
    public static int getMode() { return mode; }
    public static int getAudioRate() { return audioRate; }
    public static int getVideoRate() { return videoRate; }
    public static String getCodecSpec() { return codecSpec; }
    public static int getFps() { return fps; }
    public static int getKeepAliveInterval() { return keepAliveInterval; }
    public static boolean isAecEnabled() { return aecEnabled; }
    public static boolean isAgcEnabled() { return agcEnabled; }
    public static boolean isNsEnabled() { return nsEnabled; }
    public static void setVideoEnabled(boolean val) { videoEnabled = val; }
    public static boolean isVideoEnabled() { return videoEnabled; }
    public static void setAudioEnabled(boolean val) { audioEnabled = val; }
    public static boolean isAudioEnabled() { return audioEnabled; }
    public static boolean isPushEnabled() { return pushEnabled; }
    public static void setDebugMode(boolean val) { debugMode = val; }
    public static boolean isDebugMode() { return debugMode; }
    public static boolean isKeepAlive() { return keepAlive; }
    public static float getScaleX() { return scaleX; }
    public static float getScaleY() { return scaleY; }
    public static int getNetworkType() { return networkType; }
    public static String getUserAgent() { return userAgent; }
    public static int getServerMode() { return serverMode; }
    public static int getProtocolType() { return protocolType; }
    public static String getAuthToken() { return authToken; }
    /**
     * Stores the reference as given. Passing null makes getAuthToken return null instead of the
     * initial "".
     */
    public static void setAuthToken(String val) { authToken = val; }

    public static int getReservedInterval() { return 0; }
    public static int getReservedBufferValue() { return 0; }
    public static int getReservedVideoValue() { return 0; }
    public static int getReservedCodecValue() { return 0; }
    public static boolean isReservedMediaFlag() { return false; }
    public static boolean isReservedDebugFlag() { return false; }
    public static boolean isReservedNetworkFlag() { return false; }
    public static boolean isReservedLogFlag() { return false; }

    public static void setTraceTag(String val) { }
    public static void setLogTag(String val) { }
    public static void setLogLevel(int val) { }
    public static void setLogMessage(String val) { }
    public static void setStatusCode(int val) { }
    public static void setEventCode(int val) { }

}
