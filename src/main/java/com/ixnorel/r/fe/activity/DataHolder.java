/*
 * Keeps app-wide state in static fields: the recent referrals, the referral being edited, the
 * logged-in physician, a profile picture, name-sorted filter maps, and lookup lists for countries,
 * specialities and super specialities. The current referral and user getters create an empty
 * object on first use, so they never return null. LookupRetrievalTask fills the lookup lists by
 * calling the setters from its onPostExecute, and GetFilterByTypeServiceTask fills the filter maps
 * the same way. The "WithHint" methods put a placeholder entry first and start a load when the
 * list is still null, and clean resets the recent referrals and a stored preference flag.
 */
package com.ixnorel.r.fe.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.FilterType;
import com.ixnorel.r.service.datamodel.PhyFilter;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataHolder {

    /**
     * The getter and setter for this list are synchronized on the class. clean() empties whatever
     * list is stored here in place, so a caller still holding that list from the getter sees it
     * emptied.
     */
    private static List<SimpleEnrollment> listOfRecentReferrals = new ArrayList<SimpleEnrollment>();
    private static Referral currentReferral;

    private static Bitmap profilePicture = null;

    /**
     * Each map is keyed by filter name, so iteration follows String order of the names.
     * GetFilterByTypeServiceTask replaces a whole map through its setter rather than adding
     * entries to it.
     */
    private static SortedMap<String, PhyFilter> specialityFilterMap = new TreeMap<String, PhyFilter>();
    private static SortedMap<String, PhyFilter> superSpecialityFilterMap = new TreeMap<String, PhyFilter>();
    private static SortedMap<String, PhyFilter> countryFilterMap = new TreeMap<String, PhyFilter>();


    private static Physician loggedInUser = null;

    /**
     * These stay null until the matching LookupRetrievalTask finishes, and the WithHint methods
     * read null as "not loaded yet".
     */
    private static List<Country> countries = null;
    private static List<Speciality> specialities = null;
    private static List<SuperSpeciality> superSpecialities = null;

    public static long lastSearchTotalCount = 0L;

    /**
     * The task gets no activity. The fetched data reaches the matching map through the task's
     * onPostExecute, not through a return value here.
     */
    private static void initFilterData(FilterType type){
        GetFilterByTypeServiceTask task
                = new GetFilterByTypeServiceTask(type, null);
        task.execute();
    }

    public static synchronized List<SimpleEnrollment> getListOfRecentReferrals() {
        return listOfRecentReferrals;
    }

    public static synchronized void setListOfRecentReferrals(List<SimpleEnrollment> listOfRecentReferrals) {
        DataHolder.listOfRecentReferrals = listOfRecentReferrals;
    }

    public static Bitmap getProfilePicture() {
        return profilePicture;
    }

    public static void setProfilePicture(Bitmap profilePicture) {
        DataHolder.profilePicture = profilePicture;
    }

    /**
     * When the field is null, a background fetch starts but this call still returns null. The
     * loaded map is only seen by later calls.
     */
    public static SortedMap<String, PhyFilter> getSpecialityFilterMap() {
        if(null == specialityFilterMap){
            initFilterData(FilterType.SPECIALITY);
        }
        return specialityFilterMap;
    }

    public static void setSpecialityFilterMap(SortedMap<String, PhyFilter> specialityFilterMap) {
        DataHolder.specialityFilterMap = specialityFilterMap;
    }

    public static SortedMap<String, PhyFilter> getSuperSpecialityFilterMap() {
        if(null == superSpecialityFilterMap) {
            initFilterData(FilterType.SUPER_SPECIALITY);
        }

        return superSpecialityFilterMap;
    }

    public static void setSuperSpecialityFilterMap(SortedMap<String, PhyFilter> superSpecialityFilterMap) {
        DataHolder.superSpecialityFilterMap = superSpecialityFilterMap;
    }

    public static SortedMap<String, PhyFilter> getCountryFilterMap() {
        if(null == countryFilterMap){
            initFilterData(FilterType.COUNTRY);
        }
        return countryFilterMap;
    }

    public static void setCountryFilterMap(SortedMap<String, PhyFilter> countryFilterMap) {
        DataHolder.countryFilterMap = countryFilterMap;
    }

    /**
     * The Referral is created on first use and shared by every caller until setCurrentReferral
     * replaces it. Setting null makes the next call create a fresh empty one.
     */
    public static Referral getCurrentReferral() {
        if (currentReferral == null) {
            currentReferral = new Referral();
        }
        return currentReferral;
    }

    public static void setCurrentReferral(Referral currentReferral) {
        DataHolder.currentReferral = currentReferral;
    }

    /**
     * The same lazy pattern applies here: before login data is set, callers get a blank Physician
     * instead of null.
     */
    public static Physician getLoggedInUser() {
        if(null == loggedInUser){
            loggedInUser = new Physician();
        }
        return loggedInUser;
    }

    public static void setLoggedInUser(Physician loggedInUser) {
        DataHolder.loggedInUser = loggedInUser;
    }

    /**
     * Each init method starts a LookupRetrievalTask for one lookup type. The task uses a cached
     * copy less than a day old or fetches from the server, stores the list here through the
     * setter, then notifies the callback if it is not null.
     */
    public static void initCountries(Context mContext, GenericCallback<List<? extends ServiceReturn>>  countryInitCallbackWithProgress){
        LookupRetrievalTask countryRetrievalTask = new LookupRetrievalTask(mContext);
        countryRetrievalTask.setCallback(countryInitCallbackWithProgress);
        countryRetrievalTask.execute("countries");
    }

    public static void initSpecialities(Context mContext,GenericCallback<List<? extends ServiceReturn>>  specialityInitCallbackWithProgress){
        LookupRetrievalTask specialityRetrievalTask = new LookupRetrievalTask(mContext);
        specialityRetrievalTask.setCallback(specialityInitCallbackWithProgress);
        specialityRetrievalTask.execute("specialities");
    }
    public static void initSuperSpecialities(Context mContext, GenericCallback<List<? extends ServiceReturn>>  subspecialityInitCallbackWithProgress){
        LookupRetrievalTask subspecialityRetrievalTask = new LookupRetrievalTask(mContext);
        subspecialityRetrievalTask.setCallback(subspecialityInitCallbackWithProgress);
        subspecialityRetrievalTask.execute("superspecialities");
    }

    public static List<Country> getCountries() {
        return countries;
    }

    public static void setCountries(List<Country> countries) {
        DataHolder.countries = countries;

    }

    public static List<Speciality> getSpecialities() {
        return specialities;
    }

    public static void setSpecialities(List<Speciality> specialities) {
        DataHolder.specialities = specialities;
    }

    public static List<SuperSpeciality> getSuperSpecialities() {
        return superSpecialities;
    }

    public static void setSuperSpecialities(List<SuperSpeciality> superSpecialities) {
        DataHolder.superSpecialities = superSpecialities;
    }

    /**
     * A new list is built on each call with the hint entry at index 0. Example: with hint "Select"
     * and three loaded specialities, the result has four entries. If nothing is loaded, it holds
     * only the hint and a load is started, so the caller must call again after the task finishes
     * to get the full list.
     */
    public static List<Speciality> getSpecialitiesWithHint(Context ctx, String hint){
        List<Speciality> list = new ArrayList<Speciality>();
        Speciality blank = new Speciality();
        blank.setName(hint);
        list.add(blank);
        if(getSpecialities() != null) {
            list.addAll(getSpecialities());
        }else{
            //If the List is not already loaded, start an asynctask to load the list.
            initSpecialities(ctx, null);
        }
        return list ;
    }

    public static List<SuperSpeciality> getSuperSpecialitiesWithHint(Context ctx, String hint){
        List<SuperSpeciality> list = new ArrayList<SuperSpeciality>();
        SuperSpeciality blank = new SuperSpeciality();
        blank.setName(hint);
        list.add(blank);
        if(getSuperSpecialities() != null) {
            list.addAll(getSuperSpecialities());
        }else{
            //If the List is not already loaded, start an asynctask to load the list.
            initSuperSpecialities(ctx, null);
        }
       return list ;
    }

    public static List<Country> getCountriesWithHint(Context ctx, String hint){
        List<Country> list = new ArrayList<Country>();
        Country blank = new Country();
        blank.setName(hint);
        list.add(blank);
        if(getCountries() != null) {
            list.addAll(getCountries());
        }else{
            //If the List is not already loaded, start an asynctask to load the list.
            initCountries(ctx, null);
        }
        return list ;
    }

    /**
     * Other state is left as it is, including the user, referral, lookups and filter maps.
     * commit() writes synchronously, so "registration_id_sent" is gone before this returns.
     */
    public static void clean(Context context){
        if(null != listOfRecentReferrals)
            listOfRecentReferrals.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove("registration_id_sent").commit();
    }
}
