package com.evtenia.util;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The choices of the state and country boxes of the registration forms. The states start with
 * "Select", which asks the user to choose, and end with "Other", which lets the user type one.
 */
public class CountriesAndStatesCode
{
	public static final String[] STATES = {
		"Select",
		"Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut",
		"Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
		"Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland",
		"Massachusetts", "Michigan", "Minnesota", "Mississippi", "Missouri", "Montana",
		"Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
		"North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
		"Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah",
		"Vermont", "Virginia", "Washington", "West Virginia", "Wisconsin", "Wyoming",
		"Alberta", "British Columbia", "Manitoba", "New Brunswick", "Newfoundland and Labrador",
		"Northwest Territories", "Nova Scotia", "Nunavut", "Ontario", "Prince Edward Island",
		"Quebec", "Saskatchewan", "Yukon",
		"Other" };

	/**
	 * The English names of the countries, in alphabetical order.
	 */
	public static final String[] COUNTRIES = countries();

	private static String[] countries()
	{
		Set<String> names = new TreeSet<String>();
		for (String code : Locale.getISOCountries())
			names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		return names.toArray(new String[names.size()]);
	}
}
