/*
 * Stores login, profile, office, registration and tracking values in the private preference file
 * FM_RegLib_Pref. Each setter writes its keys through one shared editor and then calls commit, so
 * the write is synchronous and visible to later reads through any instance. Callers pass the
 * public key constants to getDetail or getTracking. Only an instance built with a Context can read
 * or write; the no-argument constructor leaves pref and editor null, and so does a failed
 * getSharedPreferences call.
 */
package com.zalriza.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilLibSessionMgr 
{
	
	private static final String REG_LIB_PREF_NAME = "FM_RegLib_Pref";		// Preference file name
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    
    // Key Values
    
    private static final String IS_REGISTERD				="IS_REGISTERD";
    
    public static final String LOGIN_USER_USERNAME			="usename";
    public static final String LOGIN_USER_ISACTIVE			="IsActive";
    public static final String LOGIN_USER_DOJ				="DOJ";
    public static final String LOGIN_USER_DOB				="DOB";
    public static final String LOGIN_USER_FIRSTNAME			="FirstName";
    public static final String LOGIN_USER_LASTNAME			="LastName";
    public static final String LOGIN_USER_EMAIL			="EmailId";
    public static final String LOGIN_USER_CREATEDB			="CreatedBy";
    public static final String LOGIN_USER_ADDRESS			="Address";
    public static final String LOGIN_USER_MOB1				="Mobile1";
    public static final String LOGIN_USER_MOB2				="Mobile2";
    /**
     * Two similar company keys exist: CompanyId is written by setProfileDetails and companyid by
     * setLoginUserDetails; roleid and RoleId split the same way. Read back with the key the value
     * was stored under.
     */
    public static final String LOGIN_USER_COMP_ID				="CompanyId";
    public static final String LOGIN_USER_OFFICE_ID				="office_id";
    public static final String LOGIN_USER_COMPANY_ID				="companyid";
    /**
     * Office coordinates are kept as text, so callers must parse them.
     */
    public static final String LOGIN_USER_LAT				="Lattitude";
    public static final String LOGIN_USER_LONG				="Longitude";
    public static final String LOGIN_USER_OFFICENAME			="Officename";
    public static final String LOGIN_USER_ROLE_ID			="roleid";
    public static final String LOGIN_USER_ROLE_ID_PRO			="RoleId";
    public static final String LOGIN_USER_IMEI				="imei_number";
    public static final String LOGIN_USER_EMP_CODE				="emp_code";
    public static final String LOGIN_USER_USRCODE				="usercode";
    public static final String LAST_SAVED_DATE				="last_saved_date";
    /**
     * These tracking keys are read through getTracking, whose default is "0", so an unsaved value
     * still parses as zero.
     */
    public static final String TrackingLat				="fieldLat";
    public static final String TrackingLon				="fiedlLon";
    public static final String TrackingTimeOld				="fiedltrackTime";

    
    /**
     * Constructor for the UtilLibSessionMgr
     */
    public UtilLibSessionMgr (){
    }

    /**
     * Constructor for the UtilLibSessionMgr
     */
    public UtilLibSessionMgr(Context context)
    {
    	try {
			pref = context.getSharedPreferences(REG_LIB_PREF_NAME, Context.MODE_PRIVATE);
	        editor = pref.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void setIsRegistered(boolean isRegistered){
    	editor.putBoolean(IS_REGISTERD, isRegistered);
        editor.commit();
    }

	public boolean getIsRegisterdStatus(){
		return pref.getBoolean(IS_REGISTERD, false);
    }
	
	/**
	 * Rewrites all seven login keys in one commit; a null argument acts as removing that key, so
	 * getDetail then returns "".
	 */
	public void setLoginUserDetails(String UserCode, String UserName, String RoleId,
                                    String CompanyId, String IMEI,String EmployeeCode,String officeId){
    	editor.putString(LOGIN_USER_USRCODE, UserCode);
    	editor.putString(LOGIN_USER_USERNAME, UserName);
    	editor.putString(LOGIN_USER_ROLE_ID, RoleId);
    	editor.putString(LOGIN_USER_COMPANY_ID, CompanyId);
		editor.putString(LOGIN_USER_IMEI, IMEI);
        editor.putString(LOGIN_USER_EMP_CODE, EmployeeCode);
        editor.putString(LOGIN_USER_OFFICE_ID, officeId);

        editor.commit();
    }
	
	/**
	 * Stores the twelve profile values in one commit. CompanyId and RoleId go under keys separate
	 * from the login ones, so both copies can differ.
	 */
	public void setProfileDetails(String FirstName, String LastName,
			String DOB, String DOJ, String Mobile1, String Mobile2,
			String EmailId, String Address, String CompanyId, String RoleId,
			String IsActive, String CreatedBy){
		editor.putString(LOGIN_USER_FIRSTNAME, FirstName);
    	editor.putString(LOGIN_USER_LASTNAME, LastName);
    	editor.putString(LOGIN_USER_DOB, DOB);
    	editor.putString(LOGIN_USER_DOJ, DOJ);
		editor.putString(LOGIN_USER_MOB1, Mobile1);
        editor.putString(LOGIN_USER_MOB2, Mobile2);
        editor.putString(LOGIN_USER_EMAIL, EmailId);
        editor.putString(LOGIN_USER_ADDRESS, Address);
        editor.putString(LOGIN_USER_COMP_ID, CompanyId);
		editor.putString(LOGIN_USER_ROLE_ID_PRO, RoleId);
		editor.putString(LOGIN_USER_ISACTIVE, IsActive);
		editor.putString(LOGIN_USER_CREATEDB, CreatedBy);
        editor.commit();
    }

	public void setOfficeDetails(String Lattitude,String Longitude, String Officename){
		editor.putString(LOGIN_USER_LAT, Lattitude);
		editor.putString(LOGIN_USER_LONG, Longitude);
		editor.putString(LOGIN_USER_OFFICENAME, Officename);
		editor.commit();
	}
	
	/**
	 * Removes every key in the file, including the registration flag, office and tracking values,
	 * not only the login data.
	 */
	public void clearSession()
    {
    	editor.clear();
    	editor.commit();
    }

    /**
	 * Get a specific setting from the current session by passing the key name.
	 * @param key - String - key name
	 * @return value - String
	 */

	public String getDetail(String key) {
        return pref.getString(key, "");
    }

	/**
	 * Save the last saved date
	 * @param sche - String
	 */
	public void saveLastSavedDate(String sche)
	{
		// The date is stored exactly as passed, so its format is whatever the caller uses.
		editor.putString(LAST_SAVED_DATE, sche);
		editor.commit();
	}
	public void saveTrackingLat(String lat)
	{
		editor.putString(TrackingLat, lat);
		editor.commit();
	}

	public void saveTrackingTime(String time)
	{
		editor.putString(TrackingTimeOld, time);
		editor.commit();
	}

	public void saveTrackingLon(String lon)
	{
		editor.putString(TrackingLon, lon);
		editor.commit();
	}

	/**
	 * Works for any key, defaulting to "0"; e.g. getTracking(TrackingLat) before any
	 * saveTrackingLat call gives "0".
	 */
	public String getTracking(String key)
	{
		return pref.getString(key, "0");
	}

}
