/*
 * Holds build-wide constants for the service endpoint, language and timeouts; the service host can
 * be overridden with the offers.serviceHost system property.
 */
package au.com.bralenor.offers;

public class Configuration {

    public static final String ENV = "Prod";

    public static final String BUILD_NUMBER = "LOCAL";

    public static final String DATE = "Thu Apr 12 18:43:02 AEST 2018";

    public static final String SERVICE_HOST = System.getProperty("offers.serviceHost", "https://services.pizza-offers.example/");

    public static final String SERVICE_PATH = "rest/soap/ServiceLocations.svc";

    public static final String LANGUAGE = "en";

    /**
     * Evaluates to 900000, which is fifteen minutes when read as milliseconds.
     */
    public static final int CACHE_TIMEOUT = 15 * 60 * 1000;

    public static final int APP_USAGE_TIMEOUT = 15 * 60 * 1000;
}
