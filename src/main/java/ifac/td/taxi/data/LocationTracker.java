/*
 * Turns GPS input into coded positions and uses them to locate a taxi in server-defined stops,
 * zones and occupied zones. Positions arrive from Android location and NMEA callbacks, or as NMEA
 * sentences pushed through setNmeaSentence. Either way they end up in shared static text fields
 * and in currentCoords. onTimerTick drives everything once per tick: it registers listeners,
 * replays external sentences and runs zone presence when BravoService.currentState is 2, or
 * occupied-zone tracking otherwise. It then handles confirmation countdowns, resends, tracking
 * frames and the airport and at-door checks. Server frames arrive through applyCnfMessage,
 * applyZoneConfig, parseZoneFrame, handleCode and the ack callbacks, which change the flags and
 * active ids that the next tick reads.
 */
package ifac.td.taxi.data;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.cybevel.config.ZonesConfig;
import com.td.taxi.ConversionUtils;
import com.td.taxi.Coordinates;
import com.td.taxi.CsvRecord;
import com.td.taxi.DebugLog;
import com.td.taxi.GeocoderState;
import com.td.taxi.GpsController;
import com.td.taxi.IntTriple;
import com.td.taxi.LocationProvider;
import com.td.taxi.Macrozona;
import com.td.taxi.MeterConfig;
import com.td.taxi.Zona;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.zonecars.model.CarsAndServices;
import ifac.td.taxi.data.zonecars.model.MacrozoneCarsAndServices;
import ifac.td.taxi.data.zonecars.model.ZoneCar;
import ifac.td.taxi.data.zonecars.model.ZoneCars;
import ifac.td.taxi.data.zonecars.model.ZoneCarsAndServices;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.infozones.InfozonasActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tracks the GPS position of the vehicle and its location in zones and stops.
 */
public class LocationTracker implements GpsStatus.NmeaListener, LocationListener, LocationProvider {
    /**
     * Multiplies the RMC speed, which is in knots, to get km/h; for example 10 knots becomes 18.52
     * km/h, written as "018" after truncation.
     */
    public static final float KNOTS_TO_KMH = 1.852F;
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    /**
     * Within this class MODE_NONE only initialises trackingMode, and MODE_SECOND is compared with
     * trackingState in isOccupiedState.
     */
    public static final int MODE_SECOND = 2;
    /**
     * Minimum count of tracking ticks before tracking modes 2 and 3 measure distance, so those
     * modes never send more often than every 15 ticks.
     */
    private static final int STOP_SECONDS_LIMIT = 15;
    private static final int ZONE_SECONDS_LIMIT = 20;
    private static String TAG = "ub_ifac";
    /**
     * Used by setPendingUbicarOcupado when a subzone's occupied distance is -1, so the vehicle may
     * still be 200 m outside the target polygon when the occupied location is sent.
     */
    private static int DEFAULT_DISTANCE = 200; // Distance for occupied.
    /**
     * In updateZoneTracking this is the whole margin once the position has been inside the target
     * polygon, and is added to pendingDistance before that.
     */
    private static int DEFAULT_MARGIN = 25; // Margin (meters) around an occupied zone
    public static BravoService bravoService = null;
    /**
     * Wraps at 10000, which is divisible by both 2 and 5, so the airport check (even ticks) and
     * the at-door check (every fifth tick) keep their cadence across the wrap.
     */
    private static int tickCounter = 0;
    private static ZonesConfig zonesConfig = null;
    /**
     * Becomes true the first time checkZoneEntry or checkStopEntry sees a zone table, and is never
     * set back to false in this class.
     */
    private static boolean zonesLoaded = false;

    /**
     * Filled by applyCnfMessage in 6-character car codes, or by applyZoneCars from ZoneCar codes.
     */
    public static String stopNames = "";
    public static String zoneNames = "";
    public static String occupiedNames = "";
    /**
     * Built in 5-character groups per stop car by applyCnfMessage, or from car times by
     * applyZoneCars.
     */
    public static String stopCodes = "";
    public static String zoneCodes = "";
    public static String lastZoneName = "";
    public static int macrozoneId = 0;
    public static int zoneId = 0;
    /**
     * Set true whenever new zone car data is stored; nothing in this class clears it.
     */
    public static boolean dataPending = false;

    public static String textMessage = "";
    public static String lastCode = "";
    /**
     * Set by receiveText.
     */
    public static boolean messageReceived = false;
    // Server configuration flags
    private static boolean flagStop = false;
    private static boolean flagZone = true;
    private static boolean flagHired = false;

    // Last NMEA sentences received from an external GPS
    private static String ggaSentence = "";
    /**
     * Set after the sentence is stored by setNmeaSentence. onTimerTick replays the sentence
     * through onNmeaReceived and then clears the flag, so each stored sentence is processed at
     * most once.
     */
    private static boolean ggaReady = false;
    private static String rmcSentence = "";
    private static boolean rmcReady = false;

    // Data from the RMC / GGA sentences
    private static String speedText = "000";
    /**
     * These defaults have the same widths that buildZoneMessage pads to: speed 3, satellites 2 and
     * bearing 3 characters.
     */
    private static String satellitesText = "00";
    private static String fixIndicator = "0";
    private static String hdopText = "0";
    private static String altitudeText = "0";
    private static String bearingText = "000";
    private static String timeText = "000000";
    // Coded position.
    private static String latDigits = "0000.0000";
    private static String latHemisphere = "N";
    private static String lonDigits = "00000.0000";
    private static String lonHemisphere = "E";
    private static String latFormatted = "0000.0000N";
    private static String lonFormatted = "00000.0000E";
    /**
     * 29 characters: speed 3, satellites 2, bearing 3, latitude 9 plus hemisphere 1, longitude 10
     * plus hemisphere 1.
     */
    private static String positionText = "000000000000.0000N00000.0000E";
    private static int satellites = 0;
    /**
     * Only raised, by buildZoneMessage and onLocationChanged; it is lowered only through
     * setMaxSatellites.
     */
    private static int maxSatellites = 0; // Max sats seen
    private static float hdop = 0.0F;
    /**
     * A single shared object that is updated in place. fixType carries the altitude as an int: it
     * is parsed from the GGA altitude field or taken from Location.getAltitude.
     */
    private static Coordinates currentCoords = new Coordinates(0d, 0d, 0);
    public static Location lastLocation = null;
    /**
     * Written only through setFixValid, which can force it back to false when GPS sentences have
     * stopped.
     */
    private static boolean fixValid = false;
    // Consecutive ticks without a valid position
    private static int sendCounter = 0;
    private static boolean inAirport = false;
    private static boolean airportMinimum = false;
    private static boolean pendingAirportMinimum = true;
    // Index in the zone table of the zone where the position was found
    private static int zoneIndex = 0;
    private static int subZoneIndex = 0;
    /**
     * Presence as computed by the last updateZonePresence call. This can differ from the location
     * reported to the server, which is held in activeZoneId and activeSubZoneId.
     */
    private static boolean inZone = false;
    private static boolean inStop = false;
    // Zone found at the current position
    private static int currentZoneId = 0;
    private static int currentSubZoneId = 0;
    private static String zoneName = "";
    private static String subZoneName = "";
    // Zone where the vehicle is located
    private static int activeZoneId = 0;
    private static int activeSubZoneId = 0;
    private static String activeZoneName = "";
    private static String activeSubZoneName = "";
    /**
     * When it reaches zero in onTimerTick, the location text is refreshed and a resend is queued.
     * handleCode sets it to the server's waiting time in minutes times 60.
     */
    private static int confirmCountdown = 0; // ticks left to confirm the location
    /**
     * 'P' stop, 'Z' zone, 'O' occupied, or ' ' after clearZoneState. It is set when the matching
     * frame is built. sentTrackingType holds the type the server has confirmed, and the location
     * texts add their prefix only while the two are equal.
     */
    private static char trackingType = ' ';
    private static char sentTrackingType = ' ';
    /**
     * Exit counters that make stop and zone exits need several consecutive qualifying ticks before
     * the location is dropped.
     */
    private static int stopExitCount = 0;
    private static int zoneExitCount = 0;
    private static boolean zoneSet = false;
    /**
     * Set while a stop or zone is active and the contact key is on. They make canDesubicarStop and
     * canDesubicarZone require the key again before leaving.
     */
    private static boolean stopNeedsKey = false;
    private static boolean zoneNeedsKey = false;
    /**
     * Set by markPendingAtStop. The next onTimerTick resends the location of the current type,
     * then clears it.
     */
    private static boolean pendingUnlocate = false;
    /**
     * pendingUbicar means an occupied location was requested and is waiting for the position to
     * come within pendingDistance of the target subzone. pendingOcupado asks updateZoneTracking to
     * cancel the occupied location.
     */
    private static boolean pendingUbicar = false;
    private static boolean pendingOcupado = false;
    /**
     * Target of the requested occupied location: ids, table positions, names and allowed distance,
     * all filled together by setPendingUbicarOcupado.
     */
    private static int pendingZoneId = 0;
    private static int pendingSubZoneId = 0;
    private static int pendingZoneIndex = 0;
    private static int pendingSubIndex = 0;
    private static int pendingDistance = 0; // Distance necessary to trigger occupied location
    private static String pendingZoneName = "";
    private static String pendingSubZoneName = "";
    private static boolean mockDetected = false;
    // Tracking mode configuration.
    private static int metersThreshold = 100;
    private static int secondsThreshold = 30;
    private static int trackingMode = MODE_NONE;
    private static int trackingCount = 0;
    /**
     * Zero means tracking is off. A value of 2 cannot be replaced by 1 in setTrackingState.
     * getTrackingSeconds returns this value.
     */
    private static int trackingState = 0;
    /**
     * Ticks since the last tracking frame, or since its ack, compared with the mode thresholds in
     * onTimerTick.
     */
    private static int trackingSecondsCount = 0;
    /**
     * A zone configuration frame that arrived before any zone table existed is kept here. It is
     * replayed once the table appears.
     */
    private static int pendingCnfLength = 0;
    /**
     * Reset by each GGA sentence and incremented each tick. setFixValid treats more than 5 as a
     * lost GPS.
     */
    private static int gpsSilentTicks = 0;
    /**
     * sendToken identifies the last tracking frame so that onSendAck and clearSendToken can match
     * it. atDoorToken marks the frame sent by the automatic at-door check.
     */
    private static long sendToken = 0L;
    private static long atDoorToken = 0L;
    /**
     * Toggled by the at-door check in onTimerTick and returned by isTimeValid.
     */
    private static boolean locationEnabled = true;
    /**
     * Odometer readings from BluetoothLink.getTotalHm, refreshed by updateDistanceState while the
     * position is still inside the active stop or zone.
     */
    private static int stopMeters = 0; // Meters counted when entering a stop
    private static int zoneMeters = 0; // Meters counted when entering a zone
    private static String driverId = "0";
    // Position in text form "lat,lon,alt"
    private static String gpsCache = "";
    /**
     * Last Android location with accuracy under 75 m. It is set to null when onTimerTick removes
     * the Android updates.
     */
    private static Location cachedLocation = null;
    private static boolean nmeaRegistered = false;
    private static boolean locationRegistered = false;
    /**
     * Chooses between cachedLocation and a Location parsed from gpsCache in getLocation and
     * getCurrentLocation. onTimerTick sets it from whether the GPS provider was enabled when the
     * manager was obtained.
     */
    private static boolean useLiveLocation = true;
    // Value used to not fill the log
    private static int ggaCount = 0;
    private static boolean logNmea = false;
    // Used to simulate speed when the location has none
    private static int simSpeed = 0;
    private static boolean simSpeedUp = true;
    // Information that is sent to the activity
    private static String lastLocationText = "";
    private static String lastSpokenText = "";
    /**
     * BravoService.currentState as seen on the previous tick, read by isStateTrackable.
     */
    static int lastServiceState = 0;
    // Location sending is disabled because ACKs are missing
    private static boolean noAckLocked = false;
    // Always keep data line active
    private static boolean dataAlwaysOn = true;
    // Variables for the calculation of UTM
    private static double PI_VALUE = 3.141592653589793;
    private static double SEMI_MAJOR = 6378137.0;
    private static double SEMI_MINOR = 6356752.314;
    private static double SCALE_FACTOR = 0.9996;
    /**
     * Last text published by showStatus; clearZoneState empties it.
     */
    private static String lastStatusText = "";
    // Polygon checked to detect being in the airport
    public ArrayList<Coordinates> points = null;
    // Position already inside the pending occupied zone
    private boolean occupiedInside = false;
    private LocationManager locationManager = null;
    /**
     * Ticks left to wait for the ack of the last tracking frame. sendTrackingFrame sets it to
     * secondsThreshold. While it is above zero, no tracking frame is built and each tick
     * decrements it.
     */
    private int ackWait = 0;
    /**
     * Meter state letter at the time of the last tracking frame. onTimerTick compares it with the
     * current letter to detect a change.
     */
    private String pendingKey = "?";
    /**
     * sentCoords is a copy of the position at send time. onSendAck copies it into prevCoords,
     * which the distance modes then measure from.
     */
    Coordinates sentCoords = null;
    Coordinates prevCoords = null;
    private byte[] pendingCnfBytes = null;
    // User has deactivated data
    private boolean dataDisabledByUser = false;
    // Seconds without data coverage
    private long noCoverageSeconds = 0L;
    // Number of locations without ACK
    private int unackedCount = 0;
    // Last ack received in seconds
    private long lastAckTime = 0L;
    // Set by BravoService on dispatch and state changes
    private boolean tracking = false;
    private boolean waiting = false;
    private static boolean startPending = false;

    /**
     * Replaces the service reference shared by every instance, then builds this instance's
     * 15-vertex airport polygon for updateStateFromDevice.
     */
    public LocationTracker(BravoService brvSrv) {
        if (bravoService != brvSrv) {
            bravoService = brvSrv;
        }

        points = new ArrayList<Coordinates>();
        points.add(new Coordinates(41.28568222658864, 2.0692498771247747));
        points.add(new Coordinates(41.29122470767445, 2.061826214151179));
        points.add(new Coordinates(41.2986498355014, 2.0588651336652415));
        points.add(new Coordinates(41.30336803386006, 2.060851854939446));
        points.add(new Coordinates(41.306853594764334, 2.064122758022408));
        points.add(new Coordinates(41.310101053658016, 2.0758554174067783));
        points.add(new Coordinates(41.30992248973596, 2.082810699236924));
        points.add(new Coordinates(41.31244025855609, 2.09248814493427));
        points.add(new Coordinates(41.31067134303918, 2.0943404870931044));
        points.add(new Coordinates(41.31027158358942, 2.0973445647339912));
        points.add(new Coordinates(41.30321485053598, 2.1014673905142667));
        points.add(new Coordinates(41.30004833636358, 2.0996952876734802));
        points.add(new Coordinates(41.292449888323304, 2.103669349976274));
        points.add(new Coordinates(41.29072004840835, 2.1036213715977112));
        points.add(new Coordinates(41.28303813503327, 2.0809780963749436));
    }

    /**
     * Resets the active zone.
     */
    public static void resetTracking() {
        // Clears only the ids, not the names or trackingType, so isInZone turns false while
        // getVehicleStatus still returns the old letter. After a stop exit inside a zone, this
        // makes updateZoneState treat the current subzone as new and send a zone location.
        activeSubZoneId = 0;
        activeZoneId = 0;
    }

    /**
     * Returns activeZoneId, the macrozone id of the announced location.
     */
    public static int getTrackingState() {
        return activeZoneId;
    }

    /**
     * Returns activeSubZoneId, the subzone id of the announced location.
     */
    public static int getTrackingMeters() {
        return activeSubZoneId;
    }

    /**
     * Returns trackingState; onTimerTick sends tracking frames only while this is nonzero.
     */
    public static int getTrackingSeconds() {
        return trackingState;
    }

    /**
     * Returns true if data line is always active
     *
     * @return true if data line is always on
     */
    public static boolean isDataAlwaysOn() {
        return dataAlwaysOn;
    }

    /**
     * Returns true if location sending is disabled for lack of ACKs
     *
     * @return true, if disabled
     */
    public static boolean isNoAckLocked() {
        return noAckLocked;
    }

    /**
     * Marks the current location as pending to be sent again.
     */
    public static void markPendingAtStop() {
        // Queues a resend only while located and not occupied. onTimerTick then resends a 'P' or
        // 'Z' location.
        if (isInZone() && getVehicleStatus() != 'O')
            pendingUnlocate = true;
    }

