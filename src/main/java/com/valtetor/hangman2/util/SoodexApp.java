/*
 * Acts as the Android application object and as a static toolkit for the rest of the app:
 * preferences, sound and tips flags, version info, lazily created game objects, number formatting
 * and crash reporting. onCreate must run first, because it sets the shared context, preferences
 * and editor that nearly every static method reads, then decides plainMode and builds the game
 * objects. Values are stored under their own key, encrypted with WordHashes and the app hash
 * resource. Unless plainMode is set, reads fall back to an older layout whose key name is itself
 * encrypted with MiscUtils, and writes delete that older copy.
 */
package com.valtetor.hangman2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.progress.AchievementCatalog;
import app.progress.GameStats;

import app.game.ScoreTracker;
import app.hangman.store.AnalyticsHelper;
import app.hangman.store.GameDatabase;
import app.hangman.store.LanguageManager;
import app.util.MiscUtils;
import app.util.hash.WordHashes;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtetor.hangman2.R;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class SoodexApp extends MultiDexApplication  {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> publishPermissions = Arrays.asList("publish_actions");
    public static JSONArray jsonData;

    public static boolean debugMode;

    private Set<String> grantedPermissions;

    private static List<String> permissionList;
    private static GameStats gameStats;
    private static AchievementCatalog achievementCatalog;
    private static ScoreTracker scoreTracker;
    private static LanguageManager languageManager;
    private static MediaPlayer clickPlayer;
    private static Context appContext;
    private static Boolean soundOn;
    private static Boolean tipsOn;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static int versionCode = -1;
    private static String packageName;
    private static String versionName;
    private static GameDatabase database;
    private static String serviceUrl;
    private static boolean facebookConnected;
    /**
     * Set only by a successful loadSettings; while false, the lazy getters below keep trying
     * initServices.
     */
    public static boolean initDone;
    /**
     * True only while initServices runs, so getters called during it do not start it again.
     */
    public static boolean initializing;
    public static boolean ratingDialogShown;
    /**
     * Set from isFirstRun in onCreate: true for a fresh install, which has no older-layout entries
     * to look up or delete.
     */
    private static boolean plainMode = false;

    static {
        Arrays.asList(new String[]{"public_profile", "user_friends"});
    }

    /**
     * Null means GameDatabase was obtained. A failure with no message still gives the non-null
     * text "null", so callers only need to test for null.
     */
    public static String getInitError() {
        try{
            GameDatabase.getInstance();
            return null;
        }
        catch(Exception ex) {
            return String.valueOf(ex.getMessage());
        }

    }

    /**
     * Caches the sound and tips flags from preferences. initDone becomes true only when both reads
     * succeed; a failure is reported and leaves initDone false so a later getter retries.
     */
    public static boolean loadSettings(boolean bForce){
        try
        {
            //Seteo variables necesarias para sonido
            soundOn = getBool("sp043", true);
            tipsOn = getBool("sp044", true);
        }
        catch (Exception ex)
        {
            reportError(ex);
            return false;
        }
        initDone = true;
        return true;
    }

    /**
     * Fills versionName, packageName and versionCode for the getters below, which call it only
     * while their field is unset. Any failure is reported and leaves the remaining fields
     * untouched.
     */
    public static void loadAppInfo(){
        try{
            Context context = getAppContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = "v" + pInfo.versionName;
            int installedVersionCode = pInfo.versionCode;
            SoodexApp.versionCode = 30;
            packageName = pInfo.packageName;
            String myAppID = context.getResources().getString(R.string.MY_APP_ID);
            String myAppHash = context.getResources().getString(R.string.MY_APP_HASH);
            String appName = context.getResources().getString(R.string.app_name);

        }catch(Exception e){
            reportError(e);
        }
    }

    /*PREFERENCIAS PONIENDO TODA LA LOGICA*/
    public static int countRows(String sTableName)
    {
        // The count is aliased as "cantidad" and read back by that name below. The table name is
        // joined into the SQL as is, so callers must pass a real table name.
        String sSql = "select count(*) [cantidad] from " + sTableName;
        GameDatabase db;
        try {
            db = database = GameDatabase.getInstance();
        }
        catch(Exception ex){
            // No database gives 0 without a report, unlike a failed query below.
            return 0;
        }
        Cursor cursor = null;
        try
        {
            cursor = db.query(sSql);
        }
        catch(Exception ex){
            reportError(ex);
            sSql = "select count(*) [cantidad] from "+sTableName;
            // A failed query and an empty result both set the sp015 flag and return 0, so 0 can
            // mean "no rows" or "error".
            putBool("sp015", true);

            return 0;
        }
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            int count = cursor.getInt(cursor.getColumnIndex("cantidad"));
            cursor.close();
            return count;
        }
        if (cursor != null)
            cursor.close();
        putBool("sp015", true);
        return 0;
    }
    /**
     * If the text is missing, the default's text comes back and is parsed, e.g. getInt("k", 5)
     * gives 5. A null from a failed older-layout lookup becomes 0, not the default; text that is
     * not a number throws NumberFormatException.
     */
    public static int getInt(String key, int defaultInt) {
        String sNumero = getPref(key, String.valueOf(defaultInt));
        if(sNumero == null){
            sNumero = "0";
        }
        return  Integer.valueOf(sNumero);
    }
    public static long getLong(String key, long defaultInt) {
        String sNumero = getPref(key, String.valueOf(defaultInt));
        if(sNumero == null){
            sNumero = "0";
        }
        return  Long.valueOf(sNumero);
    }
    /**
     * Three cases: a value under the plain key is decrypted with WordHashes; otherwise, unless
     * plainMode is set, the older-layout copy is tried; otherwise the default is returned unread.
     */
    public static String getPref(String key, String defaultValue){
        if(prefs.contains(key)) {
            return readSecurePref(key, defaultValue);
        }
        else if(!plainMode) {
            return getDecryptedPref(key, defaultValue);
        }
        else {
            return defaultValue;
        }
    }
    public static boolean getBool(String key, boolean defaultInt) {
        String sVal = getPref(key, String.valueOf(defaultInt));
        if(sVal == null){ sVal = "false";}
        return  Boolean.valueOf(sVal);
    }
    /**
     * The older layout stores values under the MiscUtils encryption of the key with newlines
     * stripped, so the same encryption rebuilds the stored key name. Returns null if that
     * encryption fails.
     */
    private static String getDecryptedPref(String key, String defaultInt) {
        String sDatosDesenciptados;

        try {
            String sClave = MiscUtils.encryptString(getAppContext().getString(R.string.MY_APP_HASH), key).replace("\n", "");
            sDatosDesenciptados = prefs.getString(sClave, defaultInt);
        }
        catch (Exception ex) {
            return null;
        }
        // A stored text equal to the default is treated as absent and returned without decryption.
        // Decryption runs with the stripped newline appended back; if it fails, the raw stored
        // text is returned.
        if (sDatosDesenciptados != null && !sDatosDesenciptados.equals(defaultInt))
        {
            try {
                sDatosDesenciptados = MiscUtils.decryptString(getAppContext().getString(R.string.MY_APP_HASH), sDatosDesenciptados + "\n");
            }
            catch(Exception ex){}
        }
        return sDatosDesenciptados;
    }
    private static String readSecurePref(String key, String defaultInt) {
        String sClave = getAppContext().getString(R.string.MY_APP_HASH);
        String sDatosEncriptados = prefs.getString(key, defaultInt);
        String sDatosDesenciptados;
        if (sDatosEncriptados != defaultInt)
        {
            try {
                sDatosDesenciptados = WordHashes.decrypt(sClave, sDatosEncriptados);
            }
            catch(Exception ex){
                reportError(ex);
                // On failure the still-encrypted stored text is returned instead of the default,
                // and the error is reported.
                return sDatosEncriptados;
            }
        }
        else
        {
            sDatosDesenciptados = sDatosEncriptados;
        }
        return sDatosDesenciptados;
    }
    /**
     * Used both for plain keys and for older-layout encrypted key names. commit writes
     * synchronously before returning.
     */
    public static void removePref(String key){
        try{
            prefsEditor.remove(key);
            prefsEditor.commit();
        }catch(Exception e){
            reportError(e);
        }
    }
    public static boolean isTipsOn(){
        if(tipsOn == null){
            tipsOn = getBool("sp044",true);
        }
        return tipsOn;
    }
    /**
     * tipsOn must already be loaded by isTipsOn or loadSettings. Comparing against a null
     * Boolean throws NullPointerException.
     */
    public static void setTipsOn(boolean bValue){
        if(bValue != tipsOn){
            putBool("sp044", bValue);
            tipsOn = bValue;
        }
    }
    /**
     * Walks the tree depth-first, clearing each background drawable's callback, then empties each
     * group after its children are visited. Views that are not groups return before the cast
     * below, and an error during the walk is reported and skips removeAllViews.
     */
    public static void recycleView(View view) {
        try {


            if(view == null)
                return;

            if(view.getBackground() != null)
                view.getBackground().setCallback(null);

            if(!(view instanceof ViewGroup))
                return;

            for( int i = 0; i < ((ViewGroup)view).getChildCount(); i++ )
                recycleView(((ViewGroup)view).getChildAt(i));
        }
        catch (Exception ex)
        {
            reportError(ex);
            return;
        }
        try
        {
            ((ViewGroup)view).removeAllViews();
        }
        catch(Exception ex){}
    }

    //SETEO DE DATOS
    public static void putInt(String key, int value){
        putPref(key, String.valueOf(value));
    }
    public static void putLong(String key, long value){
        putPref(key, String.valueOf(value));
    }
    /**
     * The value is always written encrypted under the plain key. If encryption fails, nothing is
     * written and any older-layout copy is kept. Otherwise, unless plainMode is set, the older
     * copy is then removed so only one entry remains for the key.
     */
    public static void putPref(String key, String value){
        String sAux;
        try
        {
            sAux = WordHashes.encrypt(getAppContext().getString(R.string.MY_APP_HASH), value);
        }
        catch (Exception ex)
        {
            reportError(ex);
            return;
        }
        prefsEditor.putString(key, sAux);
        prefsEditor.commit();
        if(!plainMode) {
            try {
                String sClave = MiscUtils.encryptString(getAppContext().getString(R.string.MY_APP_HASH), key).replace("\n", "");
                if (prefs.contains(sClave)) {
                    removePref(sClave);
                }
            }
            catch (Exception ex) {}
        }
    }
    public static void putBool(String key, boolean value){
        putPref(key, String.valueOf(value));
    }
    /**
     * Runs the same database probe as getInitError, but on failure it also sets the sp015 flag and
     * reports the error.
     */
    public static boolean isDatabaseReady(){
        try{
            GameDatabase.getInstance();
        }
        catch(Exception ex) {
            putBool("sp015", true);
            reportError(ex);
            return false;
        }
        return true;
    }
    /**
     * Calls initServices only until initDone is set; its result is not passed on, and true is
     * returned in every case.
     */
    public static boolean initIfNeeded(String sUrl){
        if(!initDone) {
            initServices();
        }
        return true;
    }
    /**
     * Probes the database twice, first silently through getInitError and then through
     * isDatabaseReady, which records failures; only then are settings loaded. The initializing
     * flag brackets the whole run.
     */
    private static boolean initServices(){
        boolean bRet = false;
        initializing = true;


        if(getInitError() == null) {
            try {
                if(isDatabaseReady()) {
                    //SETEO DE VARIABLES GENERALES REQUERIDAS POR EL JUEGO
                    bRet = loadSettings(false);
                }
            } catch(Exception ex) {
                bRet = false;
            }
        }
        initializing = false;
        return bRet;
    }
    /**
     * setBackgroundResource can replace the view's padding with the new drawable's own padding, so
     * the four values are saved first and restored after.
     */
    public static final void applyBackgroundPadded(int resId, View view)
    {
        int bottom = view.getPaddingBottom();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int top = view.getPaddingTop();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    //METODOS PARA BOTON SONIDO
    public static boolean isSoundOn(){
        if(soundOn == null){
            soundOn =getBool("sp043",true);
        }
        return soundOn;
    }
    /**
     * Loads the cache first so the negation never meets a null Boolean, then saves the flipped
     * value.
     */
    public static void toggleSound(){
        if(soundOn == null){
            soundOn =getBool("sp043",true);
        }
        soundOn = !soundOn;
        putBool("sp043", soundOn);
    }
    public static int getSoundIcon(){
        if(isSoundOn()){return R.drawable.btn_setup_sound_on;}
        return R.drawable.btn_setup_sound_off;
    }
    /**
     * A single player is created on first use and reused. A click while it is still playing is
     * dropped instead of restarting the sound. Any failure while creating or starting the player
     * is swallowed, so the click is just silent.
     */
    public static void playClick() {
        if (isSoundOn()) {
            try
            {
                if (clickPlayer == null) {
                    clickPlayer = MediaPlayer.create(appContext, R.raw.btn_click);
                }
                if(!clickPlayer.isPlaying()){
                    clickPlayer.start();
                }
            }
            catch(Exception ex){}
        }
    }

    //GETTERS
    public static String getGpUrl(){
        // loadAppInfo runs only for its side effects; the URL itself comes from a string resource.
        if(versionName == null){
            loadAppInfo();
        }
        Context context = getAppContext();
        return context.getString(R.string.GP_URL);
    }
    public static String getAppPackage(){
        if(packageName == null){
            loadAppInfo();
        }
        return packageName;
    }
    public static int getVersionCode(){
        // versionCode starts at -1, so the first call loads the app info.
        if(versionCode < 0){
            loadAppInfo();
        }
        return versionCode;
    }
    public static ScoreTracker getChallengeData() {
        // The game-object getters start initServices unless it has finished or is running, and
        // create the object if onCreate has not.
        if(!initDone && !initializing) {
            initServices();
        }
        if (scoreTracker == null) {
            scoreTracker = new ScoreTracker();
        }
        return scoreTracker;
    }
    /**
     * Unlike the other game-object getters, this one never starts initServices.
     */
    public static LanguageManager getLanguageManager(){
        if (languageManager == null) {
            languageManager = new LanguageManager();
        }
        return languageManager;
    }
    public static AchievementCatalog getAchievementCatalog(){
        if(!initDone && !initializing) {
            initServices();
        }
        if (achievementCatalog == null) {
            achievementCatalog = new AchievementCatalog();
        }
        return achievementCatalog;
    }
    public static GameStats getGameStats() {
        if(!initDone && !initializing) {
            initServices();
        }
        if (gameStats == null) {
            gameStats = new GameStats();
        }
        return gameStats;
    }
    public static Context getAppContext() {
        return appContext;
    }
    public static String getServiceUrl(){
        if(serviceUrl == null){ loadServiceUrl(); }
        return serviceUrl;
    }
    public static void loadServiceUrl(){
        serviceUrl = getAppContext().getString(R.string.URL_SOODEX_SERVICE);
    }

    //FORMATOS
    //Formatea numeros, separando en miles
    public static String formatNumber(int value){

        String sOrigen = String.valueOf(value);
        String sResultado = "";
        String sSeparator;
        String sNro = "";
        int iMaxRows;
        try {
            sSeparator = languageManager.getGroupingSeparator();
            iMaxRows = languageManager.getMaxUngroupedDigits();
            while (sOrigen.length() > 0) {
                if (sOrigen.length() > iMaxRows) {
                    sNro = sSeparator + sOrigen.substring(sOrigen.length() - 3, sOrigen.length());
                    sResultado = sNro + sResultado;
                    sOrigen = sOrigen.substring(0, sOrigen.length() - 3);
                }
                else{
                    sNro = sOrigen;
                    sResultado = sNro + sResultado;
                    sOrigen = "";
                }
            }

            return sResultado;
        }
        catch(Exception ex){
            return sOrigen;
        }
    }
    public static String formatNumberString(String sValue){
        // Text that is not a whole number throws NumberFormatException here, before formatNumber's
        // own catch.
        int iValue = Integer.valueOf(sValue);
        return formatNumber(iValue);
    }

    //ERRORES DE APLICACIÓN
    public static void reportError(Throwable exception) {
        reportErrorWithTag(exception, null);
    }

    /**
     * The tag is logged before the exception is recorded, so it appears in the log attached to
     * that report.
     */
    public static void reportErrorWithTag(Throwable exception, String tag) {
        if(tag != null){
            FirebaseCrashlytics.getInstance().log(tag);
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Any failure, such as a null context before onCreate, is caught and gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            android.content.Context context = getAppContext();
            context.getApplicationContext();
            ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            boolean conectado =  connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isConnected();
            if(conectado) return true;
        }
        catch(Exception ex){ }

        return false;
    }

    //METODOS DE CARGA INICIAL DE LA APP
    private boolean isFirstRun(){
        boolean bFirstRun;
        if(prefs.contains("uspev2")) {
            return prefs.getBoolean("uspev2", false);
        }
        else {
            String sKey = null;
            try{
                sKey = MiscUtils.encryptString(getAppContext().getString(R.string.MY_APP_HASH), "sp009").replace("\n", "");
            }
            catch(Exception ex){}

            // plainMode is still false during this call, so putPref below also looks for an
            // older-layout copy of the migration key.
            bFirstRun = !prefs.contains(sKey);
            // Preferences of the older version: the menu shows the migration notice once.
            if (!bFirstRun)
                putPref(MigrationHelper.PREF_MIGRATION_STATUS, "1");
            prefsEditor.putBoolean("uspev2", bFirstRun);
            prefsEditor.commit();
            return bFirstRun;
        }
    }

    public boolean isFacebookConnected(){ return SoodexApp.facebookConnected; }

    public void setFacebookConnected(boolean facebookConnected){ SoodexApp.facebookConnected = facebookConnected; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before classes from secondary dex files are loaded on
        // older Android versions.
        MultiDex.install(this);
    }

    /**
     * Falls back to the application context if onCreate has not yet set appContext.
     */
    public Context getCurrentContext() {
        if(appContext == null) {
            appContext = getApplicationContext();
        }
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The context, preferences and editor must be set before isFirstRun, which reads and
        // writes preferences through them.
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(appContext);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();

        plainMode = isFirstRun();

        // Built eagerly here; the lazy getters still start initServices on first use.
        gameStats = new GameStats();
        achievementCatalog = new AchievementCatalog();
        scoreTracker = new ScoreTracker();
        languageManager = new LanguageManager();
        languageManager.applyLocale(null);
    }
    public List<String> getPermissions() {
        return SoodexApp.permissionList;
    }
    public void setGrantedPermissions(Set<String> permissions) {
        this.grantedPermissions = permissions;
    }
    /**
     * No granted set yet means false, even for an empty request list.
     */
    public boolean hasAllPermissions(List<String> miPermisosFacebook) {
        return (this.grantedPermissions != null) ?  this.grantedPermissions.containsAll(miPermisosFacebook) : false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void logEvent(String category, String action) {}

    /**
     * Sends an analytics "screen_view" event naming the screen.
     */
    public static void trackScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        AnalyticsHelper.logEvent("screen_view", params);
    }
}
