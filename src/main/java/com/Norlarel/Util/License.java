package com.Norlarel.Util;

import com.Norlarel.CommonDialogs.ApplicationFrame;

import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;

/**
 * Class to assist in keeping track of if application is licensed
 */

public final class License
{
	private static final String licenseID        = "{59218D0B-747F-468d-9D6F-5D463696BFBB}";
	private static final String keyID            = "{BBD9DED8-6FC4-4091-8051-7946424332CE}";
	private static final String licenseToID      = "{B5320187-63A0-4446-BF8D-972263B53D5A}";
	private static final String licenceVerID     = "{76815E76-4668-4927-8543-AEF0F50EB6EE}";
	private static final String installDateID    = "{591699A1-6F70-4df8-9610-FC8F1996AE6C}";
	private static final String installVersionID = "{9E4887F7-C197-46f5-8255-20B1CB426709}";
	private static final String extendedID       = "{1399995F-1F62-4203e-B003-3532668891C0}";
	private static final String curVersionID     = "{8C0C26E6-2451-47db-A651-BBC68E4C6C8D}";
	private static final String curVersionDateID = "{BFAF41A7-B7E7-4f6f-8206-483369E64186}";

	private static final String prefsRoot =
			ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/" +
			licenseID + "/";

	private static boolean isCurrentLicensed = false;
	private static long milisToDays = 1000 * 60 * 60 * 24;

	/**
	 * Determine if there is a currently valid license key
	 *
	 * @param programID current programID
	 * @param version current version of application
	 * @return true if licensed
	 */
	public static boolean isLicensed(String programID, String version)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
		String licenseKey = getLicenseKey(programID);
		if (licenseKey.length() == 0) return false;

