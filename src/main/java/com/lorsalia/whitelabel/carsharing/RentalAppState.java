/*
 * A process-wide singleton that holds the carsharing client's state: the rental list and the
 * rental state derived from it, the booking and recovery ids, the active service view, the map
 * layer toggles, the credential flags and the cached context-app configuration. Server data comes
 * in through updateState (a parameter map), updateFromStato (a Stato object),
 * applyNotificationData and updateContextApp. Screens then read derived answers such as isPickup,
 * hasActiveRental or getPickupRentalId. Some values live only in memory. Others are mirrored into
 * a private SharedPreferences file, and the context-app JSON goes through PreferencesHelper. There
 * is no synchronization, and the instance keeps the Context from the first getInstance call.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.service.DropoffReceiver;
import com.lorsalia.whitelabel.carsharing.activity.drawer.DrawerItem;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.util.PreferencesHelper;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.model.Stato;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePointUsage;
import com.lorsalia.whitelabel.carsharing.task.ErrorCodesDictionaryTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RentalAppState
{
    /**
     * Created lazily by getInstance; later calls return it and ignore their Context argument.
     */
    private static RentalAppState instance;

    /**
     * A StateObservable created lazily and kept apart from the RentalAppState instance.
     */
    private static StateObservable manager;

    /**
     * Rebuilt by applyRentals and replaced wholesale by updateFromStato and setRentals. Lookups
     * match getStatoNoleggio against RentalState names without regard to case.
     */
    private List<Rental> rentals;

    private String userId;

    /**
     * A summary of rentals in which PICKUP takes priority: once it is reached, later rentals in
     * the same pass do not change it.
     */
    private RentalState rentalState;

    private List<VehicleType> vehicleTypes;

    /**
     * Loaded from "idNoleggioRecovery" with -1 as the default, so a missing key reads as -1, not
     * null. updateFromStato writes it in memory only.
     */
    private Long recoveryRentalId;

    /**
     * Every change through setBookingId is also written under "idBooking"; null removes that key.
     */
    private Long bookingId;

    /**
     * Set only through setRentalId; it is separate from the pickup id that getPickupRentalId
     * derives from rentals.
     */
    private Long rentalId;

    private String currentView;

    private List<Destinazioni> destinations;

    private String serverTime;

    private boolean refreshRequired = false;

    private boolean quickTourRunning = false;

    /**
     * This field and the next two mirror preference keys: loadPreferences reads them back and
     * their setters write them with commit.
     */
    private boolean forcePasswordChange;

    private boolean rememberCredentials;

    private boolean askToSaveCredentials;

    private Boolean enabled;

    private Boolean showQuickTourOnLogin;

    private Boolean showWelcome;

    /**
     * Starts as false and changes only through setLoaded.
     */
    private Boolean loaded = false;

    private Veicolo vehicle;

    private int personalChargeSessionId;

    private ArrayList<AppView> appViews;

    private boolean vehicleSelected;

    private final String encryptedKey = "U94OojO3QcHoaBtyAEky5yTPNOTMTi5PYHLIRbUBFEcWRXGmI9AfaQ==";

    private boolean loginRequired;

    private String authToken;

    private String pendingId;

    private Boolean privacyAccepted;

    private String plate;

    private String rentalReference;

    private long timeOffset;

    private boolean locationEnabled;

    /**
     * Holds a ServiceType name. It is null until setActiveAppView runs, and isBookingCarActive
     * dereferences it, so the view must be set before that check.
     */
    private String activeAppView;

    private boolean bookingCarSelected;

    private boolean personalChargeActive;

    private ArrayList<DrawerItem> drawerItems;

    /**
     * Mirrored as JSON under the "pendenza" preference key by setPendingItem.
     */
    private PublicPlaceholder pendingItem;

    private String deviceName;

    private ErrorCodesDictionary errorCodesDictionary;

    private String mobilePushNotificationId;

    private RentalDetail rentalDetail;

    private boolean offline;

    private Context context;

    /**
     * Holds the context-app JSON under "contextApp", written by updateContextApp and read by
     * getContextApp.
     */
    private PreferencesHelper storage;

    private List<ParkingLot> parkingLots;

    /**
     * A private preference file named by R.string.stato_applicazione_file_key. It stores booking
     * and recovery ids, credential flags, map toggles, electric usage and the pending item.
     */
    private SharedPreferences sharedPreferences;

    /**
     * These six toggles are only defaults: each isShow getter returns the stored preference when
     * its key exists, and the field otherwise.
     */
    private boolean showCarOneInMap;

    private boolean showCarTwoInMap;

    private boolean showColonnineInMap;

    private boolean showOnDemandParkingLotsInMap;

    private boolean showBookingCarParkingLotsInMap;

    private boolean showChargePointsInMap;

    /**
     * Either "BOTH", one of the colonnine or e_carsharing resource strings, or null; see
     * updateElectricUsage.
     */
    private String electricUsage;

    /**
     * Lazy and unsynchronized; only the first call's Context reaches the StateObservable
     * constructor.
     */
    public static StateObservable getCarsharingManager(Context context)
    {
        if (manager == null)
        {
            manager = new StateObservable(context);
        }

        return manager;
    }

    /**
     * Lazy and unsynchronized; the Context of the first call is the one kept in the context field
     * and used for preferences and resources.
     */
    public static RentalAppState getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RentalAppState(context);
        }

        return instance;
    }

    /**
     * The order matters: sharedPreferences must be assigned before loadPreferences runs at the
     * end, because that method reads from it.
     */
    private RentalAppState(Context context)
    {
        rentalState = RentalState.LIBERO;
        this.rentals = new ArrayList<>();
        this.currentView = "";
        this.context = context;
        this.storage = new PreferencesHelper(context, true);
        this.sharedPreferences = context.getSharedPreferences(context.getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);
        // The defaults show every layer except colonnine until the user stores a choice.
        this.showCarOneInMap = true;
        this.showCarTwoInMap = true;
        this.showColonnineInMap = false;
        this.showOnDemandParkingLotsInMap = true;
        this.showBookingCarParkingLotsInMap = true;
        this.showChargePointsInMap = true;
        loadPreferences();
    }

    /**
     * Resets to LIBERO, then takes each rental's status through valueOf until PICKUP is reached,
     * which then holds. For [PRE_PICKUP, PICKUP, DROPOFF] the result is PICKUP; for [DROPOFF,
     * PRE_PICKUP] the last one wins, giving PRE_PICKUP. valueOf is case-sensitive and throws
     * IllegalArgumentException on a status that is not a RentalState name.
     */
    private void updateRentalState()
    {
        setRentalState(RentalState.LIBERO);

        for (Rental rental : this.rentals)
        {
            if (!getRentalState().equals(RentalState.PICKUP))
            {
                setRentalState(RentalState.valueOf(rental.getStatoNoleggio()));
            }
        }
    }

    /**
     * Returns the id of the first PRE_PICKUP rental, or -1 (never null) when there is none.
     */
    public Long getPrePickupRentalId()
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PRE_PICKUP.toString()))
            {
                return rental.getRentalId();
            }
        }

        return -1l;
    }

    /**
     * Returns the first PICKUP rental, or null when there is none.
     */
    public Rental getPickupRental()
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PICKUP.toString()))
            {
                return rental;
            }
        }

        return null;
    }

    public Rental getPrePickupRental()
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PRE_PICKUP.toString()))
            {
                return rental;
            }
        }

        return null;
    }

    /**
     * Returns the field itself, so a caller's changes to the list change this state, without any
     * recomputation of rentalState.
     */
    public List<Rental> getRentals()
    {
        return rentals;
    }

    public enum ServiceType
    {
        ONDEMAND_CAR, BOOKING_CAR, ONDEMAND_BIKE
    }

    /**
     * These names must match rental status strings exactly wherever valueOf is used on them.
     */
    public enum RentalState
    {
        LIBERO, PRE_PICKUP, PICKUP, DROPOFF, CANCELLED, IN_CORSO, IN_BOOKING
    }

    /**
     * Reads the preference, not the rememberCredentials field; setRememberCredentials keeps the
     * two in step.
     */
    public boolean isSaveCredentials()
    {
        return sharedPreferences.getBoolean("salvareCredenziali", false);
    }

    public String getAuthToken()
    {
        return this.authToken;
    }

    public String getServerTime()
    {
        return serverTime;
    }

    public RentalState getRentalState()
    {
        return rentalState;
    }

    /**
     * Creates an empty list on first access, so callers never receive null.
     */
    public List<VehicleType> getVehicleTypes()
    {
        if (this.vehicleTypes == null)
        {
            this.vehicleTypes = new ArrayList<>();
        }

        return this.vehicleTypes;
    }

    private void setShowQuickTourOnLogin(Boolean showQuickTourOnLogin)
    {
        this.showQuickTourOnLogin = showQuickTourOnLogin;
    }

    public Veicolo getVehicle()
    {
        return vehicle;
    }

    /**
     * Checks rentals for a PICKUP entry, not the rentalState field. It is true only when
     * getPickupRentalId finds one and so returns something other than -1.
     */
    public boolean hasActiveRental()
    {
        Long rentalId = getPickupRentalId();
        if (rentalId != null && rentalId != -1l)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isOffline()
    {
        return offline;
    }

    /**
     * Compares case-insensitively with "BOOKING_CAR"; throws if activeAppView was never set.
     */
    public boolean isBookingCarActive()
    {
        return activeAppView.equalsIgnoreCase(ServiceType.BOOKING_CAR.toString());
    }

    public boolean hasPlate()
    {
        return plate != null && !plate.equals("");
    }

    /**
     * These predicates test the summary rentalState. IN_CORSO can only appear through the valueOf
     * paths, since updateStateFromStatus never produces it.
     */
    public boolean isInCorso()
    {
        return rentalState.equals(RentalState.IN_CORSO);
    }

    public boolean isLibero()
    {
        return rentalState.equals(RentalState.LIBERO);
    }

    public boolean isPickup()
    {
        return rentalState.equals(RentalState.PICKUP);
    }

    public boolean isDropoff()
    {
        return rentalState.equals(RentalState.DROPOFF);
    }

    public boolean isPrePickup()
    {
        return rentalState.equals(RentalState.PRE_PICKUP);
    }

    /**
     * An unset or null value counts as not accepted.
     */
    public boolean isPrivacyAccepted()
    {
        if (privacyAccepted == null)
        {
            return false;
        }

        return privacyAccepted;
    }

    public boolean isLoginRequired()
    {
        return loginRequired;
    }

    public boolean isLocationEnabled()
    {
        return locationEnabled;
    }

    public boolean isVehicleSelected()
    {
        return vehicleSelected;
    }

    public boolean isRefreshRequired()
    {
        return refreshRequired;
    }

    /**
     * The stored preference takes priority over the field, which acts only as the default. On a
     * fresh install, isShowColonnineInMap returns false and the other toggles return true.
     */
    public boolean isShowBookingCarParkingLotsInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_BOOKINGCAR_PARKINGLOTS_IN_MAP, showBookingCarParkingLotsInMap);
    }

    public boolean isShowCarOneInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_CAR_ONE_IN_MAP, showCarOneInMap);
    }

    public boolean isShowCarTwoInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_CAR_TWO_IN_MAP, showCarTwoInMap);
    }

    public boolean isShowChargePointsInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_CHARGE_POINTS_IN_MAP, showChargePointsInMap);
    }

    public boolean isShowColonnineInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_COLONNINE_IN_MAP, showColonnineInMap);
    }

    public void setPrivacyAccepted(Boolean privacyAccepted)
    {
        this.privacyAccepted = privacyAccepted;
    }

    public boolean isBookingCarSelected()
    {
        return bookingCarSelected;
    }

    public boolean isPersonalChargeActive()
    {
        return personalChargeActive;
    }

    public boolean isShowOnDemandParkingLotsInMap()
    {
        return sharedPreferences.getBoolean(RentalAppState.SET_SHOW_ONDEMAND_PARKINGLOTS_IN_MAP, showOnDemandParkingLotsInMap);
    }

    public boolean isQuickTourRunning()
    {
        return quickTourRunning;
    }

    /**
     * Resets the selection and sets rentalState to LIBERO but leaves rentals untouched, so the
     * next recomputation can restore another state.
     */
    public void clearSelection()
    {
        this.plate = null;
        this.setVehicle(null);
        this.setRentalDetail(null);
        this.setRentalState(RentalState.LIBERO);
    }

    /**
     * Writes synchronously with commit, unlike the map toggles, which use apply.
     */
    public void setRememberCredentials(boolean rememberCredentials)
    {
        this.rememberCredentials = rememberCredentials;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("salvareCredenziali", rememberCredentials);
        editor.commit();
    }

    /**
     * Goes through setPendingItem, so the "pendenza" key is rewritten with Gson's JSON for null
     * rather than removed.
     */
    public void clearPendingItem()
    {
        this.setPendingItem(null);
    }

    public void setRefreshRequired(boolean refreshRequired)
    {
        this.refreshRequired = refreshRequired;
    }

    /**
     * An unset value means the tour is not shown.
     */
    public boolean isShowQuickTourOnLogin()
    {
        if (this.showQuickTourOnLogin != null)
        {
            return this.showQuickTourOnLogin;
        }

        return false;
    }

    public void setRentalReference(String rentalReference)
    {
        this.rentalReference = rentalReference;
    }

    public void setPlate(String plate)
    {
        this.plate = plate;
    }

    /**
     * Each map toggle setter stores the preference asynchronously with apply, then updates the
     * in-memory default.
     */
    public void setShowCarTwoInMap(boolean showCarTwoInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_CAR_TWO_IN_MAP, showCarTwoInMap);
        editor.apply();
        this.showCarTwoInMap = showCarTwoInMap;
    }

    public void setServerTime(String serverTime)
    {
        this.serverTime = serverTime;
    }

    public void setBookingCarSelected(boolean bookingCarSelected)
    {
        this.bookingCarSelected = bookingCarSelected;
    }

    /**
     * Reloads all four preference-backed fields before answering. A side effect is that a
     * recoveryRentalId set only in memory is replaced by the stored value.
     */
    public boolean isForcePasswordChange()
    {
        loadPreferences();
        return forcePasswordChange;
    }

    public Long getBookingId()
    {
        return this.bookingId;
    }

    public Long getRentalId()
    {
        return rentalId;
    }

    public Long getRecoveryRentalId()
    {
        return recoveryRentalId;
    }

    public int getPersonalChargeSessionId()
    {
        return personalChargeSessionId;
    }

    @Override
    public String toString()
    {
        // Logged by updateState and updateFromStato after each refresh; the id shown is derived
        // from rentals, not taken from the rentalId field.
        return "StatoApplicazione [" + "idNoleggio=" + getPickupRentalId() + ", forzaCambioPassword=" + forcePasswordChange + ", statoNoleggio=" + rentalState
                + ", salvareCredenziali=" + rememberCredentials + ", chiedereAncoraDiSalvareCredenziali=" + askToSaveCredentials + ", abilitato=" + enabled
                + ", showQuickTourOnLogin=" + showQuickTourOnLogin + ", timeOffset=" + timeOffset + "]";
    }

    /**
     * Deserializes the stored JSON again on each call, so changes to the returned object are not
     * kept unless it is passed back to updateContextApp.
     */
    public ContextApp getContextApp()
    {
        Gson mapper = new Gson();
        String customJson = storage.read("contextApp");

        ContextApp contextApp = mapper.fromJson(customJson, ContextApp.class);
        Log.d("APPVIEW DEBUG: ", customJson);
        return contextApp;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getRentalReference()
    {
        return rentalReference;
    }

    public String getPlate()
    {
        return plate;
    }

    public RentalDetail getRentalDetail()
    {
        return rentalDetail;
    }

    /**
     * Returns the id of the first rental whose status matches PICKUP case-insensitively, or -1
     * when there is none.
     */
    public Long getPickupRentalId()
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PICKUP.toString()))
            {
                return rental.getRentalId();
            }
        }

        return -1l;
    }

    /**
     * Clears the list and resets to LIBERO, then parses each entry as a JSON string into a Rental.
     * A missing "rentals" key or a null value leaves an empty list and LIBERO. Elements must be
     * Strings for the unchecked cast to hold.
     */
    private void applyRentals(Map<String, Object> parametri) throws JSONException
    {
        this.rentals.clear();
        setRentalState(RentalState.LIBERO);
        if (parametri.containsKey("rentals"))
        {
            List<String> rentalsJson = (List<String>) parametri.get("rentals");
            if (rentalsJson != null)
            {
                for (int i = 0; i < rentalsJson.size(); i++)
                {
                    Gson mapper = new Gson();
                    Rental rental = mapper.fromJson(rentalsJson.get(i), Rental.class);
                    this.rentals.add(rental);

                    // After a PICKUP rental has been seen, later rentals no changes the state:
                    // [PICKUP, DROPOFF] stays PICKUP, while [DROPOFF, PRE_PICKUP] ends as
                    // PRE_PICKUP.
                    if (!getRentalState().equals(RentalState.PICKUP))
                    {
                        updateStateFromStatus(rental.getStatoNoleggio());
                    }
                }
            }
        }
    }

    /**
     * An absent key clears both the field and its preference. A present value must be a Long,
     * because an Integer fails the cast.
     */
    private void applyBookingId(Map<String, Object> parametri)
    {
        if (parametri.containsKey("idBooking"))
        {
            this.setBookingId((Long) parametri.get("idBooking"));
        }
        else
        {
            this.setBookingId(null);
        }
    }

    /**
     * An absent or null value keeps the previous setting.
     */
    private void applyRepeatTour(Map<String, Object> parametri)
    {
        if (parametri.containsKey("repeatTour"))
        {
            if (parametri.get("repeatTour") == null)
            {
                return;
            }
            setShowQuickTourOnLogin((Boolean) parametri.get("repeatTour"));
        }
    }

    /**
     * A present null value is stored as null, which isPrivacyAccepted reads as false.
     */
    private void applyPrivacy(Map<String, Object> parametri)
    {
        if (parametri.containsKey("privacyAccepted"))
        {
            this.setPrivacyAccepted((Boolean) parametri.get("privacyAccepted"));
        }
    }

    /**
     * A present key must hold a non-null Boolean, because it is unboxed; the value is persisted
     * through setForcePasswordChange.
     */
    private void applyPasswordModified(Map<String, Object> parametri)
    {
        if (parametri.containsKey("passwordModified"))
        {
            this.setForcePasswordChange(((Boolean) parametri.get("passwordModified")).booleanValue());
        }
    }

    public void loadPreferences()
    {
        // The defaults are a recovery id of -1, no forced password change, no remembered
        // credentials, and asking again to save credentials.
        this.recoveryRentalId = sharedPreferences.getLong("idNoleggioRecovery", -1);
        this.forcePasswordChange = sharedPreferences.getBoolean("forzaCambioPassword", false);
        this.rememberCredentials = sharedPreferences.getBoolean("salvareCredenziali", false);
        this.askToSaveCredentials = sharedPreferences.getBoolean("chiedereAncoraDiSalvareCredenziali", true);
    }

    /**
     * The priority is: the service type of a PICKUP rental, then that of a PRE_PICKUP rental, then
     * the name of the first AppView, then ONDEMAND_CAR. Each name goes through the case-sensitive
     * ServiceType.valueOf, which throws on any other value.
     */
    private void updateActiveAppView()
    {
        Rental pickupRental = getPickupRental();
        Rental prePickupRental = getPrePickupRental();

        if (pickupRental != null)
        {
            Log.d("APPVIEW DEBUG", "pickupRental.getServiceType() : " + pickupRental.getServiceType());
            this.setActiveAppView(ServiceType.valueOf(pickupRental.getServiceType()));
        }
        else if (prePickupRental != null)
        {
            Log.d("APPVIEW DEBUG", "prePickupRental.getServiceType() : " + prePickupRental.getServiceType());
            this.setActiveAppView(ServiceType.valueOf(prePickupRental.getServiceType()));
        }
        else
        {
            if (this.appViews != null && this.appViews.size() > 0)
            {
                Log.d("APPVIEW DEBUG", "this.appViews.get(0).getName() : " + this.appViews.get(0).getName());
                this.setActiveAppView(ServiceType.valueOf(this.appViews.get(0).getName()));
            }
            else
            {
                this.setActiveAppView(ServiceType.ONDEMAND_CAR);
            }
        }
    }

    /**
     * Matches case-insensitively and maps only PRE_PICKUP, PICKUP and DROPOFF. Anything else,
     * including CANCELLED or IN_CORSO, becomes LIBERO.
     */
    private void updateStateFromStatus(String statoNoleggio)
    {
        if (statoNoleggio.equalsIgnoreCase(RentalState.PRE_PICKUP.toString()))
        {
            setRentalState(RentalState.PRE_PICKUP);
        }
        else if (statoNoleggio.equalsIgnoreCase(RentalState.PICKUP.toString()))
        {
            setRentalState(RentalState.PICKUP);
        }
        else if (statoNoleggio.equalsIgnoreCase(RentalState.DROPOFF.toString()))
        {
            setRentalState(RentalState.DROPOFF);
        }
        else
        {
            setRentalState(RentalState.LIBERO);
        }
    }

    public void setPendingId(String pendingId)
    {
        this.pendingId = pendingId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Preference keys for the six map layer toggles; each is read in an isShow getter and written
     * in its setter.
     */
    private static final String SET_SHOW_CAR_ONE_IN_MAP = "SET_SHOW_CAR_ONE_IN_MAP";

    private static final String SET_SHOW_CAR_TWO_IN_MAP = "SET_SHOW_CAR_TWO_IN_MAP";

    private static final String SET_SHOW_COLONNINE_IN_MAP = "SET_SHOW_COLONNINE_IN_MAP";

    private static final String SET_SHOW_BOOKINGCAR_PARKINGLOTS_IN_MAP = "SET_SHOW_BOOKINGCAR_PARKINGLOTS_IN_MAP";

    private static final String SET_SHOW_CHARGE_POINTS_IN_MAP = "SET_SHOW_CHARGE_POINTS_IN_MAP";

    private static final String SET_SHOW_ONDEMAND_PARKINGLOTS_IN_MAP = "SET_SHOW_ONDEMAND_PARKINGLOTS_IN_MAP";

    public void setShowBookingCarParkingLotsInMap(boolean showBookingCarParkingLotsInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_BOOKINGCAR_PARKINGLOTS_IN_MAP, showBookingCarParkingLotsInMap);
        editor.apply();
        this.showBookingCarParkingLotsInMap = showBookingCarParkingLotsInMap;
    }

    public void setShowCarOneInMap(boolean showCarOneInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_CAR_ONE_IN_MAP, showCarOneInMap);
        editor.apply();
        this.showCarOneInMap = showCarOneInMap;
    }

    public void setShowChargePointsInMap(boolean showChargePointsInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_CHARGE_POINTS_IN_MAP, showChargePointsInMap);
        editor.apply();
        this.showChargePointsInMap = showChargePointsInMap;
    }

    /**
     * Hands a pending intent from a new DropoffReceiver to the error-codes task. Any exception
     * while starting is logged and swallowed, so the caller gets no failure signal.
     */
    public void fetchErrorCodesDictionary()
    {
        try
        {
            DropoffReceiver dropoffReceiver = new DropoffReceiver();
            PendingIntent pendingIntent = dropoffReceiver.getPendingIntent(context);
            new ErrorCodesDictionaryTask(pendingIntent, context).doExecute();
        }
        catch (Exception e)
        {
            DebugLog.error("ErrorCodesDictionaryTask ERROR", e.getMessage());
        }
    }


    public void setShowOnDemandParkingLotsInMap(boolean showOnDemandParkingLotsInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_ONDEMAND_PARKINGLOTS_IN_MAP, showOnDemandParkingLotsInMap);
        editor.apply();
        this.showOnDemandParkingLotsInMap = showOnDemandParkingLotsInMap;
    }

    public Context getContext()
    {
        return context;
    }

    public Boolean getLoaded()
    {
        return loaded;
    }

    public void setPersonalChargeActive(boolean personalChargeActive)
    {
        this.personalChargeActive = personalChargeActive;
    }

    /**
     * The order of steps matters. applyRentals fills the list, then updateRentalState recomputes
     * the state with valueOf and overwrites what applyRentals derived. A rental with status
     * "CANCELLED" therefore ends as CANCELLED, not LIBERO. A JSONException is printed and the
     * update goes on.
     */
    public void updateState(Map<String, Object> parametri)
    {
        try
        {
            this.applyRentals(parametri);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.applyBookingId(parametri);

        updateRentalState();

        if (parametri.containsKey("serverTime"))
        {
            this.setServerTime((String) parametri.get("serverTime"));
        }

        // The value must be an Integer for this cast and unboxing to work.
        if (parametri.containsKey("idPersonalChargeSession"))
        {
            setPersonalChargeSessionId(((Integer) parametri.get("idPersonalChargeSession")).intValue());
        }

        DebugLog.debug("CarSharing", "STATO APPLICAZIONE AGGIORNATO: " + this);
    }

    /**
     * Unlike the other keys, mobilePushNotificationId is overwritten even when absent, which sets
     * it to null.
     */
    public void applyNotificationData(Map<String, Object> parametri)
    {
        this.applyPasswordModified(parametri);
        this.applyRepeatTour(parametri);
        this.applyPrivacy(parametri);
        this.setMobilePushNotificationId((String) parametri.get("mobilePushNotificationId"));
    }

    public void setForcePasswordChange(boolean forcePasswordChange)
    {
        this.forcePasswordChange = forcePasswordChange;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("forzaCambioPassword", forcePasswordChange);
        editor.commit();
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public List<ParkingLot> getParkingLots()
    {
        return parkingLots;
    }

    public void setLoginRequired(boolean loginRequired)
    {
        this.loginRequired = loginRequired;
    }

    /**
     * The remove and put share one editor, so the put wins. A null value stores no string, which
     * makes the next updateElectricUsage derive the value again.
     */
    public void setElectricUsage(String electricUsage)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try
        {
            editor.remove(ELECTRIC_USAGE_KEY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        editor.putString(ELECTRIC_USAGE_KEY, electricUsage);
        editor.apply();
        this.electricUsage = electricUsage;
    }

    private static final String ELECTRIC_USAGE_KEY = "ELECTRIC_USAGE_KEY";

    public void setMobilePushNotificationId(String mobilePushNotificationId)
    {
        this.mobilePushNotificationId = mobilePushNotificationId;
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    public void setVehicleTypes(List<VehicleType> vehicleTypes)
    {
        this.vehicleTypes = vehicleTypes;
    }

    public List<Destinazioni> getDestinations()
    {
        return destinations;
    }

    public Boolean getShowWelcome()
    {
        return showWelcome;
    }

    public List<DrawerItem> getDrawerItems()
    {
        return drawerItems;
    }

    public String getCurrentView()
    {
        return currentView;
    }

    public String getElectricUsage()
    {
        return electricUsage;
    }

    public void setQuickTourRunning(boolean quickTourRunning)
    {
        this.quickTourRunning = quickTourRunning;
    }

    /**
     * Takes the Stato's rental list by reference, resets to LIBERO and persists the booking id.
     * Only the first rental sets the active view and the state, through the case-sensitive
     * valueOf. An empty list leaves the state LIBERO and the active view unchanged.
     */
    public void updateFromStato(Stato stato)
    {
        rentals = stato.getRentals();
        updateStateFromStatus(RentalState.LIBERO.toString());
        setBookingId(stato.getIdBooking());

        // Only the first rental of the state is evaluated.
        for (Rental rental : stato.getRentals())
        {
            // This check cannot fail here, because the state was just reset to LIBERO and the loop
            // stops after its first pass.
            if (!this.getRentalState().equals(RentalState.PICKUP))
            {
                String serviceType = rental.getServiceType();
                setActiveAppView(ServiceType.valueOf(serviceType));
                setRentalState(RentalState.valueOf(rental.getStatoNoleggio()));
            }

            if (getRentalState().equals(RentalState.PICKUP))
            {
                // Assigned directly rather than through setRecoveryRentalId, so the value is not
                // persisted and a later loadPreferences replaces it.
                this.recoveryRentalId = rental.getRentalId();
            }

            break;
        }

        DebugLog.debug("CarSharing", "STATO APPLICAZIONE AGGIORNATO: " + this);
    }

    /**
     * A null value removes the key, so loadPreferences reads it back as -1.
     */
    public void setRecoveryRentalId(Long recoveryRentalId)
    {
        this.recoveryRentalId = recoveryRentalId;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (recoveryRentalId != null)
        {
            editor.putLong("idNoleggioRecovery", recoveryRentalId);
        }
        else
        {
            editor.remove("idNoleggioRecovery");
        }
        editor.commit();
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setShowColonnineInMap(boolean showColonnineInMap)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RentalAppState.SET_SHOW_COLONNINE_IN_MAP, showColonnineInMap);
        editor.apply();
        this.showColonnineInMap = showColonnineInMap;
    }

    /**
     * Returns "" rather than null when no rental is in PICKUP.
     */
    public String getPickupServiceType()
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PICKUP.toString()))
            {
                return rental.getServiceType();
            }
        }

        return "";
    }

    public void setVehicleSelected(boolean vehicleSelected)
    {
        this.vehicleSelected = vehicleSelected;
    }

    public ErrorCodesDictionary getErrorCodesDictionary()
    {
        return errorCodesDictionary;
    }

    public void clearPendingId()
    {
        this.pendingId = null;
    }

    public ArrayList<AppView> getAppViews()
    {
        return appViews;
    }

    /**
     * Null booking ids on either side become -1 before comparing, so two null ids match. The
     * rentals are compared with List.equals, which depends on Rental.equals element by element.
     */
    public boolean isSameAsStato(Stato stato)
    {
        long oldBookingId = (this.getBookingId() != null) ? this.getBookingId() : -1;
        List<Rental> oldRentals = this.getRentals();

        long newBookingId = (stato.getIdBooking() != null) ? stato.getIdBooking() : -1;
        List<Rental> newRentals = stato.getRentals();

        return (oldBookingId == newBookingId && (oldRentals.equals(newRentals)));
    }

    public boolean isBookingCar(String serviceType)
    {
        return serviceType.equalsIgnoreCase(ServiceType.BOOKING_CAR.toString());
    }

    public void setLocationEnabled(boolean locationEnabled)
    {
        this.locationEnabled = locationEnabled;
    }

    /**
     * A null active network counts as offline, and so does a network that is present but not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setCurrentView(String currentView)
    {
        this.currentView = currentView;
    }

    public void setAskToSaveCredentials(boolean askToSaveCredentials)
    {
        this.askToSaveCredentials = askToSaveCredentials;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("chiedereAncoraDiSalvareCredenziali", askToSaveCredentials);
        editor.commit();
    }

    /**
     * Replaces the list without recomputing rentalState; call updateState or updateFromStato to
     * refresh the derived state.
     */
    public void setRentals(List<Rental> rentals)
    {
        this.rentals = rentals;
    }

    public void setRentalState(RentalState rentalState)
    {
        this.rentalState = rentalState;
    }

    /**
     * Sets the analytics user id, stores the app views and recomputes the active view, persists
     * the JSON, then updates electric usage. The rentals should already be loaded so that the
     * active view can follow a pickup rental.
     */
    public void updateContextApp(ContextApp contextApp)
    {

        AnalyticsUtil.getInstance().setUserId(contextApp.getAnalyticsTrackingId());

        Gson mapper = new Gson();

        storeAppViews(contextApp);

        String customJson = mapper.toJson(contextApp);
        storage.write("contextApp", customJson);

        updateElectricUsage(contextApp.getChargePointsUsage());
    }

    public void setRentalId(Long rentalId)
    {
        this.rentalId = rentalId;
    }

    /**
     * Takes the plate of the first booking whose vehicle has a non-empty plate; with no match, the
     * current plate is kept.
     */
    public void updatePlateFromBookings(ArrayList<BookingDetails> bookings)
    {
        for (BookingDetails booking : bookings)
        {
            if (booking.getVehicle() != null && booking.getVehicle().getPlate() != null && !booking.getVehicle().getPlate().equals(""))
            {
                setPlate(booking.getVehicle().getPlate());
                break;
            }
        }
    }

    public void setBookingId(Long bookingId)
    {
        this.bookingId = bookingId;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (bookingId != null)
        {
            editor.putLong("idBooking", bookingId);
        }
        else
        {
            editor.remove("idBooking");
        }
        editor.commit();
    }

    public void setDestinations(List<Destinazioni> destinations)
    {
        this.destinations = destinations;
    }

    public void setVehicle(Veicolo vehicle)
    {
        this.vehicle = vehicle;
    }

    public void setShowWelcome(Boolean showWelcome)
    {
        this.showWelcome = showWelcome;
    }

    /**
     * Builds a new list each time, replacing the old one. getAppViews must not return null,
     * because addAll rejects it.
     */
    private void storeAppViews(ContextApp contextApp)
    {
        this.appViews = new ArrayList<>();
        this.appViews.addAll(contextApp.getAppViews());
        updateActiveAppView();
    }

    public void setParkingLots(List<ParkingLot> parkingLots)
    {
        this.parkingLots = parkingLots;
    }

    public void setRentalDetail(RentalDetail rentalDetail)
    {
        this.rentalDetail = rentalDetail;
    }

    public String getActiveAppView()
    {
        Log.d("APPVIEW DEBUG", " activeAppView : " + activeAppView);
        return activeAppView;
    }

    public void setLoaded(Boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * The first dictionary is adopted as it comes; after that, only a strictly higher version
     * replaces it. With v3 stored, an incoming v3 is ignored and v4 is taken. The argument must be
     * non-null.
     */
    public void updateErrorCodesDictionary(ErrorCodesDictionary errorCodesDictionary)
    {
        if (this.errorCodesDictionary == null)
        {
            this.errorCodesDictionary = errorCodesDictionary;
        }

        if (errorCodesDictionary.getVersionNumber() > this.errorCodesDictionary.getVersionNumber())
        {
            this.errorCodesDictionary = errorCodesDictionary;
        }
    }

    /**
     * Both the service type and the PICKUP status are matched case-insensitively; the method
     * returns -1 when nothing matches.
     */
    public Long getPickupRentalIdForService(String serviceType)
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getServiceType().equalsIgnoreCase(serviceType) && rental.getStatoNoleggio().equalsIgnoreCase(RentalState.PICKUP.toString()))
            {
                return rental.getRentalId();
            }
        }

        return -1l;
    }

    /**
     * Shows the dialog first, then gives it to the DropoffReceiver behind the pending intent.
     * Start failures are only logged.
     */
    public void fetchErrorCodes(LoadingDialog loadingDialog)
    {
        try
        {
            loadingDialog.showLoading();
            DropoffReceiver dropoffReceiver = new DropoffReceiver(loadingDialog);
            PendingIntent pendingIntent = dropoffReceiver.getPendingIntent(context);
            new ErrorCodesDictionaryTask(pendingIntent, context).doExecute();
        }
        catch (Exception e)
        {
            DebugLog.error("ErrorCodesDictionaryTask ERROR", e.getMessage());
        }
    }

    /**
     * Stores the enum name; a null argument throws when toString is called on it.
     */
    public void setActiveAppView(ServiceType activeAppView)
    {
        Log.d("APPVIEW DEBUG", " activeAppView.toString() : " + activeAppView.toString());
        this.activeAppView = activeAppView.toString();
    }

    /**
     * Persists synchronously. A null item is serialized by Gson as JSON null instead of removing
     * the key.
     */
    public void setPendingItem(PublicPlaceholder pendingItem)
    {
        this.pendingItem = pendingItem;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson mapper = new Gson();
        String pendenzaJson = mapper.toJson(pendingItem);

        editor.putString("pendenza", pendenzaJson);
        editor.commit();
    }

    /**
     * Returns the first rental of the given type in any state, or -1 when none matches.
     */
    public Long getRentalIdForService(String serviceType)
    {
        for (Rental rental : this.rentals)
        {
            if (rental.getServiceType().equalsIgnoreCase(serviceType))
            {
                return rental.getRentalId();
            }
        }

        return -1l;
    }

    public void setDrawerItems(ArrayList<DrawerItem> drawerItems)
    {
        this.drawerItems = drawerItems;
    }

    /**
     * A linear scan by id. parkingLots must already be set and the vehicle's parkingLotId must be
     * non-null, since it is unboxed. Without a match the vehicle is left unchanged.
     */
    public void attachParkingLot(Veicolo vehicle)
    {
        Long parkingLotId = vehicle.getParkingLotId();

        for (ParkingLot parkingLot : this.parkingLots)
        {
            if (parkingLot.getId() == parkingLotId.longValue())
            {
                vehicle.setParkingLot(parkingLot);
                break;
            }
        }
    }

    /**
     * A stored value always takes priority. Only when none is stored are the usage flags mapped:
     * both → "BOTH", personal only → colonnine string, carsharing only → e_carsharing string,
     * neither → null, and that null is not saved. If the usage object or either flag is null, the
     * field keeps its previous value.
     */
    public void updateElectricUsage(ChargePointUsage chargePointsUsage)
    {

        final String colonnineString = getContext().getResources().getString(R.string.colonnine);
        final String carsharingString = getContext().getResources().getString(R.string.e_carsharing);

        String electricUsageKey = sharedPreferences.getString(ELECTRIC_USAGE_KEY, null);

        // TextUtils.isEmpty treats a stored "" the same as a missing key.
        if (TextUtils.isEmpty(electricUsageKey))
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (chargePointsUsage != null && chargePointsUsage.isCarsharingUsage() != null && chargePointsUsage.isPersonalUsage() != null)
            {
                if (chargePointsUsage.isPersonalUsage() && chargePointsUsage.isCarsharingUsage())
                {
                    editor.putString(ELECTRIC_USAGE_KEY, "BOTH");
                    editor.apply();
                    electricUsage = "BOTH";
                }
                else if (chargePointsUsage.isPersonalUsage())
                {
                    editor.putString(ELECTRIC_USAGE_KEY, colonnineString);
                    editor.apply();
                    electricUsage = colonnineString;
                }
                else if (chargePointsUsage.isCarsharingUsage())
                {
                    editor.putString(ELECTRIC_USAGE_KEY, carsharingString);
                    editor.apply();
                    electricUsage = carsharingString;
                }
                else
                {
                    electricUsage = null;
                }
            }
        }
        else
        {
            electricUsage = electricUsageKey;

        }
    }

    public void setPersonalChargeSessionId(int personalChargeSessionId)
    {
        this.personalChargeSessionId = personalChargeSessionId;
    }

    public void setOffline(boolean offline)
    {
        this.offline = offline;
    }
}