    public static void setPendingDesubicarOcupado() {
        DebugLog.debug(TAG, "setPendienteDesubicarOcupado() ");
        // Takes effect only while located or while an occupied request is pending. Clearing
        // pendingUbicar makes the next updateZoneTracking take the cancel branch.
        if (isInZone() || isPendingZone()) {
            pendingOcupado = true;
            pendingUbicar = false;
        }
    }

    public static String getLastZoneMessage() {
        // Name of the target subzone of the occupied request.
        return pendingSubZoneName;
    }

    public static boolean isStopPending() {
        // Returns inStop, the presence flag from updateZonePresence; resendZone also requires it.
        return inStop;
    }

    public static boolean isZoneSet() {
        return zoneSet;
    }

    public static ZonesConfig getZoneTable() {
        return zonesConfig;
    }

    public static boolean isInAirport() {
        return inAirport;
    }

    public static boolean isAirportMinimumActive() {
        // Both airport getters report false whenever the activity's airport minimum amount is zero
        // or less, whatever the stored flags hold.
        return (TDActivity.getAirportMinimumAmount() > 0) ? airportMinimum : false;
    }

    public static boolean isAirportMinimum() {
        return (TDActivity.getAirportMinimumAmount() > 0) ? pendingAirportMinimum : false;
    }

    public static String getDriverId() {
        return driverId;
    }

    public static boolean isOccupiedState() {
        // True when trackingState is 2, the state that setTrackingState reaches from an emergency
        // start.
        return (getTrackingSeconds() == MODE_SECOND);
    }

    public static boolean isTracking() {
        return trackingState != 0;
    }

    /**
     * Located while occupied: the occupied location is followed by updateZoneTracking.
     */
    public static boolean isNavigating() {
        return isInZone() && getVehicleStatus() == 'O';
    }

    /**
     * Street of the last geocoded position; the flag is the callers' live GPS choice and does not
     * change it.
     */
    public static String getCurrentStreet(boolean in_Live) {
        return GeocoderState.getStreetGeocoder();
    }

    public static String getCurrentStreetNumber(boolean in_Live) {
        return GeocoderState.getStreetNumberGeocoder();
    }

    public void setTracking(boolean in_Tracking) {
        tracking = in_Tracking;
    }

    public void setWaiting(boolean in_Waiting) {
        waiting = in_Waiting;
    }

    public static void setStartPending(boolean in_Pending) {
        startPending = in_Pending;
    }

    /**
     * Restarts the count of ticks since the last GPS sentence.
     */
    public static void setGpsState(int in_Ticks) {
        // onNmeaReceived resets the same counter to 0 for each GGA sentence.
        gpsSilentTicks = in_Ticks;
    }

    /**
     * Drops the pending requests to locate or to unlocate while occupied.
     */
    public static void clearPending() {
        // Leaves the target ids and the active location untouched; only the request flags are
        // dropped.
        pendingUbicar = false;
        pendingOcupado = false;
    }

    public static int getMetersThreshold() {
        return metersThreshold;
    }

    public static int getSecondsThreshold() {
        return secondsThreshold;
    }

    public static int getTrackingMode() {
        return trackingMode;
    }

    public static int getTrackingCount() {
        return trackingCount;
    }

    public static int getPendingZoneId() {
        return pendingZoneId;
    }

    public static char encodeChar(int n) {
        // Maps an id n to the character '0' + n - 1, and any value of zero or less to '0'. For
        // example 1 gives '0', 5 gives '4' and 12 gives ';'. Frames carry ids this way, and
        // handleCode compares received characters against it.
        return (char) ((n > 0) ? (n + '0') - 1 : '0');
    }

    public static double toRadians(double in_Deg) {
        // Same result as Math.toRadians.
        return (Math.PI / (double) 180.0) * in_Deg;
    }

    private int combineBytes(byte high, byte low) {
        int result = 0;
        // Reads two bytes as an unsigned big-endian 16-bit value. For example high 0x01 and low
        // (byte) 0xF4 give 1*256 + 244 = 500.
        result = ((high < 0) ? ((high & 0x7F) + 128) : high) * 256 + ((low < 0) ? ((low & 0x7F) + 128) : low);
        return result;
    }

    /**
     * Gets the distance in meters between two points
     *
     * @param poscOrg   origin
     * @param posicDest destination
     * @return the distance in meters
     */
    public static int distanceMeters(Coordinates poscOrg, Coordinates posicDest) {
        // Haversine distance on a sphere of radius 6371000 m, truncated to whole metres. Returns 0
        // when either point is null. For example, a latitude difference of 0.001 degrees gives
        // about 111 m.
        int result = 0;
        final int radius = 6371000; // earth's mean radius in m

        if (poscOrg == null || posicDest == null)
            return result;

        double dlat = toRadians(posicDest.latitude.doubleValue() - poscOrg.latitude.doubleValue());
        double dlong = toRadians(posicDest.longitude.doubleValue() - poscOrg.longitude.doubleValue());

        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
                + Math.sin(dlong / 2)
                * (Math.cos(toRadians(poscOrg.latitude.doubleValue()))
                * Math.cos(toRadians(posicDest.latitude.doubleValue()))
                * Math.sin(dlong / 2));

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        result = (int) (c * radius);
        return result;
    }

    /**
     * Calculate the distance between two points within the same UTM zone
     *
     * @param poscOrg   Starting point
     * @param posicDest Destination point
     * @return Euclidean distance
     */
    private int gridDistance(IntTriple poscOrg, IntTriple posicDest) {
        // Straight-line distance between the easting (second) and northing (third) fields; the
        // zone field is ignored. For example, differences of 3 and 4 give 5.
        int dist = 0, xCud = 0, yCud = 0;

        if (poscOrg.second < posicDest.second) {
            xCud = posicDest.second - poscOrg.second;
        } else {
            xCud = poscOrg.second - posicDest.second;
        }

        if (poscOrg.third < posicDest.third) {
            yCud = posicDest.third - poscOrg.third;
        } else {
            yCud = poscOrg.third - posicDest.third;
        }

        double distDouble = Math.sqrt(xCud * xCud + yCud * yCud);

        dist = (int) distDouble;

        return dist;
    }

    /**
     * Cuts the field to in_len, then pads on the right or left with pad. For example "7" with
     * length 3, left padding and '0' gives "007", and "12345" gives "123". A null field becomes
     * all padding.
     */
    private static String padField(String in_field, int in_len, boolean in_right, char pad) {
        String result;

        if (in_field == null)
            in_field = "";

        if (in_field.length() > in_len)
            in_field = in_field.substring(0, in_len);

        result = in_field;
        while (result.length() < in_len) {
            if (in_right) {
                result = result + pad;
            } else {
                result = pad + result;
            }
        }
        return result;
    }

    /**
     * Sets the flags of a zone.
     *
     * @param in_MainId the macrozone id
     * @param z         the zone
     * @param in_Flags  the flags
     */
    private void setZoneFlags(byte in_MainId, byte z, byte in_Flags) {
        // Matches the macrozone whose id, narrowed to a byte, equals in_MainId. It updates only
        // the first match and writes it back into the table.
        Macrozona zone = null;

        if (getZoneTable() == null)
            return;

        int num_zones = getZoneTable().getZoneCount();
        for (int i = 0; i < num_zones; i++) {
            zone = getZoneTable().getZone(i);
            if (zone == null)
                continue;

            if (in_MainId == (byte) zone.getId()) {
                zone.setZonaFlags(z, in_Flags);

                // copy modified zone to the zone table
                zonesConfig.setZone(i, zone);
                break;
            }
        }
    }

    /**
     * Same lookup as setZoneFlags, but stores in_offset as the subzone's occupied distance. Only
     * offsets above zero other than 100 are logged.
     */
    private void setZoneOffset(byte in_MainId, byte zone_id, int in_offset) {
        Macrozona zone = null;

        if (in_offset > 0 && in_offset != 100) {
            DebugLog.debug(TAG, "setOffsetZona() mz=" + (int) in_MainId + " z=" + (int) zone_id + " dist=" + in_offset);
        }

        if (getZoneTable() == null)
            return;

        int num_zones = getZoneTable().getZoneCount();
        for (int i = 0; i < num_zones; i++) {
            if (in_MainId == (byte) getZoneTable().getZone(i).getId()) {
                zone = getZoneTable().getZone(i);
                zone.setZonaNumber(zone_id, in_offset);

                // copy modified zone to zone table
                zonesConfig.setZone(i, zone);
                break;
            }
        }
    }

    /**
     * Sets the tracking state.
     *
     * @param in_state the new tracking state
     * @param in_id    the driver id
     */
    public static void setTrackingState(int in_state, String in_id) {
        // State 1 never overrides state 2. Entering state 2 stores the driver id. Any nonzero
        // state sets the counter to secondsThreshold - 14 so the first time-based frame comes 14
        // ticks later: with 30 the counter starts at 16 and reaches 30 on the fourteenth tick.
        // Only a real change notifies the activity with command 26.
        if (trackingState == 2 && in_state == 1) {
            DebugLog.debug(TAG, "IGNORADO setEstadoSeguimiento() " + in_state);
            return;
        }

        DebugLog.debug(TAG, "setEstadoSeguimiento() " + in_state);

        if (in_state != 0) {
            if (in_state == 2 && trackingState != 2) {
                DebugLog.debug(TAG, "INICIO: SEGUIMIENTO POR PULSADOR EMERGENCIA");
                setDriverId(in_id);
            }
            trackingSecondsCount = secondsThreshold - 14;
        }

        if (trackingState != in_state) {
            trackingState = in_state;
            sendToActivity(26, "", "");
            TDActivity.setTrackingChanged(true);
        }
    }

    private static void sendToActivity(int in_Command, String title, String message) {
        // Does nothing until a service is set.
        if (bravoService != null)
            bravoService.sendStringToActivity2(in_Command, title, message);
    }

    public static void setCachedLocation(Location in_Loc) {
        cachedLocation = in_Loc;
    }

    /**
     * Sets the zones config.
     *
     * @param in_Config the new zones config
     */
    public static void setZoneTable(ZonesConfig in_Config) {
        // Passing null empties the old table before the reference is dropped.
        if (in_Config == null && zonesConfig != null)
            zonesConfig.clear();

        zonesConfig = in_Config;
    }

    /**
     * Stores the position as text "lat,lon,alt".
     *
     * @param in_GpsInfo the new gps cache
     */
    public static void setGpsCache(String in_GpsInfo) {
        gpsCache = in_GpsInfo;
    }

    /**
     * Sets the use live location.
     *
     * @param in_Use the new use live location
     */
    public static void setUseLiveLocation(boolean in_Use) {
        useLiveLocation = in_Use;
    }

    public static int getPendingZoneIndex() {
        // Returns the pending subzone id, not a table position.
        return pendingSubZoneId;
    }

    /**
     * Gets the current latitude.
     *
     * @return the latitude of the last location, or of the last coded position
     */
    public static double getCurrentLatitude() {
        // lastLocation is set only on the internal GPS path; otherwise the value comes from the
        // last valid external fix.
        return (lastLocation != null) ? lastLocation.getLatitude() : currentCoords.latitude.doubleValue();
    }

    /**
     * Gets the current longitude.
     *
     * @return the longitude of the last location, or of the last coded position
     */
    public static double getCurrentLongitude() {
        return (lastLocation != null) ? lastLocation.getLongitude() : currentCoords.longitude.doubleValue();
    }

    /**
     * Get the number of consecutive ticks without a valid position.
     *
     * @return the counter
     */
    public static int getSendCounter() {
        return sendCounter;
    }

    public static String getPositionText() {
        return positionText;
    }

    public static String getSpeedText() {
        return speedText;
    }

    public static String getBearingText() {
        return bearingText;
    }

    public static int getMaxSatellites() {
        return maxSatellites;
    }

    public static boolean isTimeValid() {
        return locationEnabled;
    }

    // Clear the variables that tell in which zone we are located
    private static void clearZoneState() {
        // Also clears lastStatusText, so the next showStatus call publishes even if its text is
        // unchanged.
        activeSubZoneId = 0;
        activeZoneId = 0;
        activeSubZoneName = "";
        activeZoneName = "";
        trackingType = ' ';
        lastStatusText = "";
    }

    // reset stop flags
    private void resetStopFlags() {
        // Called whenever the location is cleared, so a new stop or zone starts without key or
        // odometer requirements.
        zoneNeedsKey = false;
        stopNeedsKey = false;
        zoneMeters = 0;
        stopMeters = 0;
    }

    // Update state of our zone
    private void updateZoneState() {
        // Runs only when the current subzone differs from the announced one. Inside a subzone, it
        // sends a zone location when the subzone allows one and adopts the new ids either way.
        // When the ids are adopted without a frame, trackingType keeps its earlier letter.
        // Outside, the location is cancelled at the server.
        if (activeZoneId != currentZoneId || activeSubZoneId != currentSubZoneId) {
            if (currentZoneId > 0 && currentSubZoneId > 0) {
                // we have a new zone
                if (isUbicacionAllowedAt(zoneIndex, subZoneIndex))
                    sendZoneUbicacion(currentZoneId, currentSubZoneId);

                activeZoneId = currentZoneId;
                activeSubZoneId = currentSubZoneId;
                activeZoneName = zoneName;
                activeSubZoneName = subZoneName;

                // The countdown block runs later in the same onTimerTick, so a value of 1 expires
                // in that same tick. The text is refreshed and markPendingAtStop runs at once.
                confirmCountdown = 1;

            } else {
                // we have left the zones
                clearZoneTracking(true);
            }
        }
    }

    /**
     * The first time the table is seen, zones are marked loaded and any stored CNF frame is
     * replayed. Entry is allowed only without the ACK lock, with the data line on and location not
     * switched off on the main screen, and a slave also needs an external GPS. mockDetected is never
     * cleared here once set.
     */
    private boolean checkZoneEntry() {
        if (isNoAckLocked()) {
            return false;

        } else if (!isDataAlwaysOn() || !TDActivity.isLocationEnabled()) {
            return false;

        } else if (!zonesLoaded) {
            if (getZoneTable() == null)
                return false;
            zonesLoaded = true;

            if (bravoService != null) {
                bravoService.setZonesLoaded(true);
            }

            if (pendingCnfLength > 0)
                applyZoneConfig(pendingCnfBytes, pendingCnfLength);
        }

        // Without a service the zoning check is skipped, whereas checkStopEntry always asks
        // BravoService.hasZonificacion.
        if ((bravoService == null || BravoService.hasZonificacion()) && getZoneTable() != null) {
            if (!mockDetected && isMockLocation())
                mockDetected = true;
            return (!TDActivity.isMultiSlave() || TDActivity.isExternalGps());
        }

        return false;
    }

    /**
     * Like checkZoneEntry but without the ACK lock, data line and location-enabled checks. Used on
     * the path where the service state is not 2.
     */
    private boolean checkStopEntry() {
        if (!zonesLoaded) {
            if (getZoneTable() == null)
                return false;
            zonesLoaded = true;

            if (bravoService != null)
                bravoService.setZonesLoaded(true);

            if (pendingCnfLength > 0)
                applyZoneConfig(pendingCnfBytes, pendingCnfLength);
        }

        if (BravoService.hasZonificacion() && getZoneTable() != null) {
            if (!mockDetected && isMockLocation())
                mockDetected = true;

            return (!TDActivity.isMultiSlave() || TDActivity.isExternalGps());
        }

        return false;
    }

