package net.zalsatia.smarttimetable2.model;

/**
 * Defines possible Route categories.
 *
 */
public class RouteCategory {

	public static final String BUS = "bus";
	public static final String TRAM = "tram";
	public static final String NIGHT_BUS = "night-bus";
	
	/**
	 * @param routeCategory Route category to be validated.
	 * @return True, if the passed route category is known. False otherwise.
	 */
	public static boolean isKnown(String routeCategory) {
		
		if (BUS.equals(routeCategory))
			return true;
		
		if (TRAM.equals(routeCategory))
			return true;
		
		if (NIGHT_BUS.equals(routeCategory))
			return true;
		
		return false;
	}
}
