/*
 * Maps an OS name to a code by case-insensitive substring tests in a fixed order, so "Linux;
 * Android" gives 5 and "iPhone OS like Mac OS X" gives 3; null or no match gives 7.
 */
package app.query;

public class OsDetector {
	
	public static int detectOs(String operatingSystem) {
		if (operatingSystem == null) {
			return 7;
		}
		operatingSystem = operatingSystem.toUpperCase();
		if (operatingSystem.contains("BLACKBERRY")) {
			return 4;
		} else if (operatingSystem.contains("ANDROID")) {
			return 5;
		} else if (operatingSystem.contains("LINUX")) {
			return 2;
		} else if (operatingSystem.contains("WINDOWS")) {
			return 1;
		} else if (operatingSystem.contains("MAC")) {
			return 3;
		} else if (operatingSystem.contains("IOS") || operatingSystem.contains("IPAD") || operatingSystem.contains("IPHONE")) {
			return 6;
		} else {
			return 7;
		}
	}
}
