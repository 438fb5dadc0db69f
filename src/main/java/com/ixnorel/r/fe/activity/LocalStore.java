/*
 * Thin wrapper over the private "localStore" SharedPreferences file that saves and reads a
 * physician id and a filter-applied flag. Each setter commits at once through the single editor
 * made in the constructor. Getters return an empty string or false when nothing is stored.
 */
package com.ixnorel.r.fe.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {


    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static final String SP_NAME = "localStore";

    public LocalStore(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(SP_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setPhysicianId(String phyId){
        editor.putString("physicianId", phyId);
        editor.commit();
    }

    public String getPhysicianId(){
        return pref.getString("physicianId", "");
    }

    public void setFilterApplied(boolean isfilterApplied){
        editor.putBoolean("filter",isfilterApplied);
        editor.commit();
    }

    public boolean getFilterApplied(){
        return pref.getBoolean("filter",false);
    }

}