    private boolean requestGpsUpdates() {
        boolean result = true;

        try {
            // A 0 ms interval and 0 m distance ask for every fix. A failure returns false, so the
            // caller leaves locationRegistered false and tries again on the next tick.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        } catch (IllegalArgumentException e) {
            DebugLog.error(TAG, "requestLocationUpdates IllegalArgumentException:" + e.getMessage());
            result = false;
        } catch (SecurityException e) {
            DebugLog.error(TAG, "requestLocationUpdates SecurityException:" + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Adds one per tick while BravoService reports no pending ack, and resets on any tick where it
     * does. With a limit of 3 minutes, onNoCoverage runs once the count exceeds 180, and again on
     * every later tick until the count resets. A limit of zero or less turns the check off.
     */
    private void checkCoverageTimeout() {
        if (MeterConfig.getMinutesNoCoverage() <= 0) {
            setNoCoverageSeconds(0);
        } else {
            // if we have data coverage
            if (BravoService.isPendingAck()) {
                setNoCoverageSeconds(0);

                if (isInZone())
                    setDataDisabledByUser(false);

            } else {
                setNoCoverageSeconds(getCoverageSeconds() + 1);

                if (getCoverageSeconds() > (MeterConfig.getMinutesNoCoverage() * 60)) {
                    DebugLog.debug(TAG, "Minutos Sin Cobertura Desubican ("
                            + Integer.toString(MeterConfig.getMinutesNoCoverage())
                            + " min): " + Long.toString(getCoverageSeconds()));
                    onNoCoverage();
                }
            }
        }
    }

    private boolean canDesubicarStop() {
        // The satellite gate applies only when the configured minimum is above 3.
        if (TDActivity.getMinSatellites() > 3 && getSatellites() < TDActivity.getMinSatellites()) {
            DebugLog.debug(TAG, "No permito desubicar parada por no ver minimo de satelites");
            return false;
        }

        if (TDActivity.isStopUnlocateNeedsKey() && stopNeedsKey && !BluetoothLink.isKeyOnFlag()) {
            DebugLog.debug(TAG, "No permito desubicar parada por estar sin llave de contacto");
            return false;
        }

        // Measures meters driven since the odometer was last recorded inside the stop. For
        // example, recorded 1000, now 1040 and minimum 50 gives 40, so leaving is refused. A
        // reading below the recorded value passes this gate.
        if (TDActivity.isStopUnlocateByMeters() && stopMeters > 0) {
            int metros = BluetoothLink.getTotalHm();

            if (metros >= stopMeters) {
                int diferencia = metros - stopMeters;

                if (diferencia < TDActivity.stopMinMeters) {
                    DebugLog.debug(TAG, "No permito desubicar parada por no haber suficientes metros dif=" + diferencia);
                    return false;
                }
            }
        }

        return true;
    }

    private boolean canDesubicarZone() {
        // Uses the configured minimum minus one. For example, 6 requires 5 satellites, while a
        // minimum of 4 gives 3, which is not above 3, so the gate is off.
        if (TDActivity.getMinSatellites() - 1 > 3 && getSatellites() < TDActivity.getMinSatellites() - 1) {
            DebugLog.debug(TAG, "No permito desubicar zona por no ver minimo de satelites");
            return false;
        }

        if (TDActivity.isZoneUnlocateNeedsKey() && !BluetoothLink.isKeyOnFlag()
                && (stopNeedsKey || zoneNeedsKey)) {
            DebugLog.debug(TAG, "No permito desubicar zona por estar sin llave de contacto");
            return false;
        }

        if (TDActivity.isZoneUnlocateByMeters() && zoneMeters > 0) {
            int metros = BluetoothLink.getTotalHm();

            if (metros >= zoneMeters) {
                int diferencia = metros - zoneMeters;

                if (diferencia < TDActivity.getZoneMinMeters()) {
                    DebugLog.debug(TAG, "No permito desubicar zona por no haber suficientes metros dif=" + diferencia);
                    return false;
                }
            }
        }

        // While the location is a stop, the stop rules must also pass.
        if (isStopActive())
            return canDesubicarStop();
        else
            return true;
    }

    /**
     * The first five calls each count one more unacked location and allow the send. From then on
     * the send is allowed until the time since the last ack exceeds the coverage limit in minutes
     * times 60. At that point onNoCoverage runs and false is returned.
     */
    private boolean shouldSendAck() {
        if (isNoAckLocked()) {
            return false;
        }

        int unackedCount = getUnackedCount();
        if (unackedCount > 4) {
            long now = System.currentTimeMillis() / 1000;
            long secondsNoAck = 0;

            // If no ack time is recorded, or the clock did not advance, the timer starts now and
            // this call measures zero.
            if (lastAckTime != 0 && now > lastAckTime) {
                secondsNoAck = now - lastAckTime;
                DebugLog.debug(TAG, "seconds from last ack = " + secondsNoAck);
            } else
                lastAckTime = now;

            long timeout60 = MeterConfig.getMinutesNoCoverage() * 60L;
            if (timeout60 > 0 && secondsNoAck > timeout60) {
                onNoCoverage();
                return false;
            }

            return true;
        } else {

            unackedCount++;
            setUnackedCount(unackedCount);
            return true;
        }
    }

    private void sendPendingZone() {
        // Sends only when the target is a real zone and differs from the announced one, then
        // adopts the target as the announced location with occupied type.
        if ((activeZoneId != pendingZoneId || activeSubZoneId != pendingSubZoneId) && pendingZoneId > 0 && pendingSubZoneId > 0) {
            // Location request while occupied
            sendOccupiedUbicacion(pendingZoneId, pendingSubZoneId);
            activeZoneId = pendingZoneId;
            activeSubZoneId = pendingSubZoneId;
            activeZoneName = pendingZoneName;
            activeSubZoneName = pendingSubZoneName;
            confirmCountdown = 1;
        }
    }

    // Airport detection
    private void updateStateFromDevice() {
        // Without a valid fix the last airport state is kept. During a request, the first check
        // after leaving the polygon sets the airport minimum from whether the vehicle was inside
        // at the previous check, then disarms itself. Outside requests the minimum is cleared and
        // re-armed.
        boolean wasInAirport = isInAirport();
        boolean nowInAirport;

        if (fixValid) {
            nowInAirport = pointInPolygon(points, currentCoords, 0);

            if (wasInAirport != nowInAirport)
                setInAirport(nowInAirport);
        } else {
            nowInAirport = wasInAirport;
        }

        if (BravoService.isRequestState()) {
            if (isAirportMinimum() && fixValid && !nowInAirport) {
                setAirportMinimumAmount(wasInAirport);
                setPendingAirportMinimum(false);
            }
        } else {
            if (isAirportMinimumActive())
                setAirportMinimumAmount(false);

            if (!isAirportMinimum())
                setPendingAirportMinimum(true);
        }
    }

    /**
     * Pads the GGA fields, then accepts the fix only with at least 3 satellites, a quality of 1 to
     * 5, and an HDOP no higher than the configured maximum.
     */
    private static void buildZoneMessage() {
        speedText = padField(speedText, 3, false, '0');
        satellitesText = padField(satellitesText, 2, false, '0');
        bearingText = padField(bearingText, 3, false, '0');
        latDigits = padField(latDigits, 9, true, '0');
        latHemisphere = padField(latHemisphere, 1, true, 'N');
        lonDigits = padField(lonDigits, 10, true, '0');
        lonHemisphere = padField(lonHemisphere, 1, true, 'E');

        // Update max of satellites seen
        if (satellites > maxSatellites)
            maxSatellites = satellites;

        boolean enviar = (satellites >= 3 && isValidFixQuality(fixIndicator) && hdop <= TDActivity.getMaxHdop());

        if (enviar) {
            // Converts ddmm.mmmm to decimal degrees; for example "4030.0000" gives 40 + 30/60 =
            // 40.5.
            double lat = ConversionUtils.parseIntSafe(latDigits.substring(0, 2)) + ConversionUtils.parseDoubleSafe(latDigits.substring(2, latDigits.length())) / 60.0;
            if (latHemisphere.equals("S"))
                lat *= -1.0;

            // Longitude has three degree digits; for example "00330.0000" with "W" gives -(3 +
            // 30/60) = -3.5.
            double lon = ConversionUtils.parseIntSafe(lonDigits.substring(0, 3)) + ConversionUtils.parseDoubleSafe(lonDigits.substring(3, lonDigits.length())) / 60.0;
            if (lonHemisphere.equals("W"))
                lon *= -1.0;

            currentCoords.latitude = lat;
            currentCoords.longitude = lon;
            currentCoords.fixType = ConversionUtils.parseIntSafe(altitudeText);
            logPosition(currentCoords);

            // positionText is written before setFixValid, which can still mark the fix invalid
            // when sentences have gone silent for more than 5 ticks.
            setPositionText(speedText + satellitesText + bearingText + latDigits + latHemisphere + lonDigits + lonHemisphere);
            setFixValid(true);

            latFormatted = latDigits + latHemisphere;
            lonFormatted = lonDigits + lonHemisphere;

        } else {
            setFixValid(false);
        }
    }

    /**
     * Returns 0 when both axes moved less than 0.00001 degrees. Otherwise it uses the haversine
     * formula with the equatorial radius 6378137 m; for example 0.001 degrees of latitude gives
     * 111 m.
     */
    private int approximateDistance(Coordinates _posicAnterior,
                                    Coordinates _posicActual) {
        int distancia = 0;
        double dis;
        double dLat;
        double dLong;

        dLat = (_posicActual.latitude < _posicAnterior.latitude) ?
                _posicAnterior.latitude - _posicActual.latitude : _posicActual.latitude - _posicAnterior.latitude;

        dLong = (_posicActual.longitude < _posicAnterior.longitude) ?
                _posicAnterior.longitude - _posicActual.longitude : _posicActual.longitude - _posicAnterior.longitude;

        if (dLat >= 0.00001 || dLong >= 0.00001) {

            double dLat1 = Math.toRadians(_posicAnterior.latitude
                    - _posicActual.latitude);
            double dLong1 = Math.toRadians(_posicAnterior.longitude
                    - _posicActual.longitude);

            double a = Math.pow(Math.sin(dLat1 / 2), 2)
                    + Math.pow(Math.sin(dLong1 / 2), 2)
                    * (Math.cos(Math.toRadians(_posicAnterior.latitude))
                    * Math.cos(Math.toRadians(_posicActual.latitude)));

            dis = 6378137.0 * 2 * Math.asin(Math.sqrt(a));

            distancia = (int) dis;
        }

        return distancia;
    }

    /**
     * Get latitude.
     *
     * @param in_WithDegree
     * @return Returns the latitude in degrees and minutes format.
     */
    public static String getFormattedLatitude(boolean in_WithDegree) {
        // Applies only to the 10-character ddmm.mmmmH form. It drops one leading zero from the
        // degrees and one from the minutes, so "4005.1234N" becomes "40°5.1234'N".
        String latLongText = latFormatted;

        if (in_WithDegree && latFormatted.length() == 10) {
            int eliminar = 0;

            if (latFormatted.substring(0, 1).equalsIgnoreCase("0"))
                eliminar = 1;

            latLongText = latFormatted.substring(eliminar, 2) + "\u00b0";

            eliminar = 2;
            if (latFormatted.substring(2, 3).equalsIgnoreCase("0"))
                eliminar = 3;

            latLongText = latLongText + latFormatted.substring(eliminar, 9) + "'";
            latLongText = latLongText + latFormatted.substring(9, 10);
        }

        return latLongText;
    }

    /**
     * Log position.
     *
     * @param in_Coords the coordinates
     */
    private static void logPosition(Coordinates in_Coords) {
        // Locale.US keeps the decimal point. For example 40.5, -3.5 and 650 give
        // "40.500000,-3.500000,650", the format getLocation parses back.
        String line = String.format(Locale.US, "%8.6f", in_Coords.latitude) + ","
                + String.format(Locale.US, "%8.6f", in_Coords.longitude) + ","
                + String.format(Locale.US, "%d", in_Coords.fixType);

        setGpsCache(line);
    }

    /**
     * Gets the zone name.
     *
     * @param in_MainId the macrozone id
     * @param in_id     the zone id
     * @return the zone name
     */
    public static String getZoneName(int in_MainId, int in_id) {
        // Looks up the subzone by macrozone and subzone id. Returns the first match, or "" when
        // there is no table or no match.
        Macrozona mainzone = null;
        Zona zone = null;
        String zoneName = "";

        if (getZoneTable() == null)
            return zoneName;

        int zone_count = getZoneTable().getZoneCount();
        for (int i = 0; i < zone_count && zoneName.length() == 0; i++) {
            mainzone = getZoneTable().getZone(i);
            if (mainzone == null)
                continue;

            if (in_MainId == mainzone.getId()) {
                int subcount = mainzone.zonas.size();
                for (int j = 0; j < subcount; j++) {
                    zone = mainzone.getZona2(j);
                    if (zone != null && in_id == zone.getId()) {
                        zoneName = zone.getName();
                        break;
                    }
                }
            }
        }

        return zoneName;
    }

    /**
     * Get the longitude.
     *
     * @param in_WithDegree if true it returns longitude in degrees and minutes format
     * @return Returns the longitude.
     */
    public static String getFormattedLongitude(boolean in_WithDegree) {
        // Applies only to the 11-character dddmm.mmmmH form. Up to two leading zeros of the
        // degrees and one of the minutes are dropped, so "00330.0000W" becomes "3°30.0000'W".
        String longText = lonFormatted;

        if (in_WithDegree && lonFormatted.length() == 11) {
            int eliminar = 0;

            if (lonFormatted.substring(0, 2).equalsIgnoreCase("00"))
                eliminar = 2;
            else {
                if (lonFormatted.substring(0, 1).equalsIgnoreCase("0"))
                    eliminar = 1;
            }

            longText = lonFormatted.substring(eliminar, 3) + "\u00b0";

            eliminar = 3;
            if (lonFormatted.substring(3, 4).equalsIgnoreCase("0"))
                eliminar = 4;

            longText = longText + lonFormatted.substring(eliminar, 10) + "'";
            longText = longText + lonFormatted.substring(10, 11);
        }

        return longText;
    }

    /**
     * Returns the time of the last GGA sentence.
     *
     * @param in_WithSeparators if true it returns hh:mm:ss
     * @return the time
     */
    public static String getFormattedTime(boolean in_WithSeparators) {
        // Only a 6-character hhmmss value gets separators; otherwise the raw text is returned.
        String text = timeText;

        if (in_WithSeparators && timeText.length() == 6) {
            text = timeText.substring(0, 2) + ":" + timeText.substring(2, 4) + ":" + timeText.substring(4, 6);
        }

        return text;
    }

    /**
     * Update contact key flags and odometer values of the stop or zone
     *
     * @param in_Coords
     */
    private void updateDistanceState(Coordinates in_Coords) {
        // The key flags change only while Bluetooth is connected and the key is on. They are
        // raised when a stop or zone is active and lowered when it is not, so a location gained
        // with the key on needs the key again to be dropped.
        if (BluetoothLink.isConnected2() && BluetoothLink.isKeyContact()) {

            if (TDActivity.isStopUnlocateNeedsKey()) {
                if (stopNeedsKey) {
                    if (!isStopActive()) {
                        DebugLog.debug(TAG, "_desubicaParadaSoloConLLaveContacto = false");
                        stopNeedsKey = false;
                    }
                } else {
                    if (isStopActive()) {
                        DebugLog.debug(TAG, "_desubicaParadaSoloConLLaveContacto = true");
                        stopNeedsKey = true;
                    }
                }
            }

            if (TDActivity.isZoneUnlocateNeedsKey()) {
                if (zoneNeedsKey) {
                    if (!isZoneActive()) {
                        DebugLog.debug(TAG, "_desubicaZonaSoloConLLaveContacto = false");
                        zoneNeedsKey = false;
                    }
                } else {
                    if (isZoneActive()) {
                        DebugLog.debug(TAG, "_desubicaZonaSoloConLLaveContacto = true");
                        zoneNeedsKey = true;
                    }
                }
            }

        }

        // Odometer in stop / zone
        int metros = BluetoothLink.getTotalHm();
        // Keeps following the odometer while the position is inside the active stop or zone. The
        // unlocate checks therefore measure meters driven since the last tick inside.
        if (metros > 0) {
            if (TDActivity.isStopUnlocateByMeters() && isStopActive() && stopMeters != metros) {
                if (activeZoneId == currentZoneId || activeSubZoneId == currentSubZoneId) {
                    if (checkStopMatch(in_Coords, 0, zoneIndex, subZoneIndex)) {
                        stopMeters = metros;
                        DebugLog.debug(TAG, "Metros en parada=" + stopMeters);
                    }
                }
            }

            if (TDActivity.isZoneUnlocateByMeters() && isZoneActive() && zoneMeters != metros) {
                if (activeZoneId == currentZoneId || activeSubZoneId == currentSubZoneId) {
                    if (isInSubZone(in_Coords, 0, zoneIndex, subZoneIndex)) {
                        zoneMeters = metros;
                        DebugLog.debug(TAG, "Metros en zona=" + zoneMeters);
                    }
                }
            }
        }
    }

    public static void setDriverId(String id) {
        driverId = id;
    }

    /**
     * Checks if is use live location.
     *
     * @return true, if is use live location
     */
    public static boolean isUseLiveLocation() {
        return useLiveLocation;
    }

    /**
     * Gets the GPS cache in the format "lat,lon,alt".
     *
     * @return the GPS cache
     */
    public static String getGpsCache() {
        return gpsCache;
    }

    public static String getFormattedPosition() {
        return latFormatted + lonFormatted;
    }

    public static void setMetersThreshold(int meters) {
        metersThreshold = meters;
    }

    public static void setSecondsThreshold(int seconds) {
        secondsThreshold = seconds;
    }

    public static void setTrackingMode(int mode) {
        trackingMode = mode;
    }

    public static void setTrackingCount(int count) {
        trackingCount = count;
    }

    public static void setPositionText(String text) {
        positionText = text;
    }

    public static boolean canUbicarOcupado(int zoneIdx, int subZoneIdx) {
        // True only with zoning enabled, the hired flag from the server and a subzone that allows
        // hired locations.
        return BravoService.hasZonificacion() && isHiredAllowedAt(zoneIdx, subZoneIdx);
    }

    public static void setPendingUbicarOcupado(int mz, int z) {
        DebugLog.debug(TAG, "setPendienteUbicarOcupado() " + mz + "/" + z);

        // Ids are turned into table positions. Then the target, its names and its allowed distance
        // are stored only if that subzone allows hired locations. A new request also drops any
        // pending cancel.
        if (getZoneTable() != null && flagHired && BravoService.hasZonificacion()) {
            int zoneIdx = getZoneTable().findZoneIndex(mz);
            int subIdx = getZoneTable().findSubZoneIndex(mz, z);
            Macrozona mainzone = getZoneTable().getZone(zoneIdx);

            if (mainzone != null) {
                Zona zone = mainzone.getZona2(subIdx);
                if (zone != null) {
                    if (zone.isHiredEnabled()) {
                        pendingZoneId = mz;
                        pendingSubZoneId = z;
                        pendingZoneIndex = zoneIdx;
                        pendingSubIndex = subIdx;
                        pendingZoneName = mainzone.getName();
                        pendingSubZoneName = zone.getName();
                        pendingDistance = zone.getOccupiedDistance();
                        if (pendingDistance == -1)
                            pendingDistance = DEFAULT_DISTANCE;

                        DebugLog.debug(TAG, "setPendienteUbicarOcupado() " + pendingSubZoneName + " dist=" + pendingDistance);
                        pendingUbicar = true;
                        pendingOcupado = false;
                    } else {
                        DebugLog.debug(TAG, "setPendienteUbicarOcupado() Zona no permite ub ocupado");
                    }
                }
            }
        }
    }

    /**
     * Stores a NMEA sentence received from an external GPS.
     *
     * @param sentence the NMEA sentence
     */
    public static void setNmeaSentence(String sentence) {
        // Sentences of 5 characters or fewer are ignored. GGA is tested first, so a sentence
        // containing both tags is stored as GGA. GSV sentences are only logged.
        if (sentence != null && sentence.length() > 5) {
            if (sentence.contains("GGA")) {
                ggaReady = false;
                ggaSentence = sentence;
                ggaReady = true;
            } else if (sentence.contains("RMC")) {
                rmcReady = false;
                rmcSentence = sentence;
                rmcReady = true;
            } else if (sentence.contains("GSV") && logNmea) {
                DebugLog.debug(TAG, sentence);
            }
        }
    }

    public static boolean isFixValid() {
        return fixValid;
    }

    public static void setSpeedText(String text) {
        speedText = text;
    }

    public static int getSatellites() {
        return satellites;
    }

    public static void setBearingText(String text) {
        bearingText = text;
    }

    public static void setDataAlwaysOn(boolean in_On) {
        // Turning the data line on also lifts the ACK lock.
        if (dataAlwaysOn != in_On) {
            DebugLog.debug(TAG, "set_dataAlwaysOn(" + in_On + ")");
            dataAlwaysOn = in_On;
            if (in_On) {
                setNoAckLocked(false);
            }
        }
    }

    public static int getMaxSatellitesSeen() {
        return maxSatellites;
    }

    public static void setSendCounter(int count) {
        sendCounter = count;
    }

    public static void setNoAckLocked(boolean in_Locked) {
        // Only a real change is applied and logged.
        if (noAckLocked != in_Locked) {
            noAckLocked = in_Locked;
            if (in_Locked) {
                DebugLog.debug(TAG, "DESACTIVAMOS UBICACION POR FALTA DE ACKS DE BRAVO");
            } else {
                DebugLog.debug(TAG, "ACTIVAMOS UBICACION POR TENER ACKS DE BRAVO");
            }
        }
    }

    public static float getHdop() {
        return hdop;
    }

    public static void setMaxSatellites(int count) {
        maxSatellites = count;
    }

    public static void setZoneSetFlag(boolean in_Set) {
        zoneSet = in_Set;
    }

    public static void setInAirport(boolean in_Airport) {
        DebugLog.debug(TAG, "set_inAirport() " + (in_Airport ? "TRUE" : "FALSE"));
        inAirport = in_Airport;
    }

    public static int getCurrentZoneId() {
        return currentZoneId;
    }

    public static void setAirportMinimumAmount(boolean in_Minimum) {
        DebugLog.debug(TAG, "set_airportMinimumAmount() " + (in_Minimum ? "TRUE" : "FALSE"));
        airportMinimum = in_Minimum;
    }

    public static int getCurrentSubZoneId() {
        return currentSubZoneId;
    }

    public static void setPendingAirportMinimum(boolean in_Pending) {
        DebugLog.debug(TAG, "set_pendingAirportMinimumAmount() " + (in_Pending ? "TRUE" : "FALSE"));
        pendingAirportMinimum = in_Pending;
    }

    public static char getVehicleStatus() {
        return trackingType;
    }

    public static void setLocationEnabled(boolean in_Enabled) {
        // The activity is refreshed only when the value actually changes.
        if (locationEnabled != in_Enabled) {
            locationEnabled = in_Enabled;
            if (bravoService != null) {
                bravoService.refreshTDActivity();
            }
        }
    }

    /**
     * Gets the current location.
     *
     * @return the live location, or the one stored in the GPS cache; null if none
     */
    public static Location getCurrentLocation() {
        // Same result as getLocation. The cache text needs at least 5 characters and three
        // comma-separated fields: latitude, longitude, then altitude.
        Location location;

        if (isUseLiveLocation()) {
            location = cachedLocation;
        } else {
            String strGpsCache = getGpsCache();
            location = null;

            if (strGpsCache != null && strGpsCache.length() >= 5) {
                String[] gpsStatus = strGpsCache.split(",");

                if (gpsStatus.length >= 3) {
                    location = new Location("STD");

                    double altitude = ConversionUtils.parseFloatSafe(gpsStatus[2]);
                    double latitude = ConversionUtils.parseFloatSafe(gpsStatus[0]);
                    double longitude = ConversionUtils.parseFloatSafe(gpsStatus[1]);

                    location.setAltitude(altitude);
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                }
            }
        }

        return location;
    }

    /**
     * Needs the server stop flag as well as the subzone's own stop flag. The arguments are table
     * positions, not ids.
     */
    private static boolean isStopAllowedAt(int zoneIdx, int subZoneIdx) {
        boolean result = false;

        if (flagStop && getZoneTable() != null) {
            Macrozona mainzone = getZoneTable().getZone(zoneIdx);
            if (mainzone != null) {
                Zona zone = mainzone.getZona2(subZoneIdx);
                if (zone != null) {
                    result = zone.isStopEnabled();
                }
            }
        }

        return result;
    }

    /**
     * Needs the server hired flag as well as the subzone's hired flag.
     */
    private static boolean isHiredAllowedAt(int zoneIdx, int subZoneIdx) {
        boolean result = false;

        if (flagHired && getZoneTable() != null) {
            Macrozona mainzone = getZoneTable().getZone(zoneIdx);
            if (mainzone != null) {
                Zona zone = mainzone.getZona2(subZoneIdx);
                if (zone != null) {
                    result = zone.isHiredEnabled();
                }
            }
        }

        return result;
    }

    /**
     * Needs the server zone flag as well as the subzone's zone flag.
     */
    private boolean isUbicacionAllowedAt(int zoneIdx, int subZoneIdx) {
        boolean result = false;

        if (flagZone && getZoneTable() != null) {
            Macrozona mainzone = getZoneTable().getZone(zoneIdx);
            if (mainzone != null) {
                Zona zone = mainzone.getZona2(subZoneIdx);
                if (zone != null) {
                    result = zone.isZoneEnabled();
                }
            }
        }

        return result;
    }

    // Checks a hhmmss[.ss] time
    private boolean isValidTimeString(String time) {
        // Accepts hhmmss, with or without a fractional part. For example "123519" and "123519.00"
        // pass, but "126000" fails because minutes must be 0 to 59.
        boolean result = false;

        if (time != null) {
            if (time.length() == 6) {
                time = time + ".";
            }

            if (time.length() > 6 && time.charAt(6) == '.') {
                int hours = ConversionUtils.parseIntSafe(time.substring(0, 2));
                int minutes = ConversionUtils.parseIntSafe(time.substring(2, 4));
                int seconds = ConversionUtils.parseIntSafe(time.substring(4, 6));

                if (hours >= 0 && hours <= 23 && minutes >= 0 && minutes <= 59 && seconds >= 0 && seconds <= 59) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Gets location from GPS provider
     *
     * @return returns a Location object, or null if there is none yet
     */
    @Override
    public Location getLocation() {
        // Implements LocationProvider the same way as the static getCurrentLocation.
        Location location;

        if (isUseLiveLocation()) {
            location = cachedLocation;

        } else {
            // GPS cache is in the format "latitude,longitude,altitude"
            String strGpsCache = getGpsCache();
            location = null;

            if (strGpsCache != null && strGpsCache.length() >= 5) {
                String[] gpsStatus = strGpsCache.split(",");

                if (gpsStatus.length >= 3) {
                    location = new Location("STD");

                    double altitude = ConversionUtils.parseFloatSafe(gpsStatus[2]);
                    double latitude = ConversionUtils.parseFloatSafe(gpsStatus[0]);
                    double longitude = ConversionUtils.parseFloatSafe(gpsStatus[1]);

                    location.setAltitude(altitude);
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                }

            }
        }

        return location;
    }

    /**
     * Sets the fix state and updates the GPS status code shown.
     *
     * @param in_valid
     */
    private static void setFixValid(boolean in_valid) {

        fixValid = in_valid;

        // Status 4 remains when an external GPS is silent and the service is not connected, or
        // when it has no fix without being silent.
        int eCode = 4;
        if (TDActivity.isExternalGps()) {
            // gpsSilentTicks counts the seconds since the last GPS sentence
            if (gpsSilentTicks > 5) {
                fixValid = false;
                if (BravoService.isConnected())
                    eCode = 1;

            } else if (fixValid) {
                eCode = 0;
            }

        } else if (TDActivity.useInternalGps) {
            // With the internal GPS, silence does not invalidate the fix here.
            eCode = fixValid ? 0 : 1;
        } else {
            if (gpsSilentTicks > 5)
                fixValid = false;
            eCode = fixValid ? 0 : 1;
        }

        // The status code is stored only when it changes, and autoSaveEnabled is set with it.
        if (eCode != TDActivity.getStatusCode()) {
            TDActivity.setStatusCode(eCode);
            TDActivity.autoSaveEnabled = true;
        }

    }

    private static boolean isValidFixQuality(String in_GpsQuality) {
        // Qualities 1 to 5 are accepted, while 0 and values of 6 or more are rejected.
        int valorInt = ConversionUtils.parseIntSafe(in_GpsQuality);
        return (valorInt > 0 && valorInt < 6);
    }

    /**
     * Acts only while located. Packet 14 is sent when the server already knows the location. The
     * announced location and the target ids are cleared, and the text is refreshed.
     */
    private void cancelPendingOcupado(boolean bAlsoAlreadySent) {
        if (isInZone()) {
            if (bAlsoAlreadySent)
                bravoService.sendPacket(14, null, null);

            clearZoneState();
            pendingSubZoneId = 0;
            pendingZoneId = 0;
            sendLocationText("");
        }
    }

    // Return if we are inside a zone
    public static boolean isInZone() {
        return (activeZoneId > 0 && activeSubZoneId > 0);
    }

    public static boolean isStopActive() {
        return (isInZone() && getVehicleStatus() == 'P');
    }

    public static boolean isZoneActive() {
        return (isInZone() && getVehicleStatus() == 'Z');
    }

    public static boolean isPendingZone() {
        return pendingUbicar;
    }

    public static void resetMessage() {
        lastSpokenText = "";
    }

    /**
     * Encode coordinates. UTM X: 6 digits, Y: 7 digits, plus quadrant.
     *
     * @return the string
     */
    public String encodePosition() {
        // Builds 6 easting digits and 7 northing digits, then a quadrant digit: with a fix 4, 5 or
        // 7, without one 0, 1 or 3. Cases not listed, such as west of Greenwich in the north, fall
        // to '4'. For example, easting 430000 and northing 4483000 in the north-east with a fix
        // give "43000044830004".
        IntTriple triple = new IntTriple();

        triple = toUtm(currentCoords.longitude.doubleValue(), currentCoords.latitude.doubleValue(), 0);

        String result = String.format(Locale.US, "%06d%07d", triple.getSecond(), triple.getThird());

        if (hasLocation() && currentCoords.latitude.doubleValue() >= 0 && currentCoords.longitude.doubleValue() >= 0)
            return result + '4';
        else if (hasLocation() && currentCoords.latitude.doubleValue() < 0 && currentCoords.longitude.doubleValue() > 0)
            return result + '5';
        else if (hasLocation() && currentCoords.latitude.doubleValue() < 0 && currentCoords.longitude.doubleValue() < 0)
            return result + '7';
        else if (!hasLocation() && currentCoords.latitude.doubleValue() >= 0 && currentCoords.longitude.doubleValue() >= 0)
            return result + '0';
        else if (!hasLocation() && currentCoords.latitude.doubleValue() < 0 && currentCoords.longitude.doubleValue() > 0)
            return result + '1';
        else if (!hasLocation() && currentCoords.latitude.doubleValue() < 0 && currentCoords.longitude.doubleValue() < 0)
            return result + '3';
        else
            return result + '4';
    }

    public String encodeUtmZone() {
        // encodeChar(zone + 1) gives '0' + zone; for example zone 31 gives 'O'.
        return "" + encodeChar(utmZone(currentCoords) + 1);
    }

    private int utmZone(Coordinates in_Coords) {
        // East of Greenwich the zone is |lon|/6 + 31, and west of it 30 - |lon|/6, using whole
        // degrees; for example 2.1 gives 31 and -3.5 gives 30.
        int absLong = (int) (in_Coords.longitude.doubleValue() >= 0.0 ? in_Coords.longitude.doubleValue() : in_Coords.longitude.doubleValue() * -1.0);
        return in_Coords.longitude.doubleValue() >= 0.0 ? absLong / 6 + 31 : 30 - absLong / 6;
    }

    public String encodeZone(Coordinates in_Coords) {
        return "" + encodeChar(utmZone(in_Coords) + 1);
    }

    /**
     * Get Unacked count
     *
     * @return
     */
    public int getUnackedCount() {
        return unackedCount;
    }

    /**
     * Unlocates and disables location sending after losing coverage
     */
    public void onNoCoverage() {
        // Each call cancels the location at the server. The ACK lock, the activity notice (command
        // 50) and turning the data line off happen only on the first call while unlocked.
        setUnackedCount(0);

        clearZoneTracking(true);

        if (isNoAckLocked())
            return;

        setNoAckLocked(true);

        if (bravoService != null)
            bravoService.sendStringToActivity2(50, "", "");

        if (bravoService != null && bravoService.isDataDisabled()) {
            setDataAlwaysOn(false);
        }
    }

    // Distance from point p to segment v-w
    int segmentDistance(IntTriple p, IntTriple v, IntTriple w) {
        // Works in UTM metres on easting (second) and northing (third). A segment whose ends
        // coincide falls back to the point distance.
        if (v.second == w.second && v.third == w.third) {
            int dist = 0;

            dist = gridDistance(p, v);
            return dist;

        } else {
            int dist = 0;
            double l2 = (double) (w.second - v.second) * (w.second - v.second)
                    + (double) (w.third - v.third) * (w.third - v.third);
            int l = (int) Math.sqrt(l2);

            // t is the projection of p onto v-w as a fraction of the segment. Below 0 the distance
            // is to v, above 1 to w, and otherwise it is the perpendicular distance: the cross
            // product divided by the truncated length.
            double t = ((double) (v.third - p.third) * (v.third - w.third) - (double) (v.second - p.second)
                    * (w.second - v.second))
                    / l2;

            if (t < 0)
                dist = (int) Math.sqrt((double) (v.third - p.third) * (v.third - p.third)
                        + (double) (v.second - p.second) * (v.second - p.second));
            else if (t > 1)
                dist = (int) Math.sqrt((double) (w.third - p.third) * (w.third - p.third)
                        + (double) (w.second - p.second) * (w.second - p.second));
            else {
                // For example, v (0,0), w (100,0) and p (50,30) give t = 0.5 and a cross product
                // of -3000. Dividing by 100 gives -30, which becomes 30.
                dist = (int) (((double) (v.third - p.third) * (w.second - v.second) - (double) (v.second - p.second) * (w.third - v.third)) / l);
                if (dist < 0)
                    dist = -dist;
            }
            return dist;

        }

    }

    /**
     * Fewer than three vertices return 0. Edges whose ends carry different UTM zones are logged
     * and skipped, so if all are skipped the result stays Integer.MAX_VALUE.
     */
    int minSegmentDistance(ArrayList<IntTriple> in_Esferas, IntTriple currentCoords) {
        int minDistance = 0;

        int numEsferas = in_Esferas.size();
        if (numEsferas >= 3) {
            minDistance = Integer.MAX_VALUE;

            IntTriple v, w;
            int d;

            for (int i = 0; i < numEsferas; i++) {
                v = new IntTriple(in_Esferas.get(i).getFirst(), in_Esferas.get(i).getSecond(), in_Esferas.get(i).getThird());
                int n = (i + 1) % numEsferas;
                w = new IntTriple(in_Esferas.get(n).getFirst(), in_Esferas.get(n).getSecond(), in_Esferas.get(n).getThird());

                if (v.first == w.first) {
                    d = segmentDistance(currentCoords, v, w);
                    if (d < minDistance)
                        minDistance = d;
                } else {
                    DebugLog.error(TAG, "ERROR: puntos en distinto huso!");
                }
            }
        }

        return minDistance;
    }

    public long sendTrackingEvent(char action, String arg) {
        return sendTrackingFrame(getTrackingMode(), 0, 0, action, arg);
    }

    /**
     * Nothing is built while TDActivity.trackingLockCount is nonzero, and 0 is returned. A
     * positive token from BravoService.computeCrc counts as sent. The position is snapshotted, the
     * next frame is held for secondsThreshold ticks through ackWait, and the meter letter is
     * remembered for change detection.
     */
    public long sendTrackingFrame(int in_mode, int meters, int seconds, char action, String arg) {
        long token = 0;

        if (TDActivity.trackingLockCount == 0) {
            String meterState = BravoService.getTypeLetter(-1);

            String M05 = "M05";
            M05 += bravoService.buildMessage(meterState, true, action, arg);
            sendToken = BravoService.computeCrc(M05.getBytes(), false);

            if (sendToken > 0) {
                // save the data of the message sent
                sentCoords = new Coordinates(currentCoords.latitude, currentCoords.longitude, currentCoords.fixType);

                ackWait = secondsThreshold;
                trackingSecondsCount = 0;
                pendingKey = meterState;
                token = sendToken;
            }
        }

        return token;
    }

    // Convert longitude in_Long and latitude in_Lat to UTM.
    // in_Huso is the zone to project to; if not in 1..60 the zone of the position is used
    IntTriple toUtm(double in_Long, double in_Lat, int in_Huso) {
        // in_Huso between 1 and 60 forces that zone, so polygon vertices and the tested point
        // share one grid. The central meridian is zone * 6 - 183 degrees; for example zone 31
        // gives 3.
        IntTriple resultado = new IntTriple();

        double WGS84_A = SEMI_MAJOR;
        double WGS84_B = SEMI_MINOR;

        int Huso;
        if (in_Huso > 0 && in_Huso < 61) {
            Huso = in_Huso;
        } else {
            int absLong = (int) (in_Long >= 0.0 ? in_Long : -1.0 * in_Long);
            if (in_Long >= 0.0)
                Huso = absLong / 6 + 31;
            else
                Huso = 30 - absLong / 6;
        }

        int Lambda0 = Huso * 6 - 183;

        double Long_rad = PI_VALUE / 180.0 * in_Long;
        double Lat_rad = PI_VALUE / 180.0 * in_Lat;
        double Delta_Long_rad = Long_rad - Lambda0 * PI_VALUE / 180.0;

        // e is computed from the squares of both axes over b squared, and C, N and M follow from
        // it to build the series terms.
        double e = Math.sqrt((WGS84_A * WGS84_A - WGS84_B * WGS84_B) / (WGS84_B * WGS84_B));
        double T = Math.tan(Lat_rad);
        double cosLat = Math.cos(Lat_rad);
        double C = e * e * cosLat * cosLat;
        double N = WGS84_A * WGS84_A / (Math.sqrt(1.0 + C) * WGS84_B);
        double n = (WGS84_A - WGS84_B) / (WGS84_A + WGS84_B);
        double M = (WGS84_A + WGS84_B) / 2.0 * (1.0 + n * n / 4.0)
                * (-3.0 * n / 2.0 * Math.sin(2.0 * Lat_rad) + Lat_rad + Math.sin(Lat_rad * 4.0) * (n * n * 15.0 / 16.0));
        double cos2 = cosLat * cosLat;
        double T2 = T * T;
        double A2 = Delta_Long_rad * Delta_Long_rad;

        double k0 = SCALE_FACTOR;

        // Adds the 500000 m false easting. The result is then clamped to 0..999999 to fit the
        // 6-digit field used by encodePosition.
        int X_UTM = (int) ((Delta_Long_rad * A2 * N * (cosLat * cos2) * (1.0 - T2 + C) / 6.0 + N * cosLat * Delta_Long_rad) * k0) + 500000;
        int Y_UTM = (int) ((M + T * N * cos2 * A2 / 2.0
                + cos2 * (T * N * cos2) * (A2 * A2) * (5.0 - T2 + 9.0 * C + 4.0 * (C * C)) / 24.0) * k0);

        resultado.setFirst(Huso);

        if (X_UTM > 999999) {
            DebugLog.error(TAG, "ERROR: X_UTM=" + X_UTM + " huso=" + Huso + " huso_fijado=" + in_Huso);
            X_UTM = 999999;
        }

        if (X_UTM < 0) {
            DebugLog.error(TAG, "ERROR: X_UTM=" + X_UTM + " huso=" + Huso + " huso_fijado=" + in_Huso);
            X_UTM = 0;
        }

        resultado.setSecond(X_UTM);

        // Southern northings are made positive, with no false northing, and clamped to 7 digits.
        if (Y_UTM < 0)
            Y_UTM = -Y_UTM;

        if (Y_UTM > 9999999) {
            DebugLog.error(TAG, "ERROR: Y_UTM=" + Y_UTM);

            Y_UTM = 9999999;
        }

        resultado.setThird(Y_UTM);

        return resultado;
    }

    /**
     * Ray casting on raw latitude and longitude. An edge is crossed when the point's latitude is
     * above its lower end, at or below its upper end, and the point lies at or west of the edge at
     * that latitude. Horizontal edges are skipped. An odd count means inside. A null polygon or
     * one with fewer than 3 vertices returns false without applying the margin.
     */
    public Boolean pointInPolygon(ArrayList<Coordinates> polygon, Coordinates currentspot, int in_MeterMargin) {

        if (polygon == null)
            return false;

        int sides = polygon.size();
        if (sides < 3)
            return false;

        int J, K;
        int intersections = 0;
        double yflag0, yflag1, xflag0;
        Coordinates polySegment0, polySegment1;
        polySegment0 = polygon.get(0);

        for (J = 1; J < sides + 1; J++) { // Loop on each polygon segment, including the closing one

            K = J % sides;

            polySegment1 = polygon.get(K);

            if ((currentspot.latitude > Math.min(polySegment0.latitude.doubleValue(), polySegment1.latitude.doubleValue()))
                    && (currentspot.latitude <= Math.max(polySegment0.latitude.doubleValue(), polySegment1.latitude.doubleValue()))
                    && (currentspot.longitude <= Math.max(polySegment0.longitude.doubleValue(), polySegment1.longitude.doubleValue()))) {

                try {
                    if (polySegment0.latitude.compareTo(polySegment1.latitude) != 0) {
                        yflag0 = polySegment0.latitude;
                        yflag1 = polySegment1.latitude;
                        xflag0 = (currentspot.latitude - yflag0) * (polySegment1.longitude - polySegment0.longitude) / (yflag1 - yflag0) + polySegment0.longitude;

                        if ((polySegment0.longitude.compareTo(polySegment1.longitude) == 0) || (currentspot.longitude <= xflag0))
                            intersections = intersections + 1;
                    }
                } catch (NullPointerException e) {
                    DebugLog.error(TAG, "IsPointInPolygon() Double error " + e.getMessage());
                }
            }

            polySegment0 = polySegment1;
        }

        boolean bInsideWall = false;

        // Outside with a positive margin, the point and every vertex are projected into the
        // point's UTM zone. The point still counts as inside when its nearest edge is within
        // in_MeterMargin metres.
        if (intersections % 2 == 0) {
            // Outside: check if the point is within the margin of the polygon
            if (in_MeterMargin > 0) {

                IntTriple spotUtm = new IntTriple();
                spotUtm = toUtm(currentspot.longitude.doubleValue(), currentspot.latitude.doubleValue(), 0);

                ArrayList<IntTriple> mGridPolys = new ArrayList<IntTriple>();
                convertToUtm(spotUtm.getFirst(), polygon, mGridPolys);

                int distance = minSegmentDistance(mGridPolys, spotUtm);

                if (distance <= in_MeterMargin)
                    bInsideWall = true;
            }

            return bInsideWall;

        } else {
            return true;
        }
    }

    /**
     * Clears the output first, so it holds exactly one projected point per input coordinate.
     */
    void convertToUtm(int in_Huso, ArrayList<Coordinates> in_Coords, ArrayList<IntTriple> out_Utm) {
        int size = in_Coords.size();
        out_Utm.clear();
        for (int i = 0; i < size; i++) {
            out_Utm.add(toUtm(in_Coords.get(i).longitude.doubleValue(), in_Coords.get(i).latitude.doubleValue(), in_Huso));
        }
    }

    /**
     * The margin applies only to the subzone matched last time. Every other subzone is tested
     * exactly, so a vehicle near a border stays in its old subzone. A change of ids updates the
     * names, publishes a status line such as "mzName/zName [3/7]", and asks the info screen to
     * refill.
     */
    public boolean findZone(Coordinates in_Coords, int in_MarginMeters) {
        boolean result = false;
        int numZones = 0;

        if (getZoneTable() != null) {
            numZones = getZoneTable().getZoneCount();

            // Check first the zone where we were
            if (inZone)
                result = isInSubZone(in_Coords, in_MarginMeters, zoneIndex, subZoneIndex);

            for (int i = 0; i < numZones && !result; i++) {
                int subzones = getZoneTable().getZone(i).getZonaCount();

                for (int j = 0; j < subzones && !result; j++) {
                    if (!inZone || zoneIndex != i || subZoneIndex != j) {
                        result = isInSubZone(in_Coords, 0, i, j);

                        if (result) {
                            zoneIndex = i;
                            subZoneIndex = j;
                        }
                    }
                }
            }
        }

        int mzId;
        int zId;
        String mzName;
        String zName;
        if (result) {
            mzId = getZoneTable().getZone(zoneIndex).getId();
            zId = getZoneTable().getZone(zoneIndex).getZona2(subZoneIndex).getId();
            mzName = getZoneTable().getZone(zoneIndex).getName();
            zName = getZoneTable().getZone(zoneIndex).getZona2(subZoneIndex).getName();
        } else {
            zName = "";
            mzId = 0;
            mzName = "";
            zId = 0;
        }

        if (currentZoneId != mzId || currentSubZoneId != zId) {
            // we leave or come in a zone
            currentZoneId = mzId;
            currentSubZoneId = zId;
            zoneName = mzName;
            subZoneName = zName;

            if (mzId == 0 && zId == 0) {
                if (bravoService != null) {
                    publishStatus(bravoService.getString(R.string.strOutOfZoning));
                }
            } else {
                String strText = "";

                // Subzones that do not allow zone locations get the restricted-zone text on its
                // own first line.
                if (bravoService != null && !isUbicacionAllowedAt(zoneIndex, subZoneIndex)) {
                    strText += bravoService.getString(R.string.strRestrictedZone);
                    strText += '\n';
                }

                publishStatus(strText + mzName + "/" + zName + " [" + mzId + "/" + zId + "]");
            }

            InfozonasActivity.setRequestedFill(true);
        }

        return result;
    }

    /**
     * Arguments are table positions. Positions at or beyond the table or subzone count return
     * false.
     */
    public boolean isInSubZone(Coordinates in_coords, int in_MarginMeters, int in_Zone, int in_SubZone) {
        if (getZoneTable() == null || in_Zone >= getZoneTable().getZoneCount())
            return false;

        if (in_SubZone >= getZoneTable().getZone(in_Zone).getZonaCount())
            return false;

        ArrayList<Coordinates> esferas = getZoneTable().getZone(in_Zone).getZona2(in_SubZone).getCoords();

        Boolean result = pointInPolygon(esferas, in_coords, in_MarginMeters);
        return result;
    }

    /**
     * For each macrozone, every subzone's counts are stored first, then the macrozone totals. All
     * counts are narrowed to bytes. Returns false without a model or a table.
     */
    public boolean applyZones(CarsAndServices in_Cars) {

        if (in_Cars != null && getZoneTable() != null) {

            for (MacrozoneCarsAndServices cars : in_Cars.getMacrozones()) {

                if (!cars.getZones().isEmpty()) {

                    for (ZoneCarsAndServices carsz : cars.getZones()) {
                        applyZoneValuesFull(cars.getMzId(), (byte) carsz.getZId(), (byte) carsz.getPCars(), (byte) carsz.getZCars(),
                                (byte) carsz.getCars3(), (byte) carsz.getCars4());
                    }
                }

                applyZoneValues(cars.getMzId(), (byte) cars.getPCars(), (byte) cars.getZCars(), (byte) cars.getCars3(), (byte) cars.getCars4());
            }

            return true;
        }

        return false;
    }

    /**
     * Only the first macrozone with that id is updated and written back.
     */
    public void applyZoneValues(int in_MainId, byte pCars, byte zCars, byte cars3, byte cars4) {
        if (getZoneTable() == null)
            return;

        int num_zones = getZoneTable().getZoneCount();
        for (int i = 0; i < num_zones; i++) {
            Macrozona zone = getZoneTable().getZone(i);
            if (zone != null && zone.getId() == in_MainId) {
                zone.setValues(pCars, zCars, cars3, cars4);
                zonesConfig.setZone(i, zone);
                return;
            }
        }
    }

    public void applyZoneValuesFull(int in_MainId, byte z, byte pCars, byte zCars, byte cars3, byte cars4) {
        if (getZoneTable() == null)
            return;

        int num_zones = getZoneTable().getZoneCount();
        for (int i = 0; i < num_zones; i++) {
            Macrozona zone = getZoneTable().getZone(i);
            if (zone != null && zone.getId() == in_MainId) {
                zone.setZonaValues(z, pCars, zCars, cars3, cars4);
                zonesConfig.setZone(i, zone);
                return;
            }
        }
    }

    /**
     * Reads records from byte 4. A tag byte with the high bit set opens a macrozone with subzones
     * (id = low 7 bits + 1), and any other tag is a macrozone id - 1 followed directly by four
     * counts. Example: 0x80, 0x01, 0x00, 2,0,0,0, 0x04, 1,1,0,0 gives macrozone 1 two subzones, 1
     * with (2,0,0,0) and 5 with (1,1,0,0), and then the totals (3,1,0,0).
     */
    public boolean parseZoneFrame(byte[] data, int len) {
        byte mz = 0;
        byte z = 0;
        byte subzone_count = 0;
        byte pCarsSum = 0;
        byte zCarsSum = 0;
        byte cars3Sum = 0;
        byte cars4Sum = 0;
        int word = 0;

        if (getZoneTable() == null) {
            return false;
        }

        int limit = Math.min(len, data.length);

        for (int i = 4; i < limit; i++) {
            switch (word) {
                case 0: {
                    byte value = data[i];
                    int id;
                    if (value < 0) {
                        // macrozone followed by its zones
                        word = 2;
                        cars4Sum = 0;
                        pCarsSum = 0;
                        zCarsSum = 0;
                        id = (byte) (value & 0x7F);
                        cars3Sum = 0;
                    } else {
                        word = 1;
                        id = value;
                    }
                    id++;
                    mz = (byte) id;
                    break;
                }

                case 1:
                    // A record cut short by len or the array end ends parsing early, yet still
                    // returns true. Only a missing table returns false.
                    if (i + 3 >= limit)
                        return true;
                    applyZoneValues(mz, data[i], data[i + 1], data[i + 2], data[i + 3]);
                    i += 3;
                    word = 0;
                    break;

                case 2:
                    // The count byte holds the number of subzones minus one.
                    subzone_count = (byte) (data[i] + 1);
                    word = 3;
                    break;

                case 3:
                    z = (byte) (data[i] + 1);
                    word = 4;
                    break;

                case 4: {
                    if (i + 3 >= limit)
                        return true;
                    byte pCars = data[i];
                    byte zCars = data[i + 1];
                    byte cars3 = data[i + 2];
                    byte cars4 = data[i + 3];
                    i += 3;
                    subzone_count--;
                    applyZoneValuesFull(mz, z, pCars, zCars, cars3, cars4);
                    // Totals are byte sums and are stored on the macrozone once the last subzone
                    // of the group has been read.
                    zCarsSum += zCars;
                    pCarsSum += pCars;
                    cars3Sum += cars3;
                    cars4Sum += cars4;
                    if (subzone_count == 0) {
                        applyZoneValues(mz, pCarsSum, zCarsSum, cars3Sum, cars4Sum);
                        word = 0;
                        break;
                    }
                    word = 3;
                    break;
                }

                default:
                    break;
            }
        }

        return true;
    }

    public void setUnackedCount(int in_count) {
        // A count of zero also marks now as the time of the last ack, which shouldSendAck measures
        // from.
        unackedCount = in_count;

        if (in_count > 1)
            DebugLog.debug(TAG, "numUbicacionesSinAck=" + in_count);

        if (in_count == 0)
            lastAckTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Frame "M90", macrozone char, subzone char, 14-character position, zone char: 20 characters.
     * For example mz 2 and z 3 give "M9012..." Sets type 'P' and clears the confirmed type until
     * the server answers. Packet 9 is the number handleCode deactivates and setTrackingCommand
     * treats as a stop.
     */
    public void sendStopUbicacion(int mz, int z) {
        if (bravoService == null || mz <= 0 || z <= 0)
            return;

        String ubicacion = "M90";
        ubicacion += encodeChar(mz);
        ubicacion += encodeChar(z);
        ubicacion += encodePosition();
        ubicacion += encodeZone(currentCoords);

        trackingType = 'P';
        sentTrackingType = ' ';
        bravoService.sendPacket(9, ubicacion.getBytes(), ubicacion);
    }

    /**
     * Same layout with "M91", type 'Z' and packet 8.
     */
    public void sendZoneUbicacion(int mz, int z) {
        if (bravoService == null || mz <= 0 || z <= 0)
            return;

        String ubicacion = "M91";
        ubicacion += encodeChar(mz);
        ubicacion += encodeChar(z);
        ubicacion += encodePosition();
        ubicacion += encodeZone(currentCoords);

        trackingType = 'Z';
        sentTrackingType = ' ';
        bravoService.sendPacket(8, ubicacion.getBytes(), ubicacion);
    }

    /**
     * Same layout with "M84" and packet 13. The type becomes 'O' even when no service exists to
     * send it.
     */
    private void sendOccupiedUbicacion(int mz, int z) {
        if (mz > 0 && z > 0) {
            String ubicacion = "M84";
            ubicacion += encodeChar(mz);
            ubicacion += encodeChar(z);
            ubicacion += encodePosition();
            ubicacion += encodeZone(currentCoords);

            trackingType = 'O';
            sentTrackingType = ' ';
            if (bravoService != null)
                bravoService.sendPacket(13, ubicacion.getBytes(), ubicacion);

            DebugLog.debug(TAG, "sendUbicacionOcupadoToBravo() " + mz + "/" + z);
        }
    }

    public void clearSendToken(long in_token) {
        // Only the token of the latest tracking frame clears it, so an old token cannot release a
        // newer wait.
        if (in_token == sendToken) {
            sendToken = 0;
            ackWait = 0;
        }
    }

    /**
     * Needs more than 9 characters. Characters 0 and 1 are the encoded macrozone and subzone, 7
     * the location type, 8 a byte shown as decimal text, and 9 the waiting time. It acts only when
     * all three match the announced location.
     */
    public void handleCode(String in_Code) {
        if (in_Code.length() > 9) {
            char action = in_Code.charAt(0);
            char status = in_Code.charAt(1);
            char serviceStatus = in_Code.charAt(7);

            String message = Byte.toString((byte) in_Code.charAt(8));

            if (serviceStatus == trackingType && action == encodeChar(activeZoneId) && status == encodeChar(activeSubZoneId)) {
                BravoService.centralLink.deactivateSlot(8);
                BravoService.centralLink.deactivateSlot(9);
                BravoService.centralLink.deactivateSlot(13);

                // in_Code.charAt(9) contains the zone waiting time (in minutes)
                confirmCountdown = in_Code.charAt(9) * 60;
                sentTrackingType = serviceStatus;

                sendLocationText(message);
            }
        }
    }

    // M92
    public void receiveText(byte[] data, int len) {

        // Bytes from index 3 up to len become characters one by one.
        String strData = "";
        int raw = 3; // jump identifier

        while (raw < len) {
            strData += (char) data[raw];
            raw++;
        }

        textMessage = strData;

        sendToActivity(22, "MENSAJE", textMessage);
        messageReceived = true;

        InfozonasActivity.setRequestedFill(true);
    }

    @Override
    public boolean hasLocation() {
        return fixValid;
    }

    /**
     * A dedicated stop polygon of at least 3 vertices is used when present; otherwise the whole
     * subzone polygon is used. zoneSet records that the whole subzone served as the stop. Stops
     * must be allowed at that position.
     */
    public boolean checkStopMatch(Coordinates in_Coords, int in_MarginMeters, int in_Zone, int in_SubZone) {
        if (getZoneTable() != null && isStopAllowedAt(in_Zone, in_SubZone)) {
            Macrozona mz = getZoneTable().getZone(in_Zone);
            if (mz == null)
                return false;

            Zona z = mz.getZona2(in_SubZone);
            if (z != null) {
                if (z.getStopCoords().size() >= 3) {
                    setZoneSetFlag(false);
                    return pointInPolygon(z.getStopCoords(), in_Coords, in_MarginMeters);
                } else {
                    setZoneSetFlag(true);
                    return pointInPolygon(z.getCoords(), in_Coords, in_MarginMeters);
                }
            }
        }

        return false;
    }

    public void setTrackingCommand(int code) {

        // Codes match the packet numbers of the frames: 8 zone, 9 stop, 13 occupied, and 12 and 14
        // cancellations. Every code except 13 resets the unacked count. A change of confirmed type
        // refreshes the location text.
        if (code == 8) {
            setUnackedCount(0);

            if (sentTrackingType != 'Z') {
                sentTrackingType = 'Z';
                sendLocationText("");
            }
        } else if (code == 9) {
            setUnackedCount(0);

            if (sentTrackingType != 'P') {
                sentTrackingType = 'P';
                sendLocationText("");
            }
        } else if (code == 13) {
            if (sentTrackingType != 'O') {
                sentTrackingType = 'O';
                sendLocationText("");
            }
        } else if (code == 12 || code == 14) {
            setUnackedCount(0);
        }
    }

    public void onSendAck(long in_Token) {
        // Only the current token counts. The counter restarts, so the next time-based frame waits
        // a full interval. prevCoords becomes the acknowledged position that the distance modes
        // measure from.
        if (in_Token == sendToken) {
            if (in_Token == atDoorToken) {
                DebugLog.debug(TAG, "ack of _atDoorAutomatic");
                BravoService.setAtDoorPending(false);
            }

            sendToken = 0;
            trackingSecondsCount = 0;

            if (sentCoords != null) {
                // keep the position of the last acknowledged message
                prevCoords = new Coordinates(sentCoords.latitude,
                        sentCoords.longitude, sentCoords.fixType);
            }

            ackWait = 0;
        }
    }

    /**
     * Layout: byte 3 flags, 4 macrozone - 1, 5 subzone - 1, 6 stop car count, then 6 characters
     * per stop car. Next come a count plus 6-character codes for zone cars, then for occupied
     * cars, and last 5 characters per stop car. For example 2 stop cars take 12 characters first
     * and 10 characters at the end.
     */
    public void applyCnfMessage(byte[] data, int len) {
        if (len > 6) {
            flagStop = (data[3] & 1) != 0;
            flagZone = (data[3] & 2) != 0;
            flagHired = (data[3] & 4) != 0;

            byte mz = (byte) (data[4] + 1);
            byte z = (byte) (data[5] + 1);
            int stopCount = ConversionUtils.unsignedByte(data[6]);
            int count;

            int i = 7;
            int j = 0;

            stopNames = "";
            for (j = 0; j < stopCount && i < len; j++) {
                int cnt = 0;
                while (cnt < 6 && i < len) {
                    stopNames += ((char) data[i]);
                    i++;
                    cnt++;
                }
            }

            // When the frame ends before a block, zoneNames or occupiedNames keep their previous
            // text, whereas stopNames and stopCodes are always rebuilt.
            if (i < len) {
                count = ConversionUtils.unsignedByte(data[i]);
                zoneNames = "";
                i++;

                for (j = 0; j < count && i < len; j++) {
                    int cnt = 0;
                    while (cnt < 6 && i < len) {
                        zoneNames += ((char) data[i]);
                        i++;
                        cnt++;
                    }
                }
            }

            if (i < len) {
                count = ConversionUtils.unsignedByte(data[i]);
                occupiedNames = "";
                i++;

                for (j = 0; j < count && i < len; j++) {
                    int cnt = 0;
                    while (cnt < 6 && i < len) {
                        occupiedNames += ((char) data[i]);
                        i++;
                        cnt++;
                    }
                }

            }

            stopCodes = "";
            for (j = 0; j < stopCount && i < len; j++) {
                int cnt = 0;
                while (cnt < 5 && i < len) {
                    stopCodes += ((char) data[i]);
                    i++;
                    cnt++;
                }
            }

            zoneCodes = "";

            macrozoneId = mz;
            zoneId = z;
            lastZoneName = getZoneName(mz, z);

            // The message is "macrozone/subzone", then one line each for stop, zone and occupied
            // cars, shown with activity command 21.
            String mensaje = getZoneNameById(mz) + "/" + getZoneName(mz, z);
            mensaje += '\n';

            if (bravoService != null) {
                mensaje += bravoService.getString(R.string.abrevUbParada);
                mensaje += stopNames;
                mensaje += '\n';
                mensaje += bravoService.getString(R.string.abrevUbZona);
                mensaje += zoneNames;
                mensaje += '\n';
                mensaje += bravoService.getString(R.string.abrevUbOcupado);
                mensaje += occupiedNames;
            }

            sendToActivity(21, "MENSAJE", mensaje);

            dataPending = true;

            InfozonasActivity.setRequestedFill(true);
        }
    }

    /**
     * Same result as applyCnfMessage but from the model. stopCodes and zoneCodes come from car
     * times, and zoneCodes is filled here.
     */
    public void applyZoneCars(ZoneCars in_Cars) {
        if (in_Cars != null) {
            flagStop = (in_Cars.getFlags().intValue() & 1) != 0;
            flagZone = (in_Cars.getFlags().intValue() & 2) != 0;
            flagHired = (in_Cars.getFlags().intValue() & 4) != 0;

            stopNames = "";
            for (ZoneCar car : in_Cars.getStopCars()) {
                stopNames = stopNames + car.getCode();
            }

            zoneNames = "";
            for (ZoneCar car : in_Cars.getZoneCars()) {
                zoneNames = zoneNames + car.getCode();
            }

            occupiedNames = "";
            for (ZoneCar car : in_Cars.getOccupiedCars()) {
                occupiedNames = occupiedNames + car.getCode();
            }

            stopCodes = "";
            for (ZoneCar car : in_Cars.getStopCars()) {
                stopCodes = stopCodes + car.getTime();
            }

            zoneCodes = "";
            for (ZoneCar car : in_Cars.getZoneCars()) {
                zoneCodes = zoneCodes + car.getTime();
            }

            String name = getZoneName(in_Cars.getMacrozoneId().intValue(), in_Cars.getZoneId().intValue());
            macrozoneId = in_Cars.getMacrozoneId();
            zoneId = in_Cars.getZoneId();
            lastZoneName = name;

            String mensaje = getZoneNameById(in_Cars.getMacrozoneId().intValue()) + "/" + name;
            mensaje += '\n';

            if (bravoService != null) {
                mensaje += bravoService.getString(R.string.abrevUbParada);
                mensaje += stopNames;
                mensaje += '\n';
                mensaje += bravoService.getString(R.string.abrevUbZona);
                mensaje += zoneNames;
                mensaje += '\n';
                mensaje += bravoService.getString(R.string.abrevUbOcupado);
                mensaje += occupiedNames;
            }

            sendToActivity(21, "MENSAJE", mensaje);

            dataPending = true;

            InfozonasActivity.setRequestedFill(true);
        }
    }

    /**
     * Groups of 4 bytes from index 5: macrozone (low 5 bits + 1), subzone (low 5 bits + 1) and a
     * 16-bit distance. For example 0x02, 0x00, 0x01, 0x2C sets macrozone 3, subzone 1 to 300. A
     * group with fewer than 4 remaining bytes is ignored.
     */
    public void applyOccupiedConfig(byte[] data) {
        if (data != null && getZoneTable() != null) {
            DebugLog.debug(TAG, "setCnfOcupado()");

            int i = 5;
            while (i + 4 <= data.length) {
                byte mz = (byte) ((data[i] & 0x1F) + 1);
                i++;
                byte z = (byte) ((data[i] & 0x1F) + 1);
                int distance = combineBytes(data[i + 1], data[i + 2]);
                i += 3;
                setZoneOffset(mz, z, distance);
            }
        }
    }

    /**
     * Without a table only the first frame is stored; later ones are dropped while one is pending.
     * Once a table exists, the flags come from byte 3. Then come records: a macrozone (low 5 bits
     * + 1), a count (low 5 bits + 1), and one flag byte per subzone. For example 0x00, 0x01, 0x03,
     * 0x02 gives macrozone 1 flags 3 on subzone 1 and 2 on subzone 2.
     */
    public void applyZoneConfig(byte[] data, int len) {
        if (getZoneTable() == null) {
            // zones not available yet
            if (pendingCnfLength == 0) {
                DebugLog.debug(TAG, "Store pending cnf");
                pendingCnfBytes = new byte[len];
                System.arraycopy(data, 0, pendingCnfBytes, 0, len);
                pendingCnfLength = len;
            }
            return;
        }

        DebugLog.debug(TAG, "setCnfZonas() " + (int) data[3]);

        if (len > 3) {
            flagStop = (data[3] & 1) != 0;
            flagZone = (data[3] & 2) != 0;
            flagHired = (data[3] & 4) != 0;
        }

        int i = 4;
        while (len >= i + 3) {
            if (data.length > i) {
                byte mz = (byte) ((data[i] & 0x1F) + 1); // main zone
                i++;

                if (data.length > i) {
                    byte count = (byte) ((data[i] & 0x1F) + 1); // zones of the main zone
                    i++;

                    for (byte z = 1; z <= count && len > i; z++, i++) {
                        if (data.length > i) {
                            DebugLog.debug(TAG, "setCnfZonaUb " + (int) mz + " j=" + (int) z + " i=" + i);
                            setZoneFlags(mz, z, (byte) (data[i] & 0x1F));
                        }
                    }
                }
            }
        }

        // A successfully applied frame clears the stored copy so it is not replayed.
        if (pendingCnfLength > 0 && pendingCnfBytes != null) {
            pendingCnfBytes = null;
            pendingCnfLength = 0;
        }
    }

    /**
     * Removes both listeners and drops the manager, so the next onTimerTick obtains it again. The
     * zone table is emptied too, so zones must be loaded again.
     */
    public void stopGps() {
        if (locationManager != null) {
            if (locationRegistered) {
                try {
                    locationManager.removeUpdates(this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                locationRegistered = false;
            }

            if (nmeaRegistered) {
                locationManager.removeNmeaListener(this);
                nmeaRegistered = false;
            }

            locationManager = null;
        }

        if (getZoneTable() != null)
            setZoneTable(null);
    }

    public void clearZoneTracking(boolean in_CancelAlreadySent) {
        // Leaving a stop tells the activity "*". Packet 12 cancels the location at the server only
        // when asked. A countdown of 1 refreshes the text on the same tick in onTimerTick.
        if (inStop) {
            inStop = false;
            stopExitCount = 0;
            proposeStop("*");
        }

        // if we are located, cancel the location at the server
        if (activeZoneId > 0 && activeSubZoneId > 0) {
            if (in_CancelAlreadySent) {
                if (bravoService != null)
                    bravoService.sendPacket(12, null, null);
            }

            clearZoneState();
        }

        inZone = false;
        confirmCountdown = 1;
        resetStopFlags();
    }

    /**
     * Reads ASCII digits: 4 mode, 5 count, 6 dispatch permission, 7 state, 8-11 metres and 12-14
     * seconds. For example "0150" gives 150 m and "010" gives 10, which is raised to 15. The
     * thresholds are read before the state so the start counter uses the new seconds.
     */
    public void applyTrackingConfig(byte[] data, int len) {
        if (len > 4)
            trackingMode = data[4] - (byte) '0';

        if (len > 5)
            setTrackingCount(data[5] - (byte) '0');

        if (len > 6)
            MeterConfig.setPermitsDispatch(data[6] - (byte) '0');

        if (len > 14) {
            metersThreshold = ((data[8] - (byte) '0') * 1000) + ((data[9] - (byte) '0') * 100)
                    + ((data[10] - (byte) '0') * 10) + (data[11] - (byte) '0');

            if (metersThreshold < 20)
                metersThreshold = 20;

            secondsThreshold = ((data[12] - (byte) '0') * 100) + ((data[13] - (byte) '0') * 10)
                    + (data[14] - (byte) '0');

            if (secondsThreshold < 15)
                secondsThreshold = 15;
        }

        if (len > 7) {
            int estado = data[7] - (byte) '0';

            // Characters below '0' are ignored, and the state is masked to two bits, so '5'
            // becomes 1.
            if (estado >= 0) {
                if (estado > 0 && trackingState == 0)
                    trackingSecondsCount = secondsThreshold - 14;

                setTrackingState(estado & 3, "0");
            }
        }

        DebugLog.debug(TAG, "setCfgTracking() mModoSeguimiento=" + trackingMode
                + " mMetros=" + metersThreshold + " mSegundos=" + secondsThreshold
                + " mEstado=" + trackingState);

        sendToActivity(26, "", "");
    }

    public void setDataDisabledByUser(boolean in_Disabled) {
        if (dataDisabledByUser != in_Disabled) {
            DebugLog.debug(TAG, "setUsuarioDesactivoDatos()=" + in_Disabled);
            dataDisabledByUser = in_Disabled;
        }
    }

    /**
     * Logs every tenth tick. At those points it also marks the data as user-disabled if the
     * service reports data disabled. Unchanged values are ignored.
     */
    public void setNoCoverageSeconds(long in_Count) {
        if (noCoverageSeconds != in_Count) {
            if (in_Count == 0 && noCoverageSeconds > 0)
                DebugLog.debug(TAG, "segundosSinCobertura=0");
            else if (in_Count % 10 == 0) {
                DebugLog.debug(TAG, "segundosSinCobertura=" + in_Count);

                if (bravoService != null && bravoService.isDataDisabled())
                    setDataDisabledByUser(true);
            }

            noCoverageSeconds = in_Count;
        }
    }

    @Override
    public void onLocationChanged(Location in_Loc) {
        // Any fix with accuracy under 75 m feeds gpsCache and cachedLocation, whichever GPS is in
        // use. Only the internal GPS, when no external one is set, drives currentCoords and the
        // coded texts.
        if (in_Loc.hasAccuracy() && in_Loc.getAccuracy() < 75) {

            Coordinates coords = new Coordinates(in_Loc.getLatitude(), in_Loc.getLongitude(), (int) in_Loc.getAltitude());
            logPosition(coords);
            setCachedLocation(in_Loc);

        }

        if (!TDActivity.isExternalGps() && TDActivity.useInternalGps) {
            lastLocation = in_Loc;
            currentCoords.longitude = in_Loc.getLongitude();
            currentCoords.latitude = in_Loc.getLatitude();
            currentCoords.fixType = (int) in_Loc.getAltitude();

            // m/s times 3.6; for example 10 m/s gives "036".
            float speed = lastLocation.getSpeed() * 36.0F / 10.0F;
            if (speed == 0.0F && TDActivity.useInternalGps && !in_Loc.hasSpeed()) {
                // Simulated speed when the location has none
                if (simSpeedUp) {
                    simSpeed += 5;
                } else {
                    simSpeed -= 5;
                }

                if (simSpeed >= 140) {
                    simSpeedUp = false;

                } else if (simSpeed <= 0) {
                    simSpeedUp = true;
                }

                speed = simSpeed;
            }

            String txtSpeed = String.format(Locale.US, "%03d", (int) speed);
            // The satellite count is fixed at 5 on this path.
            satellitesText = "05";
            satellites = 5;
            if (maxSatellites < satellites)
                maxSatellites = satellites;

            String txtBearing = String.format(Locale.US, "%03d", (int) lastLocation.getBearing());

            double valorAbs = currentCoords.latitude;
            if (currentCoords.latitude < 0)
                valorAbs *= -1.0;

            // Builds the same ddmm.mmmm and dddmm.mmmm forms as NMEA. For example 40.5 gives
            // "4030.0000N" and -3.5 gives "00330.0000W", the lengths getFormattedLatitude and
            // getFormattedLongitude expect.
            String placesLat = String.format(Locale.US, "%02d", (int) valorAbs);
            double valorSec = valorAbs - (int) valorAbs;
            valorSec *= 60.0;

            String placesLat2 = String.format("%02d", (int) valorSec);

            valorSec -= (int) valorSec;
            valorSec *= 10000.0;

            String placesLat3 = String.format(Locale.US, "%04d", (int) valorSec);
            String txtLatitude = placesLat + placesLat2 + "." + placesLat3;
            txtLatitude += currentCoords.latitude >= 0.0 ? "N" : "S";

            valorAbs = currentCoords.longitude;
            if (currentCoords.longitude < 0)
                valorAbs *= -1.0;
            String placesLong = String.format(Locale.US, "%03d", (int) valorAbs);
            valorSec = 60.0 * (valorAbs - (int) valorAbs);
            placesLat2 = String.format(Locale.US, "%02d", (int) (valorSec < 0 ? -1.0 * valorSec : valorSec));
            placesLong = placesLong + placesLat2 + ".";
            valorSec = 10000.0 * (valorSec - (int) valorSec);
            placesLat2 = String.format(Locale.US, "%04d", (int) (valorSec < 0 ? valorSec * -1 : valorSec));
            String txtLongitude = placesLong + placesLat2;
            txtLongitude += currentCoords.longitude >= 0.0 ? "E" : "W";
            latFormatted = txtLatitude;
            lonFormatted = txtLongitude;

            positionText = txtSpeed + "05" + txtBearing + txtLatitude + txtLongitude;
            setFixValid(true);

        }
    }

    @Override
    public void onNmeaReceived(long arg0, String nmeaSentence) {
        String csvTime;
        String csvFact;

        // With debug logging, one GGA in 60 is logged, or every one when the controller debugs GPS
        // type "S".
        if (nmeaSentence.contains("GGA")) {
            if (DebugLog.isDebugEnabled()) {
                ggaCount++;
                if (ggaCount >= 60) {
                    logNmea = true;
                    ggaCount = 0;
                } else if (GpsController.isDebug() && GpsController.getGpsType().equals("S")) {
                    logNmea = true;
                    ggaCount = 0;
                } else
                    logNmea = false;
            }

            // Reset before the time check, so a GGA with a bad time still proves the receiver is
            // alive.
            gpsSilentTicks = 0;

            CsvRecord csvData = new CsvRecord();
            csvData.parse(nmeaSentence);

            csvTime = csvData.getPart(1);

            if (!isValidTimeString(csvTime)) {
                return;
            }

            // GGA fields: 1 time, 2 and 3 latitude, 4 and 5 longitude, 6 quality, 7 satellites, 8
            // HDOP, 9 altitude. Empty or short fields get the same defaults as the initial values.
            fixIndicator = csvData.getPart(6);

            satellitesText = csvData.getPart(7);
            if (satellitesText.length() < 1)
                satellitesText = "00";
            if (satellitesText.length() < 2)
                satellitesText = "0" + satellitesText;

            hdopText = csvData.getPart(8);
            altitudeText = csvData.getPart(9);

            if (hdopText == null || hdopText.length() == 0)
                hdopText = "0.0";

            timeText = csvTime.substring(0, 6);

            latDigits = csvData.getPart(2);
            if (latDigits.length() < 2)
                latDigits = "0000.0000";

            latHemisphere = csvData.getPart(3);
            if (latHemisphere.length() != 1)
                latHemisphere = "N";

            lonDigits = csvData.getPart(4);
            if (lonDigits.length() < 2)
                lonDigits = "00000.0000";

            lonHemisphere = csvData.getPart(5);
            if (lonHemisphere.length() != 1)
                lonHemisphere = "E";

            satellites = ConversionUtils.parseIntSafe(satellitesText);
            hdop = ConversionUtils.parseFloatSafe(hdopText);

            if (logNmea)
                DebugLog.debug(TAG, nmeaSentence);

            // positionText picks up the speed and bearing from the last RMC, so RMC values reach
            // it only at the next GGA.
            buildZoneMessage();

        } else if (nmeaSentence.contains("RMC")) {
            CsvRecord csvData = new CsvRecord();
            csvData.parse(nmeaSentence);

            csvTime = csvData.getPart(1);

            if (!isValidTimeString(csvTime)) {
                return;
            }

            csvFact = csvData.getPart(7);
            // RMC field 7 is speed in knots and field 8 is the course. Below 2 km/h the speed is
            // 0; for example 5.4 knots gives 10.0008 and then "010".
            float speed = ConversionUtils.parseFloatSafe(csvFact) * KNOTS_TO_KMH;

            // Ignore very slow speeds
            if (speed < 2)
                speed = 0;

            speedText = String.format(Locale.US, "%03d", (int) speed);

            csvFact = csvData.getPart(8);
            float bearing = ConversionUtils.parseFloatSafe(csvFact);
            bearingText = String.format(Locale.US, "%03d", (int) bearing);

            if (logNmea)
                DebugLog.debug(TAG, nmeaSentence);
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Waits TDActivity.confirmTicks before the next refresh.
     */
    public void resendZoneUbicacion() {
        if (activeZoneId > 0 && activeSubZoneId > 0) {
            sendZoneUbicacion(activeZoneId, activeSubZoneId);
            showStatus(R.string.abrevUbZona);
            confirmCountdown = TDActivity.confirmTicks;
        }
    }

    public void resendZone() {
        // Requires inStop as well as an announced location.
        if (activeZoneId > 0 && activeSubZoneId > 0 && isStopPending()) {

            sendStopUbicacion(activeZoneId, activeSubZoneId);
            showStatus(R.string.abrevUbParada);
            confirmCountdown = TDActivity.confirmTicks;
        }
    }

    public void resendOccupied() {
        if (activeZoneId > 0 && activeSubZoneId > 0) {

            sendOccupiedUbicacion(activeZoneId, activeSubZoneId);
            showStatus(R.string.abrevUbOcupado);
            confirmCountdown = TDActivity.confirmTicks;
        }
    }

    private void proposeStop(String stop) {
        DebugLog.debug(TAG, "proponParada=" + stop);

        if (bravoService != null) {
            // Command 16 carries "*" on leaving or clearing, or the subzone name when a stop is
            // entered.
            bravoService.sendFrameToActivity3(16, stop);
        } else {
            DebugLog.error(TAG, "ERROR: mBrvSrv == null -> couldn't send TAXI STOP change to activity");
        }
    }

    /**
     * With no pending occupied request or cancel, the text is the subzone name plus "-position". A
     * type prefix is added only after the server confirmed the same type. For a stop or zone not
     * allowed at that subzone, the position is dropped and no prefix is shown. While a request is
     * pending, the target subzone name is shown instead.
     */
    private String buildLocationText(String position) {
        String text = "";

        if (!pendingUbicar && !pendingOcupado) {
            if (activeSubZoneName.length() > 0) {
                if (bravoService != null && sentTrackingType == trackingType) {
                    if (trackingType == 'P') {
                        if (isStopAllowedAt(getZoneTable().findZoneIndex(activeZoneId), getZoneTable().findSubZoneIndex(activeZoneId, activeSubZoneId))) {
                            text = bravoService.getString(R.string.abrevUbParada);
                        } else {
                            position = "";
                        }
                    } else if (trackingType == 'O') {
                        text = bravoService.getString(R.string.abrevUbOcupado);
                    } else if (trackingType == 'Z') {
                        if (isUbicacionAllowedAt(getZoneTable().findZoneIndex(activeZoneId), getZoneTable().findSubZoneIndex(activeZoneId, activeSubZoneId))) {
                            text = bravoService.getString(R.string.abrevUbZona);
                        } else {
                            position = "";
                        }
                    }
                }

                text = text + activeSubZoneName;

                if (position.length() > 0) {
                    text = text + "-" + position;
                }
            }
        } else {
            text = pendingSubZoneName;
        }

        return text;
    }

    /**
     * Same rules as buildLocationText. Without a position the spoken text is empty, and the result
     * is lowercased.
     */
    private String buildSpokenText(String position) {
        String text = "";

        if (!pendingUbicar && !pendingOcupado) {
            if (activeSubZoneName.length() > 0) {
                if (bravoService != null && sentTrackingType == trackingType) {
                    if (trackingType == 'P') {
                        if (isStopAllowedAt(getZoneTable().findZoneIndex(activeZoneId), getZoneTable().findSubZoneIndex(activeZoneId, activeSubZoneId))) {
                            text = bravoService.getString(R.string.tts_rank);
                        } else {
                            position = "";
                        }
                    } else if (trackingType == 'O') {
                        text = bravoService.getString(R.string.tts_hired);
                    } else if (trackingType == 'Z') {
                        if (isUbicacionAllowedAt(getZoneTable().findZoneIndex(activeZoneId), getZoneTable().findSubZoneIndex(activeZoneId, activeSubZoneId))) {
                            text = bravoService.getString(R.string.tts_zone);
                        } else {
                            position = "";
                        }
                    }
                }

                String zoneText = text + ", " + activeSubZoneName;

                if (position.length() > 0) {
                    text = zoneText + " " + bravoService.getString(R.string.tts_position) + " " + position;
                } else {
                    text = "";
                }
            }
        } else {
            text = pendingSubZoneName;
        }

        return text.toLowerCase(Locale.US);
    }

    /**
     * Returns the first macrozone with that id, or "".
     */
    private String getZoneNameById(int in_MainId) {
        String name = "";

        if (getZoneTable() != null) {
            int num_zones = getZoneTable().getZoneCount();
            for (int i = 0; i < num_zones; i++) {
                Macrozona zone = getZoneTable().getZone(i);
                if (zone != null && in_MainId == zone.getId()) {
                    return zone.getName();
                }
            }
        }

        return name;
    }

    private void showStatus(int resId) {
        // Publishes only when the text differs from the last one published here. clearZoneState
        // empties that memory.
        String text = bravoService.getString(resId) + activeZoneName + " / " + activeSubZoneName
                + " [" + activeZoneId + "/" + activeSubZoneId + "]";

        if (lastStatusText.length() == 0 || !text.equals(lastStatusText)) {
            publishStatus(text);
            lastStatusText = text;
        }
    }

    /**
     * The activity frame (command 13) goes out only when the text changed. Speech is requested
     * only when the spoken text also changed.
     */
    private void sendLocationText(String position) {
        String locationText = buildLocationText(position);
        String spokenText = "";

        if (TDActivity.isTtsEnabled()) {
            spokenText = buildSpokenText(position);
        }

        if (!lastLocationText.equals(locationText)) {
            if (bravoService != null) {
                bravoService.sendFrameToActivity3(13, locationText);

                if (spokenText != null && spokenText.length() > 0) {
                    if (!lastSpokenText.equals(spokenText)) {
                        BravoService.setTtsRequest(true, spokenText);
                    }
                    lastSpokenText = spokenText;
                }
            }
            lastLocationText = locationText;
        }
    }

    private void publishStatus(String text) {
        BravoService.setStatusMessage(text);
        BravoService.setStatusMessageChanged(true);
    }

    // Service states after which the location parameters are reset
    private boolean isStateTrackable(int state) {
        // On the first tick in state 2 after one of these states, onTimerTick resets the current
        // ids instead of tracking. From the next tick the previous state is 2, which is not
        // listed, so zone entry runs.
        switch (state) {
            case 0:
            case 1:
            case 5:
            case 8:
            case 10:
                return true;
            default:
                return false;
        }
    }

    // Calculates entries and exits of stops and zones
    private void updateZonePresence(Coordinates in_Coords) {
        boolean enteredStop = false;
        boolean updateZone = true;

        // The hysteresis margin applies only to the subzone matched last time.
        boolean inZoneNow = findZone(in_Coords, TDActivity.getZoneMinMeters());
        boolean inStopNow;
        if (inZoneNow && inZone) {
            // Stop presence is checked only when in the same zone now and before. An existing stop
            // is widened by the stop and zone minimum metres; a new one must be inside the exact
            // polygon.
            inStopNow = checkStopMatch(in_Coords, inStop ? TDActivity.stopMinMeters + TDActivity.getZoneMinMeters() : 0, zoneIndex, subZoneIndex);
        } else {
            inStopNow = false;
        }

        if (inStop && inStopNow) {
            stopExitCount = 0;
        }

        // Leaving a stop takes three counted ticks, each counted only when canDesubicarStop allows
        // it. Until then the stop is kept. Once it is left inside a zone, resetTracking makes
        // updateZoneState announce a zone location; outside all zones the location is cancelled.
        if (inStop && !inStopNow) {
            if (canDesubicarStop()) {
                stopExitCount++;
            }
            DebugLog.debug(TAG, "SI estabamos en parada y hemos salido de parada !!! " + stopExitCount);

            if (stopExitCount > 2) {
                if (inZoneNow) {
                    resetTracking();
                } else {
                    clearZoneTracking(true);
                    updateZone = false;
                }
            } else {
                inStopNow = true;
                updateZone = false;
            }
        } else if (inZone && !inZoneNow) {
            if (canDesubicarZone()) {
                zoneExitCount++;
            }
            DebugLog.debug(TAG, "SI estabamos en zona y hemos salido de zonas !!! " + zoneExitCount);

            if (zoneExitCount >= 2) {
                clearZoneTracking(true);
                updateZone = false;
            } else {
                inZoneNow = true;
                updateZone = false;
            }
        } else if (!inZone && inZoneNow) {
            DebugLog.debug(TAG, "NO estabamos en zona y hemos entrado en zonas !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        } else if (inZoneNow && inZone) {
            // A change of subzone needs two counted ticks and also drops stop presence. A stop
            // that cannot yet be left blocks the change.
            if (activeZoneId != currentZoneId || activeSubZoneId != currentSubZoneId) {
                if (inStop && inStopNow && !canDesubicarStop()) {
                    DebugLog.debug(TAG, "Estamos en parada y cambiamos de zona !!!");
                    updateZone = false;
                } else {
                    if (canDesubicarZone()) {
                        zoneExitCount++;
                    }
                    DebugLog.debug(TAG, "Estabamos en zona y cambio de zona !!! " + zoneExitCount);

                    if (zoneExitCount >= 2) {
                        inStopNow = false;
                    } else {
                        updateZone = false;
                        inStopNow = false;
                    }
                }
            } else if (inStopNow && !inStop) {
                DebugLog.debug(TAG, "Estabamos en zona y entramos en parada !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                enteredStop = true;
                updateZone = false;
            } else {
                // A steady tick in the same subzone resets the exit count.
                zoneExitCount = 0;
                updateZone = false;
            }
        } else {
            updateZone = false;
        }

        if (updateZone) {
            proposeStop("*");
            updateZoneState();
        } else if (enteredStop) {
            proposeStop(subZoneName);
        }

        if (!inZoneNow) {
            BravoService.gpsStatusText = "\u00daltima posici\u00f3n GPS No en zona";
        } else {
            BravoService.gpsStatusText = "";
        }

        // Presence is stored last so every branch above compares against the previous tick.
        inZone = inZoneNow;
        inStop = inStopNow;
    }

    // Handles the pending occupied location
    private void updateZoneTracking(Coordinates in_Coords) {
        // The cancel request is handled first. A pending request cancels any other location only
        // when both of its ids differ from the target. It then sends the occupied location once
        // the position is within pendingDistance of the target polygon.
        if (getZoneTable() == null)
            return;

        if (pendingOcupado) {
            cancelPendingOcupado(true);
            pendingOcupado = false;
            sendLocationText("");
        } else if (pendingUbicar) {
            if (isInZone() && activeZoneId != pendingZoneId && activeSubZoneId != pendingSubZoneId) {
                cancelPendingOcupado(true);
            }

            if (pendingZoneIndex < getZoneTable().getZoneCount()) {
                Macrozona mainzone = getZoneTable().getZone(pendingZoneIndex);
                if (mainzone != null && pendingSubIndex < mainzone.getZonaCount()) {
                    Zona zone = mainzone.getZona2(pendingSubIndex);
                    if (zone != null && pointInPolygon(zone.getCoords(), in_Coords, pendingDistance)) {
                        sendPendingZone();
                        pendingUbicar = false;
                        occupiedInside = false;
                    } else {
                        sendLocationText("");
                    }
                }
            }
        } else if (isInZone()) {
            Macrozona mainzone = getZoneTable().getZone(pendingZoneIndex);
            if (mainzone != null) {
                Zona zone = mainzone.getZona2(pendingSubIndex);
                if (zone != null) {
                    if (pointInPolygon(zone.getCoords(), in_Coords, 0)) {
                        if (!occupiedInside) {
                            occupiedInside = true;
                        }
                    } else if (pendingZoneIndex < getZoneTable().getZoneCount() && pendingSubIndex < mainzone.getZonaCount()) {
                        int margin = occupiedInside ? DEFAULT_MARGIN : DEFAULT_MARGIN + pendingDistance;
                        if (!pointInPolygon(zone.getCoords(), in_Coords, margin)) {
                            cancelPendingOcupado(true);
                            pendingOcupado = false;
                            sendLocationText("");
                        }
                    }
                }
            }
        }

        // Keeps the current ids and the status text up to date with no margin.
        findZone(in_Coords, 0);
    }

    boolean isMockLocation() {
        // Reads the secure ALLOW_MOCK_LOCATION setting. Without a service this returns false; with
        // one it is true whenever the setting is not "0".
        boolean result = (bravoService != null ? Settings.Secure.getString(bravoService.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)
                .equals("0") : true);

        return !result;
    }

    public boolean isDataAck() {
        return dataDisabledByUser;
    }

    /**
     * Seconds without data coverage
     *
     * @return the long
     */
    public long getCoverageSeconds() {
        return noCoverageSeconds;
    }

    public void onTimerTick() {
        // On the first tick with a service the manager is obtained. Whether the GPS provider is
        // enabled then picks live or cached locations.
        if (locationManager == null && bravoService != null) {
            locationManager = (LocationManager) bravoService.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                setUseLiveLocation(true);
                DebugLog.debug(TAG, bravoService.getString(R.string.gps_enabled));
            } else {
                setUseLiveLocation(false);
                DebugLog.debug(TAG, bravoService.getString(R.string.gps_disabled));
            }
        }

        if (locationManager != null) {
            // With an external GPS, Android updates are kept only while there is no fix and
            // GpsController asks for the last good position. The NMEA listener is removed because
            // sentences arrive through setNmeaSentence.
            if (TDActivity.isExternalGps()) {
                if (hasLocation()) {
                    if (locationRegistered) {
                        try {
                            locationManager.removeUpdates(this);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        locationRegistered = false;
                        setCachedLocation((Location) null);
                    }
                } else if (GpsController.isPendingSendLastGood()) {
                    if (!locationRegistered) {
                        locationRegistered = requestGpsUpdates();
                    }
                } else if (locationRegistered) {
                    try {
                        locationManager.removeUpdates(this);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    locationRegistered = false;
                    setCachedLocation((Location) null);
                }

                if (nmeaRegistered) {
                    locationManager.removeNmeaListener(this);
                    nmeaRegistered = false;
                }

            } else {

                // With the internal GPS both listeners are requested, retrying each tick after a
                // failure.
                if (!locationRegistered) {
                    locationRegistered = requestGpsUpdates();
                }

                if (!nmeaRegistered) {
                    try {
                        locationManager.addNmeaListener(this);
                        nmeaRegistered = true;
                    } catch (SecurityException e) {
                        nmeaRegistered = false;
                    }
                }

            }
        }

        tickCounter++;
        if (tickCounter >= 10000)
            tickCounter = 0;

        gpsSilentTicks++;
        // After more than 3 silent ticks the fix is re-evaluated, and setFixValid drops it once
        // silence exceeds 5.
        if (gpsSilentTicks > 3)
            setFixValid(fixValid);

        if (TDActivity.isExternalGps()) {
            // GGA is replayed before RMC.
            if (ggaReady) {
                onNmeaReceived(0L, ggaSentence);
                ggaReady = false;
            }

            if (rmcReady) {
                onNmeaReceived(0L, rmcSentence);
                rmcReady = false;
            }
        }

        // State 2 drops any occupied request and runs stop and zone presence. Every other state
        // runs the occupied tracking instead.
        if (BravoService.currentState == 2) {

            pendingUbicar = false;

            if (isStateTrackable(lastServiceState)) {
                // The reset happens only if ids are set or no location text has been shown yet.
                if (currentZoneId != 0 || currentSubZoneId != 0 || lastLocationText.length() < 1) {
                    DebugLog.debug(TAG, "Reset location parameters");

                    currentZoneId = 0;
                    currentSubZoneId = 0;
                    lastLocationText = "";
                }
            } else if (checkZoneEntry()) {
                if (hasLocation()) {
                    // Contact key and odometer of stops and zones
                    updateDistanceState(currentCoords);
                    // Entries and exits of stops and zones
                    updateZonePresence(currentCoords);
                }

            } else {
                // When zone entry is refused (ACK lock, data line off, location off, no table, slave
                // without external GPS), any location is also cancelled at the server.
                clearZoneTracking(true);
            }

        } else {
            // Outside state 2, stop and zone locations are dropped locally without a cancel
            // packet, while an occupied location is kept.
            if (isInZone()) {
                char status = getVehicleStatus();
                if (status == 'P' || status == 'Z') {
                    clearZoneTracking(false);
                }
            }

            if (hasLocation()) {
                if (checkStopEntry())
                    updateZoneTracking(currentCoords);
            }
        }

        checkCoverageTimeout();

        lastServiceState = BravoService.currentState;

        // Location confirmation timeout
        if (confirmCountdown > 0) {
            // During an incoming dispatch the confirmation retries after 5 ticks.
            if (--confirmCountdown == 0) {

                if (BravoService.hasIncomingDispatch()) {
                    confirmCountdown = 5;
                    DebugLog.debug(TAG, "No confirmo ubicacion por tener despacho entrante");

                } else {
                    sendLocationText("");
                    markPendingAtStop();
                }
            }
        }

        if (pendingUnlocate == true) {

            // Stop and zone resends are counted by shouldSendAck and may be refused. Occupied
            // resends are not counted.
            if (getVehicleStatus() == 'P') {
                if (shouldSendAck()) {
                    resendZone();
                }

            } else if (getVehicleStatus() == 'Z') {
                if (shouldSendAck()) {
                    resendZoneUbicacion();
                }

            } else if (getVehicleStatus() == 'O') {
                resendOccupied();
            }

            pendingUnlocate = false;

        }

        // The ACK lock lifts only when slots 12, 6, 11 and 10 are idle and the data line is on. It
        // also needs the state not to be 2, or the data not to be user-disabled.
        if (isNoAckLocked() && !BravoService.centralLink.isSlotActive(12) && !BravoService.centralLink.isSlotActive(6) &&
                !BravoService.centralLink.isSlotActive(11) && !BravoService.centralLink.isSlotActive(10) &&
                (BravoService.currentState != 2 || !isDataAck()) && isDataAlwaysOn()) {
            setNoAckLocked(false);
        }

        // Tracking messages
        if (getTrackingSeconds() != 0) {

            trackingSecondsCount++;

            // While ackWait is above zero no frame is built, so a lost ack delays the next frame
            // by secondsThreshold ticks.
            if (ackWait == 0) {
                int distance = 0;

                String meterState = BravoService.getTypeLetter(-1);

                // A meter change sends an event whose action is the letter's low 4 bits as a
                // digit; for example 'A' gives '1', which carries the driver id. Other actions
                // carry the last free code. An active code with an end trip pending waits.
                if (BravoService.isStatusChanged(pendingKey, meterState)) {
                    if (BravoService.isActiveCode(meterState) && BravoService.isEndTripPending()) {
                        DebugLog.debug(TAG, "event is waiting to send end trip first");
                    } else {
                        char action = (char) (meterState.charAt(0) & 0xF | 0x30);
                        String freeCode = BravoService.getLastFreeCode();
                        sendTrackingEvent(action, action == '1' ? BravoService.getDriverId() : freeCode);
                    }

                } else {
                    // Mode 0 waits secondsThreshold, then sends only after moving metersThreshold;
                    // with no acked position it sends at once. For example 100 m and 30 s with 80
                    // m moved sends nothing, and the check repeats every tick. Mode 2 checks
                    // distance from 15 ticks. Mode 3 from 15 ticks sends on enough distance or on
                    // secondsThreshold. Other modes send on time alone.
                    switch (trackingMode) {
                        case 0: // time and distance
                            if (trackingSecondsCount >= secondsThreshold) {
                                if (prevCoords != null) {
                                    distance = approximateDistance(prevCoords, currentCoords);
                                } else {
                                    distance = metersThreshold;
                                }

                                if (distance >= metersThreshold) {
                                    sendTrackingFrame(trackingMode, distance, trackingSecondsCount, 'z', null);
                                }
                            }
                            break;

                        case 2: // distance
                            if (trackingSecondsCount >= STOP_SECONDS_LIMIT) {
                                if (prevCoords != null) {
                                    distance = approximateDistance(prevCoords, currentCoords);
                                } else {
                                    distance = metersThreshold;
                                }

                                if (distance >= metersThreshold) {
                                    sendTrackingFrame(trackingMode, distance, 0, 'z', null);
                                }
                            }
                            break;

                        case 3: // time or distance
                            if (trackingSecondsCount >= STOP_SECONDS_LIMIT) {
                                if (prevCoords != null) {
                                    distance = approximateDistance(prevCoords, currentCoords);
                                } else {
                                    distance = 0;
                                }

                                if (distance < metersThreshold && trackingSecondsCount < secondsThreshold) {
                                    break;
                                }

                                sendTrackingFrame(trackingMode, distance, trackingSecondsCount, 'z', null);
                            }
                            break;

                        default: // time
                            if (trackingSecondsCount >= secondsThreshold) {
                                sendTrackingFrame(trackingMode, 0, trackingSecondsCount, 'z', null);
                            }
                            break;
                    }
                }
            } else
                ackWait--;

        } else {
            if (ackWait > 0)
                ackWait = 0;
        }

        // Every even tick, and only while an airport minimum amount is configured.
        if (tickCounter % 2 == 0 && TDActivity.getAirportMinimumAmount() > 0) {
            updateStateFromDevice();
        }

        // At door detection
        if (tickCounter % 5 == 0) {
            // Every fifth tick with a fix, being within the radius of the at-door position sends
            // event '5' and keeps its token. Being outside sets location disabled. Without a fix
            // nothing changes, and a radius of zero keeps location enabled.
            int radius = BravoService.getAtDoorRadius();
            if (radius > 0) {

                if (fixValid) {
                    if (distanceMeters(currentCoords, BravoService.getAtDoorPosition()) <= radius) {
                        DebugLog.debug(TAG, "sent at door automatic");
                        atDoorToken = sendTrackingEvent('5', null);
                        setLocationEnabled(true);
                    } else {
                        setLocationEnabled(false);
                    }
                }

            } else
                setLocationEnabled(true);
        }

        // Counts ticks that end without a fix, and restarts at zero on any tick with one.
        if (hasLocation())
            setSendCounter(0);
        else
            setSendCounter(getSendCounter() + 1);
    }
}
