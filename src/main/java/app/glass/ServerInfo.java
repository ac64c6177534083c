/*
 * One server location of the catalog, with public fields as the Java and Kotlin code reads them.
 * The catalog passes region, country, city, the two-letter country code, the server's rank and
 * default signal bucket (1..4), the display label, whether it needs Pro, whether it is enabled,
 * the host to probe, and its coordinates. The label is the location's identity: id, key, name and
 * location are the label; flag is the country code; displayName is the city.
 */
package app.glass;

public class ServerInfo {
    public final String region;
    public final String country;
    public final String city;
    public final String flag;
    public final int rank;
    public final int defaultBucket;
    public final String label;
    public final boolean premium;
    public final boolean enabled;
    public final String host;
    public final double lat;
    public final double lon;
    public final String id;
    public final String key;
    public final String name;
    public final String location;
    public final String displayName;

    public ServerInfo(String region, String country, String city, String code, int rank, int defaultBucket,
            String label, boolean premium, boolean enabled, String host, double lat, double lon) {
        this.region = region;
        this.country = country;
        this.city = city;
        this.flag = code;
        this.rank = rank;
        this.defaultBucket = defaultBucket;
        this.label = label;
        this.premium = premium;
        this.enabled = enabled;
        this.host = host;
        this.lat = lat;
        this.lon = lon;
        this.id = label;
        this.key = label;
        this.name = label;
        this.location = label;
        this.displayName = city;
    }
}