		isCurrentLicensed = checkKey(programID, version, getLicensedToName(programID), licenseKey);
		return isCurrentLicensed;
	}

	/**
	 * Used to remove existing license key
	 *
	 * @param programID current programID
	 */
	public static final void unregister(String programID)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
		prefs.put(installVersionID, "");
		prefs.put(licenceVerID, "");
		prefs.put(licenseToID, "");
		prefs.put(keyID, "");
	}

	/**
	 * Used to extend trial period.  Only works if extension has not already
	 * been used
	 *
	 * @param programID current programID
	 * @param version current version
	 */
	public static final void extend(String programID, String version)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
		if (isLicensed(programID, version)) return;

		String expired = prefs.get(extendedID, "1F62");
		if (expired.equals("1F62"))
			prefs.put(extendedID, "4203e");
	}

	/**
	 * Determine if we're currently licensed based on last check.
	 * Caller is responsible for first calling isLicense(programID, version)
	 * to set variable
	 *
	 * @return true if already currently licensed
	 */
	public static final boolean isCurrentLicensed()
	{
		return isCurrentLicensed;
	}

	/**
	 * Try key
	 *
	 * @param programID current program ID
	 * @param version current version
	 * @param licenseTo name the customer licensed to
	 * @param licenseKey the 20 character license key
	 * @return true if the key is valid, else false
	 */

	public static boolean checkKey(String programID, String version, String licenseTo, String licenseKey)
    {
        try {
	        if (licenseTo.length() < 5) return false;
	        if (licenseTo.length() > 30) licenseTo = licenseTo.substring(0, 30);
	        if (licenseKey.length() != 20) return false;
	        licenseKey = licenseKey.toLowerCase();

	        String firstTwoChars = Integer.toHexString(licenseTo.charAt(0) + licenseTo.charAt(licenseTo.length() - 1));

	        if (firstTwoChars.length() == 1) firstTwoChars = "0" + firstTwoChars;
	        if (!firstTwoChars.equals(licenseKey.substring(0, 2))) return false;


	        String codeCreationTimeString = licenseKey.substring(2, 10);
	        long codeCreationTime = Long.parseLong(codeCreationTimeString, 16) * 1000;
	        long curTime = new Date().getTime();
	        // Reject keys created too early or more than five days in the future

	        if (codeCreationTime < 44676000000L) return false;
	        if (codeCreationTime > curTime) {
		        if ((codeCreationTime - curTime) > 432000000L) return false;
	        }

	        int sumOfChars = 0;
	        int licenseToLength = licenseTo.length();
	        for (int i = 0; i < licenseToLength; i++)
		        sumOfChars += licenseTo.charAt(i);

	        String sumOfCharsKey = Integer.toHexString(sumOfChars);
	        if (sumOfCharsKey.length() == 1) sumOfCharsKey = "00" + sumOfCharsKey;
	        else if (sumOfCharsKey.length() == 2) sumOfCharsKey = "0" + sumOfCharsKey;

	        if (!sumOfCharsKey.equals(licenseKey.substring(10, 13))) return false;

	        String firstCharInCode = licenseKey.substring(0, 1);

	        String testChar;
	        if (firstCharInCode.equals("0") || firstCharInCode.equals("2") || firstCharInCode.equals("4") || firstCharInCode.equals("6") || firstCharInCode.equals("8") ||
		        firstCharInCode.equals("a") || firstCharInCode.equals("c") || firstCharInCode.equals("e"))
		        testChar = Integer.toHexString(licenseTo.charAt(0));
	        else
		        testChar = Integer.toHexString(licenseTo.charAt(licenseTo.length() -1));

	        if (!testChar.equals(licenseKey.substring(13, 15))) return false;

	        int randomCharPos = Integer.parseInt(licenseKey.substring(15, 16), 16);

	        String paddedString = licenseTo + licenseTo + licenseTo + licenseTo;
	        String randomCharCode = Integer.toHexString(paddedString.charAt(randomCharPos));
	        if (!randomCharCode.equals(licenseKey.substring(16, 18))) return false;


	        String programKey = "";
	        if (programID.equals("{85BC0242-96FE-4bcb-8219-85B057510FA5}")) programKey = "85";
	        else if (programID.equals("{8B0FECEB-CCCB-4841-A430-96FE2665A8D5}")) programKey = "8d";
	        else if (programID.equals("{2DA289EE-122D-410D-8F40-99B1347FAFE9}")) programKey = "2d";
	        else if (programID.equals("{4A8D06F2-7D8A-4CD3-BDAC-F8221FFB43D9}")) programKey = "4a";
	        else if (programID.equals("{6D28837E-D2AD-4077-AB4A-7A16E241D1A9}")) programKey = "a9";
	        else if (programID.equals("{0DD9D682-3CF8-42f1-B356-22C71986EBC6}")) programKey = "c6";
	        else if (programID.equals("{6B55337B-E488-4D97-B3CF-9E53F279D1C7}")) programKey = "6b";
	        else if (programID.equals("{BA9833FF-16FD-4d6c-8423-F38FE1A1D9E7}")) programKey = "ba";
	        else if (programID.equals("{78C98718-73A0-4e4b-ACC4-CA6B4B5E9F52}")) programKey = "52";
	        else if (programID.equals("{37996C91-B605-4c73-B3C0-7449FD4D4303}")) programKey = "03";
	        else if (programID.equals("{F0859AAE-0AF2-4e15-BACE-872B8B58580B}")) programKey = "f0";
	        else if (programID.equals("{784F4FE1-5681-472a-B267-78A98724BAF8}")) programKey = "47";
            else if (programID.equals("{1100B526-32D3-43f5-9923-A7FBB842B17D}")) programKey = "11";

	        if (programKey.equals(licenseKey.substring(18, 20))) return true;
	        return false;
        } catch (Exception e) {
            ErrorUtils.showMessage("Unexpected Error" + e);
            return false;
        }
    }

	/**
	 * Used to set/store new key
	 *
	 * @param programID current programID
	 * @param version current version
	 * @param licenseTo name of licensee
	 * @param licenseKey the 20 character license key
	 */

	public static void setKey(String programID, String version, String licenseTo, String licenseKey)
	{

	        Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
	        prefs.put(keyID, licenseKey);
		prefs.put(licenseToID, licenseTo);
	        prefs.put(licenceVerID, encodeStringToHex(version));
	}


	/**
	 * Grab licenseKey
	 *
	 * @param programID programID
	 * @return licenseKey -- "" if no key
	 */

	public static String getLicenseKey(String programID)
	{

	        Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
	        return prefs.get(keyID, "");
	}


	/**
	 * Name key licensed to
	 *
	 * @param programID current programID
	 * @return licensed to -- "" if none
	 */

	public static String getLicensedToName(String programID)
	{
	        Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
	        return prefs.get(licenseToID, "");
	}

	/**
	 * Number of days currently used in install
	 *
	 * @param programID current program ID
	 * @return number of days used
	 */
	public static int getTrialDaysUsed(String programID)
	{

		long curDate = Calendar.getInstance().getTimeInMillis();
		long installDate = getInstallTime(programID);

		long timeSinceInstall = curDate - installDate;
		return (int) (timeSinceInstall / milisToDays);
	}

	/**
	 * Get install time from preference node.  Install time is stored if it
	 * was not stored yet.
	 *
	 * @param programID current programID
	 * @return long data from preference node
	 */

	public static long getInstallTime(String programID)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);

		String installDateHex = prefs.get(installDateID, "0");
		long installDate = 0;
		try {
			installDate = Long.parseLong(installDateHex, 16);
		} catch(NumberFormatException ne) { }

		if (installDate == 0)
		{
			installDate = Calendar.getInstance().getTimeInMillis();
			prefs.put(installDateID, Long.toHexString(installDate));
		}
		return installDate;
	}


	/**
	 * Extracts the version of the application first run.
	 *
	 * @param programID current programID
	 * @param curVersion current version
	 * @return version of original installed app
	 */
	public static String getInstallVersion(String programID, String curVersion)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);
		String installVersion = prefs.get(installVersionID, null);
		if (installVersion != null) installVersion = decodeStringFromHex(installVersion);

		if (installVersion == null)
		{
			installVersion = curVersion;
			prefs.put(installVersionID, encodeStringToHex(installVersion));
		}
		return installVersion;
	}


	/**
	 * Decode a hex string back into a string
	 *
	 * @param hexString string to decode
	 * @return decoded character string
	 */

	private static String decodeStringFromHex(String hexString)
	{
		hexString = hexString.toLowerCase();
		int hexLength = hexString.length();
		byte[] stringBytes = new byte[hexLength / 2];
		for (int i = 0; i < hexLength; i += 2)
			try {
				stringBytes[i / 2] = Byte.parseByte(hexString.substring(i, i + 2), 16);
			} catch(NumberFormatException ne) { }
		return new String(stringBytes);

	}


	/**
	 * Encode a string as a lowercase hex string, two digits per byte
	 *
	 * @param normalString string to encode
	 * @return hex encoded string
	 */

	private static String encodeStringToHex(String normalString)
	{
		byte[] normalBytes = normalString.getBytes();
		StringBuffer encodedString = new StringBuffer();
		String curString;

		for (int i = 0; i < normalBytes.length; i++)
		{
			curString = Integer.toString(normalBytes[i], 16);

			if (curString.length() == 0)
			    encodedString.append("00");
			else if (curString.length() == 1)
			    encodedString.append("0" + curString);
			else if (curString.length() == 2)
			    encodedString.append(curString);
		}
		return encodedString.toString().toLowerCase();
	}


	/**
	 * Determine whether the original trial period has expired
	 *
	 * @param programID current programID
	 * @param version current version of application
	 * @return true if originalTrial version expired
	 */

	public static boolean originalTrialExpired(String programID, String version)
    {
        if (!isLicensed(programID, version)) {

            int maxDays = 30;

            if (getTrialDaysUsed(programID) <= maxDays)
                return false;

            return true;

        }

        return false;
    }


	/**
	 * Determine if using new version
	 *
	 * @param programID current programID
	 * @param version current version of application
	 * @return true if new version expired
	 */

	public static boolean newVersionExpired(String programID, String version)
    {
        if (!isLicensed(programID, version)) {

            int maxDays = 5;

            if (getNewVersionDaysUsed(programID, version) <= maxDays)	return false;
            return true;
        }
        return false;
    }

	/**
	 * For the new version, the number of days it has been used.
	 * It is only days after the install of
	 * the current version.  If the version is not an upgrade
	 * we return the total time spent since the original install.
	 *
	 * @param programID current programID
	 * @param version current version of application
	 * @return number of days used
	 */

	public static int getNewVersionDaysUsed(String programID, String version)
	{
		Preferences prefs =	Preferences.userRoot().node(prefsRoot + programID);

		String lastVersionUsed = prefs.get(curVersionID, null);
		long curDate = Calendar.getInstance().getTimeInMillis();

		// No version recorded yet: record the current version and start its period now
		if (lastVersionUsed == null)
		{
			lastVersionUsed = getInstallVersion(programID, version);
			prefs.put(curVersionID, encodeStringToHex(version));
			// Set new version time from this version
			prefs.put(curVersionDateID, Long.toHexString(curDate));
			return 0;
		}

		lastVersionUsed = decodeStringFromHex(lastVersionUsed);

		// Still in trial period of last version used
		if (lastVersionUsed.equals(version))
		{
			String curVerInstallDateHex = prefs.get(curVersionDateID, "0");
			long curVerInstallDate = 0;
			try {
				curVerInstallDate = Long.parseLong(curVerInstallDateHex, 16);
			} catch(NumberFormatException ne) { }

			long timeSinceInstall = curDate - curVerInstallDate;
			return (int) (timeSinceInstall / milisToDays);
		}
		// They have upgraded.  Put in new version file..  
		else
		{   
            try {
                // Only if it is an upgrade
                if (Float.parseFloat(version) > Float.parseFloat(lastVersionUsed))
                {
                    prefs.put(curVersionID, encodeStringToHex(version));
                    // Set new version time from this version
                    prefs.put(curVersionDateID, Long.toHexString(curDate));
                    return 0;
                }
            } catch(NumberFormatException ne) {}

            return getTrialDaysUsed(programID);
		}
	}


	/**
	 * Does system fail all checks and cannot be used
	 *
	 * @param programID current programID
	 * @param version current version of application
	 * @return true if expired
	 */

	public static boolean isExpired(String programID, String version)
    {
		if (!originalTrialExpired(programID, version)) return false;
		if (!newVersionExpired(programID, version)) return false;

		return true;
	}
}
