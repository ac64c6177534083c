/*
 * Builds a fixed, in-memory catalog of ServerInfo entries, hands out a filtered view of it, and
 * rewrites older label strings to current ones. buildLocations creates a new ArrayList on every
 * call and fills it in a fixed insertion order. listVisible calls it and copies every entry
 * across, except that it drops one entry when FeatureFlags reports isPro(). No static fields
 * exist, so the methods share no state and can be called in any order; the only outside input is
 * the flag, read at call time. All matching is on the label string, so the builder, the filter and
 * normalizeLocation must agree character for character, including the em dash and accents.
 */
package app.glass;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract with only static members, so it is never instantiated and every call goes
 * through the class name.
 */
public abstract class ServerCatalog
{
    /**
     * Returns a raw List of ServerInfo objects in the order buildLocations produced them, minus at
     * most one entry. The caller owns the returned list. Changing it has no effect on later calls,
     * because each call builds a new list. A flag change takes effect on the next call.
     */
    public static List<ServerInfo> listVisible()
    {
        // A new list on every call, so filtering here never touches a list another caller already
        // holds.
        List all = buildLocations();
        // Read once, before the loop, so every entry in this call is judged against the same flag
        // value even if the flag changes while the loop runs.
        boolean performance = AccountStore.instance.isPro();

        // Copying into a separate list avoids removing from all during its own for-each loop,
        // which would throw ConcurrentModificationException.
        List out = new ArrayList();
        // Walks the entries in insertion order, so the output keeps the builder's order exactly.
        for (Object o : all)
        {
            // The raw List forces this cast, and any element that is not a ServerInfo would throw
            // ClassCastException here. buildLocations adds only ServerInfo instances.
            ServerInfo s = (ServerInfo) o;
            // Exact, case-sensitive equals against the label field. Putting the literal first
            // means a null label simply fails to match instead of throwing. The dash is an em
            // dash, so a label written with a hyphen would never match and would stay in the list.
            // Example with isPro() true: the Frankfurt entry matches and is skipped, while
            // "Germany — Munich", with the same code "de", passes. With isPro() false, &&
            // short-circuits and the string is never compared.
            if (performance && "Germany — Frankfurt".equals(s.label))
            {
                // Skips only this entry's add; the loop continues, so any further entry with the
                // same label would also be dropped.
                continue;
            }
            // Every entry that is not skipped is appended, keeping its relative order.
            out.add(s);
        }

        // With the flag false, this list has the same elements in the same order as buildLocations
        // returned.
        return out;
    }

    /** The whole catalog, as NativeVpnBridge lists its profiles. */
    public static List<ServerInfo> all()
    {
        return buildLocations();
    }

    /** The whole catalog, as the widget helper looks servers up by id. */
    public static List<ServerInfo> getServers()
    {
        return buildLocations();
    }

    /**
     * Builds the full catalog. Each ServerInfo receives, by position: a region, a country name, a
     * city, a two-letter lowercase code, two ints, a display label, two booleans, a host name and
     * two doubles. Only the label is read elsewhere in this class, so it is the value other
     * methods key on. Renaming a label here means updating the matching literals in listVisible
     * and normalizeLocation as well.
     */
    public static List buildLocations()
    {
        // Callers see entries in insertion order. Past the first regional blocks, entries are
        // simply appended, so the list is not sorted or grouped by region.
        List s = new ArrayList();
        
        // Europe
        s.add(new ServerInfo("Europe", "Germany", "Frankfurt", "de", 44, 4,
                "Germany — Frankfurt", false, true, "primary.vpn.example", 50.12, 8.68));
        // The Frankfurt entry just above is the only one in the catalog whose first boolean is
        // false. This entry and every later one pass true, true.
        s.add(new ServerInfo("Europe", "Netherlands", "Amsterdam", "nl", 44, 4,
                "Netherlands — Amsterdam", true, true, "primary.vpn.example", 52.37, 4.90));
        // Second entry with code "de", so the two-letter code is not a unique key; only the label
        // tells Frankfurt and Munich apart. Munich is also the target that normalizeLocation gives
        // several older German labels.
        s.add(new ServerInfo("Europe", "Germany", "Munich", "de", 50, 3,
                "Germany — Munich", true, true, "primary.vpn.example", 48.14, 11.58));
        s.add(new ServerInfo("Europe", "United Kingdom", "London", "gb", 91, 2,
                "United Kingdom — London", true, true, "primary.vpn.example", 51.51, -0.13));
        s.add(new ServerInfo("Europe", "France", "Paris", "fr", 67, 3,
                "France — Paris", true, true, "primary.vpn.example", 48.86, 2.35));
        s.add(new ServerInfo("Europe", "Sweden", "Stockholm", "se", 74, 3,
                "Sweden — Stockholm", true, true, "primary.vpn.example", 59.33, 18.07));
        s.add(new ServerInfo("Europe", "Poland", "Warsaw", "pl", 83, 3,
                "Poland — Warsaw", true, true, "primary.vpn.example", 52.23, 21.01));
        s.add(new ServerInfo("Europe", "Spain", "Madrid", "es", 95, 2,
                "Spain — Madrid", true, true, "primary.vpn.example", 40.42, -3.70));
        s.add(new ServerInfo("Europe", "Czech Republic", "Prague", "cz", 88, 2,
                "Czech Republic — Prague", true, true, "primary.vpn.example", 50.08, 14.44));
        s.add(new ServerInfo("Europe", "Switzerland", "Zurich", "ch", 62, 3,
                "Switzerland — Zurich", true, true, "primary.vpn.example", 47.37, 8.54));
        s.add(new ServerInfo("Europe", "Austria", "Vienna", "at", 71, 3,
                "Austria — Vienna", true, true, "primary.vpn.example", 48.21, 16.37));
        s.add(new ServerInfo("Europe", "Finland", "Helsinki", "fi", 79, 3,
                "Finland — Helsinki", true, true, "primary.vpn.example", 60.17, 24.94));
        s.add(new ServerInfo("Europe", "Norway", "Oslo", "no", 86, 2,
                "Norway — Oslo", true, true, "primary.vpn.example", 59.91, 10.75));
        s.add(new ServerInfo("Europe", "Denmark", "Copenhagen", "dk", 93, 2,
                "Denmark — Copenhagen", true, true, "primary.vpn.example", 55.68, 12.57));
        s.add(new ServerInfo("Europe", "Ireland", "Dublin", "ie", 76, 3,
                "Ireland — Dublin", true, true, "primary.vpn.example", 53.35, -6.26));
        s.add(new ServerInfo("Europe", "Belgium", "Brussels", "be", 69, 3,
                "Belgium — Brussels", true, true, "primary.vpn.example", 50.85, 4.35));
        s.add(new ServerInfo("Europe", "Croatia", "Zagreb", "hr", 38, 3,
                "Croatia — Zagreb", true, true, "primary.vpn.example", 45.81, 15.98));
        // The label is the bare country name, with no dash or city, unlike most entries. Hong
        // Kong, Singapore, Monaco and Macau follow the same pattern, so any code that splits
        // labels on the em dash must handle a label with no second part.
        s.add(new ServerInfo("Europe", "Luxembourg", "Luxembourg", "lu", 33, 4,
                "Luxembourg", true, true, "primary.vpn.example", 49.61, 6.13));
        s.add(new ServerInfo("Europe", "Ukraine", "Kyiv", "ua", 51, 3,
                "Ukraine — Kyiv", true, true, "primary.vpn.example", 50.45, 30.52));
        s.add(new ServerInfo("Europe", "Hungary", "Budapest", "hu", 64, 3,
                "Hungary — Budapest", true, true, "primary.vpn.example", 47.50, 19.04));
        s.add(new ServerInfo("Europe", "Romania", "Bucharest", "ro", 62, 3,
                "Romania — Bucharest", true, true, "primary.vpn.example", 44.43, 26.10));
        s.add(new ServerInfo("Europe", "Italy", "Milan", "it", 52, 3,
                "Italy — Milan", true, true, "primary.vpn.example", 45.46, 9.19));
        s.add(new ServerInfo("Europe", "Russia", "Moscow", "ru", 54, 3,
                "Russia — Moscow", true, true, "primary.vpn.example", 55.76, 37.62));

        // Middle East
        s.add(new ServerInfo("Middle East", "Turkey", "Istanbul", "tr", 28, 4,
                "Turkey — Istanbul", true, true, "secondary.vpn.example", 41.01, 28.97));
        // Entries in this Middle East block pass the second host string, where the Europe block
        // above always passes the first.
        s.add(new ServerInfo("Middle East", "UAE", "Dubai", "ae", 35, 4,
                "UAE — Dubai", true, true, "secondary.vpn.example", 25.20, 55.27));
        s.add(new ServerInfo("Middle East", "Israel", "Tel Aviv", "il", 48, 4,
                "Israel — Tel Aviv", true, true, "secondary.vpn.example", 32.08, 34.78));

        // Asia
        s.add(new ServerInfo("Asia", "Japan", "Tokyo", "jp", 112, 2,
                "Japan — Tokyo", true, true, "secondary.vpn.example", 35.69, 139.69));
        // This Asia run uses the second host until Singapore and India, which switch back to the
        // first. Host choice is set per entry, not per region.
        s.add(new ServerInfo("Asia", "South Korea", "Seoul", "kr", 125, 1,
                "South Korea — Seoul", true, true, "secondary.vpn.example", 37.57, 126.98));
        s.add(new ServerInfo("Asia", "Hong Kong", "Hong Kong", "hk", 108, 2,
                "Hong Kong", true, true, "secondary.vpn.example", 22.32, 114.17));
        s.add(new ServerInfo("Asia", "Taiwan", "Taipei", "tw", 118, 2,
                "Taiwan — Taipei", true, true, "secondary.vpn.example", 25.03, 121.57));
        s.add(new ServerInfo("Asia", "Vietnam", "Hanoi", "vn", 140, 1,
                "Vietnam — Hanoi", true, true, "secondary.vpn.example", 21.03, 105.85));
        s.add(new ServerInfo("Asia", "Indonesia", "Jakarta", "id", 142, 1,
                "Indonesia — Jakarta", true, true, "secondary.vpn.example", -6.21, 106.85));
        // Australia is given the region "Asia", as New Zealand is later. The region is only the
        // string passed here, so any grouping by region will place both under Asia.
        s.add(new ServerInfo("Asia", "Australia", "Sydney", "au", 180, 1,
                "Australia — Sydney", true, true, "secondary.vpn.example", -33.87, 151.21));
        s.add(new ServerInfo("Asia", "Thailand", "Bangkok", "th", 121, 2,
                "Thailand — Bangkok", true, true, "secondary.vpn.example", 13.76, 100.50));
        s.add(new ServerInfo("Asia", "Philippines", "Manila", "ph", 133, 1,
                "Philippines — Manila", true, true, "secondary.vpn.example", 14.60, 120.98));
        // The Singapore label has no city part, like Luxembourg's. This row also starts using the
        // first host again within the Asia block.
        s.add(new ServerInfo("Asia", "Singapore", "Singapore", "sg", 98, 2,
                "Singapore", true, true, "primary.vpn.example", 1.35, 103.82));
        s.add(new ServerInfo("Asia", "India", "Mumbai", "in", 135, 1,
                "India — Mumbai", true, true, "primary.vpn.example", 19.07, 72.88));

        // Americas
        s.add(new ServerInfo("Americas", "USA", "New York", "us", 144, 1,
                "USA — New York", true, true, "primary.vpn.example", 40.71, -74.01));
        // The Americas block passes the first host string for every entry through Peru.
        s.add(new ServerInfo("Americas", "Canada", "Toronto", "ca", 151, 1,
                "Canada — Toronto", true, true, "primary.vpn.example", 43.65, -79.38));
        // The city argument is the accented "São Paulo", but the label is spelled without the
        // accent. Matching is on the label, so a lookup must use "Brazil — Sao Paulo" exactly.
        s.add(new ServerInfo("Americas", "Brazil", "São Paulo", "br", 178, 1,
                "Brazil — Sao Paulo", true, true, "primary.vpn.example", -23.55, -46.63));
        s.add(new ServerInfo("Americas", "Mexico", "Queretaro", "mx", 162, 1,
                "Mexico — Queretaro", true, true, "primary.vpn.example", 20.59, -100.39));
        s.add(new ServerInfo("Americas", "Argentina", "Buenos Aires", "ar", 185, 1,
                "Argentina — Buenos Aires", true, true, "primary.vpn.example", -34.60, -58.38));
        s.add(new ServerInfo("Americas", "Chile", "Santiago", "cl", 172, 1,
                "Chile — Santiago", true, true, "primary.vpn.example", -33.45, -70.67));
        s.add(new ServerInfo("Americas", "Colombia", "Bogota", "co", 168, 1,
                "Colombia — Bogota", true, true, "primary.vpn.example", 4.71, -74.07));
        s.add(new ServerInfo("Americas", "Peru", "Lima", "pe", 176, 1,
                "Peru — Lima", true, true, "primary.vpn.example", -12.05, -77.04));

        // From here on, entries are appended without regard to region: Europe, Asia, Middle East,
        // Africa and Americas rows are mixed. Code must not assume that entries of one region are
        // contiguous.
        s.add(new ServerInfo("Europe", "Greece", "Athens", "gr", 63, 3,
                "Greece — Athens", true, true, "primary.vpn.example", 37.98, 23.73));
        s.add(new ServerInfo("Europe", "Portugal", "Lisbon", "pt", 41, 4,
                "Portugal — Lisbon", true, true, "primary.vpn.example", 38.72, -9.14));
        s.add(new ServerInfo("Asia", "Malaysia", "Kuala Lumpur", "my", 127, 1,
                "Malaysia — Kuala Lumpur", true, true, "primary.vpn.example", 3.14, 101.69));
        s.add(new ServerInfo("Europe", "Albania", "Tirana", "al", 66, 3,
                "Albania — Tirana", true, true, "primary.vpn.example", 41.33, 19.82));
        // This Europe entry uses the second host while its neighbours Albania and Estonia use the
        // first, which again shows that hosts do not follow region.
        s.add(new ServerInfo("Europe", "Bosnia and Herzegovina", "Sarajevo", "ba", 62, 3,
                "Bosnia and Herzegovina — Sarajevo", true, true, "secondary.vpn.example", 43.86, 18.41));
        s.add(new ServerInfo("Europe", "Bulgaria", "Sofia", "bg", 65, 3,
                "Bulgaria — Sofia", true, true, "secondary.vpn.example", 42.70, 23.32));
        s.add(new ServerInfo("Europe", "Cyprus", "Nicosia", "cy", 68, 3,
                "Cyprus — Nicosia", true, true, "secondary.vpn.example", 35.19, 33.38));
        s.add(new ServerInfo("Europe", "Estonia", "Tallinn", "ee", 71, 3,
                "Estonia — Tallinn", true, true, "primary.vpn.example", 59.44, 24.75));
        s.add(new ServerInfo("Europe", "Iceland", "Reykjavik", "is", 74, 3,
                "Iceland — Reykjavik", true, true, "primary.vpn.example", 64.15, -21.94));
        s.add(new ServerInfo("Europe", "Latvia", "Riga", "lv", 77, 3,
                "Latvia — Riga", true, true, "primary.vpn.example", 56.95, 24.11));
        s.add(new ServerInfo("Europe", "Moldova", "Chisinau", "md", 66, 3,
                "Moldova — Chisinau", true, true, "primary.vpn.example", 47.01, 28.86));
        s.add(new ServerInfo("Europe", "North Macedonia", "Skopje", "mk", 69, 3,
                "North Macedonia — Skopje", true, true, "primary.vpn.example", 41.99, 21.43));
        s.add(new ServerInfo("Europe", "Serbia", "Belgrade", "rs", 72, 3,
                "Serbia — Belgrade", true, true, "secondary.vpn.example", 44.79, 20.45));
        s.add(new ServerInfo("Europe", "Slovakia", "Bratislava", "sk", 75, 3,
                "Slovakia — Bratislava", true, true, "primary.vpn.example", 48.15, 17.11));
        s.add(new ServerInfo("Europe", "Slovenia", "Ljubljana", "si", 78, 3,
                "Slovenia — Ljubljana", true, true, "primary.vpn.example", 46.06, 14.51));
        // These Americas entries pass the second host, unlike the earlier Americas block, which
        // passes the first throughout.
        s.add(new ServerInfo("Americas", "Ecuador", "Quito", "ec", 202, 1,
                "Ecuador — Quito", true, true, "secondary.vpn.example", -0.18, -78.47));
        s.add(new ServerInfo("Americas", "El Salvador", "San Salvador", "sv", 205, 1,
                "El Salvador — San Salvador", true, true, "secondary.vpn.example", 13.69, -89.22));
        s.add(new ServerInfo("Americas", "Guatemala", "Guatemala City", "gt", 208, 1,
                "Guatemala — Guatemala City", true, true, "secondary.vpn.example", 14.63, -90.51));
        s.add(new ServerInfo("Americas", "Panama", "Panama City", "pa", 211, 1,
                "Panama — Panama City", true, true, "secondary.vpn.example", 8.98, -79.52));
        s.add(new ServerInfo("Americas", "Paraguay", "Asuncion", "py", 214, 1,
                "Paraguay — Asuncion", true, true, "secondary.vpn.example", -25.26, -57.58));
        s.add(new ServerInfo("Americas", "Uruguay", "Montevideo", "uy", 200, 1,
                "Uruguay — Montevideo", true, true, "secondary.vpn.example", -34.90, -56.16));
        // First entries with the region string "Africa"; no earlier block uses it, so the region
        // set is only what these calls happen to pass.
        s.add(new ServerInfo("Africa", "Kenya", "Nairobi", "ke", 153, 2,
                "Kenya — Nairobi", true, true, "secondary.vpn.example", -1.29, 36.82));
        s.add(new ServerInfo("Africa", "Nigeria", "Lagos", "ng", 156, 2,
                "Nigeria — Lagos", true, true, "secondary.vpn.example", 6.52, 3.38));
        s.add(new ServerInfo("Africa", "South Africa", "Johannesburg", "za", 159, 2,
                "South Africa — Johannesburg", true, true, "secondary.vpn.example", -26.20, 28.05));
        // New Zealand is also given the region "Asia", matching the Australia entry.
        s.add(new ServerInfo("Asia", "New Zealand", "Auckland", "nz", 217, 1,
                "New Zealand — Auckland", true, true, "secondary.vpn.example", -36.85, 174.76));
        // Georgia is given the region "Middle East" and the first host, while most of the Middle
        // East rows around it use the second.
        s.add(new ServerInfo("Middle East", "Georgia", "Tbilisi", "ge", 58, 3,
                "Georgia — Tbilisi", true, true, "primary.vpn.example", 41.72, 44.79));
        s.add(new ServerInfo("Europe", "Lithuania", "Vilnius", "lt", 74, 3,
                "Lithuania — Vilnius", true, true, "secondary.vpn.example", 54.69, 25.28));
        s.add(new ServerInfo("Asia", "Kazakhstan", "Almaty", "kz", 139, 2,
                "Kazakhstan — Almaty", true, true, "secondary.vpn.example", 43.24, 76.95));
        s.add(new ServerInfo("Middle East", "Azerbaijan", "Baku", "az", 158, 2,
                "Azerbaijan — Baku", true, true, "secondary.vpn.example", 40.41, 49.87));
        s.add(new ServerInfo("Middle East", "Saudi Arabia", "Riyadh", "sa", 95, 2,
                "Saudi Arabia — Riyadh", true, true, "secondary.vpn.example", 24.71, 46.68));
        s.add(new ServerInfo("Middle East", "Bahrain", "Manama", "bh", 136, 2,
                "Bahrain — Manama", true, true, "secondary.vpn.example", 26.23, 50.59));
        s.add(new ServerInfo("Asia", "Pakistan", "Karachi", "pk", 152, 2,
                "Pakistan — Karachi", true, true, "secondary.vpn.example", 24.86, 67.00));
        s.add(new ServerInfo("Middle East", "Qatar", "Doha", "qa", 190, 1,
                "Qatar — Doha", true, true, "secondary.vpn.example", 25.29, 51.53));
        s.add(new ServerInfo("Africa", "Egypt", "Cairo", "eg", 86, 2,
                "Egypt — Cairo", true, true, "secondary.vpn.example", 30.04, 31.24));
        s.add(new ServerInfo("Americas", "Bolivia", "La Paz", "bo", 252, 1,
                "Bolivia — La Paz", true, true, "secondary.vpn.example", -16.50, -68.15));
        s.add(new ServerInfo("Asia", "Cambodia", "Phnom Penh", "kh", 309, 1,
                "Cambodia — Phnom Penh", true, true, "secondary.vpn.example", 11.56, 104.92));

        // From Andorra to the end, every entry passes the same two ints, 120 and 2, and the second
        // host. These rows differ only in names, code, label and the two doubles.
        s.add(new ServerInfo("Europe", "Andorra", "Andorra la Vella", "ad", 120, 2,
                "Andorra — Andorra la Vella", true, true, "secondary.vpn.example", 42.51, 1.52));
        s.add(new ServerInfo("Asia", "Afghanistan", "Kabul", "af", 120, 2,
                "Afghanistan — Kabul", true, true, "secondary.vpn.example", 34.53, 69.17));
        s.add(new ServerInfo("Middle East", "Armenia", "Yerevan", "am", 120, 2,
                "Armenia — Yerevan", true, true, "secondary.vpn.example", 40.18, 44.51));
        s.add(new ServerInfo("Africa", "Angola", "Luanda", "ao", 120, 2,
                "Angola — Luanda", true, true, "secondary.vpn.example", -8.84, 13.23));
        s.add(new ServerInfo("Asia", "Bangladesh", "Dhaka", "bd", 120, 2,
                "Bangladesh — Dhaka", true, true, "secondary.vpn.example", 23.81, 90.41));
        s.add(new ServerInfo("Asia", "Brunei", "Bandar Seri Begawan", "bn", 120, 2,
                "Brunei — Bandar Seri Begawan", true, true, "secondary.vpn.example", 4.90, 114.94));
        s.add(new ServerInfo("Asia", "Bhutan", "Thimphu", "bt", 120, 2,
                "Bhutan — Thimphu", true, true, "secondary.vpn.example", 27.47, 89.64));
        s.add(new ServerInfo("Europe", "Belarus", "Minsk", "by", 120, 2,
                "Belarus — Minsk", true, true, "secondary.vpn.example", 53.90, 27.57));
        s.add(new ServerInfo("Africa", "DR Congo", "Kinshasa", "cd", 120, 2,
                "DR Congo — Kinshasa", true, true, "secondary.vpn.example", -4.44, 15.27));
        s.add(new ServerInfo("Africa", "Ivory Coast", "Yamoussoukro", "ci", 120, 2,
                "Ivory Coast — Yamoussoukro", true, true, "secondary.vpn.example", 5.36, -4.01));
        // The label keeps the accented "Yaoundé", unlike the Brazil label, so exact label
        // comparisons for this entry need the accented form.
        s.add(new ServerInfo("Africa", "Cameroon", "Yaoundé", "cm", 120, 2,
                "Cameroon — Yaoundé", true, true, "secondary.vpn.example", 3.85, 11.50));
        s.add(new ServerInfo("Asia", "China", "Shenzhen", "cn", 120, 2,
                "China — Shenzhen", true, true, "secondary.vpn.example", 39.90, 116.41));
        // "San José" is accented in both the city and the label, so both must be matched with the
        // accent.
        s.add(new ServerInfo("Americas", "Costa Rica", "San José", "cr", 120, 2,
                "Costa Rica — San José", true, true, "secondary.vpn.example", 9.93, -84.09));
        s.add(new ServerInfo("Americas", "Cuba", "Havana", "cu", 120, 2,
                "Cuba — Havana", true, true, "secondary.vpn.example", 23.11, -82.37));
        s.add(new ServerInfo("Americas", "Dominican Republic", "Santo Domingo", "do", 120, 2,
                "Dominican Republic — Santo Domingo", true, true, "secondary.vpn.example", 18.49, -69.93));
        s.add(new ServerInfo("Africa", "Algeria", "Algiers", "dz", 120, 2,
                "Algeria — Algiers", true, true, "secondary.vpn.example", 36.75, 3.06));
        s.add(new ServerInfo("Africa", "Eritrea", "Asmara", "er", 120, 2,
                "Eritrea — Asmara", true, true, "secondary.vpn.example", 15.32, 38.93));
        s.add(new ServerInfo("Africa", "Ethiopia", "Addis Ababa", "et", 120, 2,
                "Ethiopia — Addis Ababa", true, true, "secondary.vpn.example", 9.03, 38.74));
        s.add(new ServerInfo("Africa", "Gabon", "Libreville", "ga", 120, 2,
                "Gabon — Libreville", true, true, "secondary.vpn.example", 0.42, 9.45));
        s.add(new ServerInfo("Africa", "Ghana", "Accra", "gh", 120, 2,
                "Ghana — Accra", true, true, "secondary.vpn.example", 5.60, -0.19));
        s.add(new ServerInfo("Europe", "Greenland", "Nuuk", "gl", 120, 2,
                "Greenland — Nuuk", true, true, "secondary.vpn.example", 64.18, -51.72));
        s.add(new ServerInfo("Africa", "Guinea", "Conakry", "gn", 120, 2,
                "Guinea — Conakry", true, true, "secondary.vpn.example", 9.64, -13.58));
        s.add(new ServerInfo("Americas", "Honduras", "Tegucigalpa", "hn", 120, 2,
                "Honduras — Tegucigalpa", true, true, "secondary.vpn.example", 14.07, -87.19));
        s.add(new ServerInfo("Americas", "Haiti", "Port-au-Prince", "ht", 120, 2,
                "Haiti — Port-au-Prince", true, true, "secondary.vpn.example", 18.59, -72.31));
        s.add(new ServerInfo("Middle East", "Iraq", "Baghdad", "iq", 120, 2,
                "Iraq — Baghdad", true, true, "secondary.vpn.example", 33.31, 44.36));
        s.add(new ServerInfo("Americas", "Jamaica", "Kingston", "jm", 120, 2,
                "Jamaica — Kingston", true, true, "secondary.vpn.example", 18.02, -76.81));
        s.add(new ServerInfo("Middle East", "Jordan", "Amman", "jo", 120, 2,
                "Jordan — Amman", true, true, "secondary.vpn.example", 31.95, 35.93));
        s.add(new ServerInfo("Asia", "Kyrgyzstan", "Bishkek", "kg", 120, 2,
                "Kyrgyzstan — Bishkek", true, true, "secondary.vpn.example", 42.87, 74.57));
        s.add(new ServerInfo("Africa", "Comoros", "Moroni", "km", 120, 2,
                "Comoros — Moroni", true, true, "secondary.vpn.example", -11.71, 43.25));
        s.add(new ServerInfo("Middle East", "Kuwait", "Kuwait City", "kw", 120, 2,
                "Kuwait — Kuwait City", true, true, "secondary.vpn.example", 29.38, 47.98));
        s.add(new ServerInfo("Asia", "Laos", "Vientiane", "la", 120, 2,
                "Laos — Vientiane", true, true, "secondary.vpn.example", 17.97, 102.63));
        s.add(new ServerInfo("Middle East", "Lebanon", "Beirut", "lb", 120, 2,
                "Lebanon — Beirut", true, true, "secondary.vpn.example", 33.89, 35.50));
        s.add(new ServerInfo("Europe", "Liechtenstein", "Schaan", "li", 120, 2,
                "Liechtenstein — Schaan", true, true, "secondary.vpn.example", 47.14, 9.52));
        s.add(new ServerInfo("Asia", "Sri Lanka", "Colombo", "lk", 120, 2,
                "Sri Lanka — Colombo", true, true, "secondary.vpn.example", 6.93, 79.86));
        s.add(new ServerInfo("Africa", "Libya", "Tripoli", "ly", 120, 2,
                "Libya — Tripoli", true, true, "secondary.vpn.example", 32.89, 13.19));
        s.add(new ServerInfo("Africa", "Morocco", "Rabat", "ma", 120, 2,
                "Morocco — Rabat", true, true, "secondary.vpn.example", 33.57, -7.59));
        // Another bare label with no city part, like Luxembourg's. Country and city are both
        // passed as the same string.
        s.add(new ServerInfo("Europe", "Monaco", "Monaco", "mc", 120, 2,
                "Monaco", true, true, "secondary.vpn.example", 43.74, 7.42));
        s.add(new ServerInfo("Europe", "Montenegro", "Podgorica", "me", 120, 2,
                "Montenegro — Podgorica", true, true, "secondary.vpn.example", 42.43, 19.26));
        s.add(new ServerInfo("Asia", "Myanmar", "Yangon", "mm", 120, 2,
                "Myanmar — Yangon", true, true, "secondary.vpn.example", 16.84, 96.17));
        s.add(new ServerInfo("Asia", "Mongolia", "Ulaanbaatar", "mn", 120, 2,
                "Mongolia — Ulaanbaatar", true, true, "secondary.vpn.example", 47.89, 106.91));
        // Macau likewise passes the same name as country, city and label.
        s.add(new ServerInfo("Asia", "Macau", "Macau", "mo", 120, 2,
                "Macau", true, true, "secondary.vpn.example", 22.20, 113.54));
        s.add(new ServerInfo("Africa", "Mauritania", "Nouakchott", "mr", 120, 2,
                "Mauritania — Nouakchott", true, true, "secondary.vpn.example", 18.07, -15.96));
        s.add(new ServerInfo("Europe", "Malta", "Valletta", "mt", 120, 2,
                "Malta — Valletta", true, true, "secondary.vpn.example", 35.90, 14.51));
        s.add(new ServerInfo("Africa", "Mauritius", "Port Louis", "mu", 120, 2,
                "Mauritius — Port Louis", true, true, "secondary.vpn.example", -20.16, 57.50));
        s.add(new ServerInfo("Africa", "Mozambique", "Maputo", "mz", 120, 2,
                "Mozambique — Maputo", true, true, "secondary.vpn.example", -25.97, 32.57));
        s.add(new ServerInfo("Americas", "Nicaragua", "Managua", "ni", 120, 2,
                "Nicaragua — Managua", true, true, "secondary.vpn.example", 12.11, -86.24));
        s.add(new ServerInfo("Asia", "Nepal", "Kathmandu", "np", 120, 2,
                "Nepal — Kathmandu", true, true, "secondary.vpn.example", 27.72, 85.32));
        s.add(new ServerInfo("Middle East", "Oman", "Muscat", "om", 120, 2,
                "Oman — Muscat", true, true, "secondary.vpn.example", 23.59, 58.38));
        s.add(new ServerInfo("Asia", "Papua New Guinea", "Port Moresby", "pg", 120, 2,
                "Papua New Guinea — Port Moresby", true, true, "secondary.vpn.example", -9.44, 147.18));
        s.add(new ServerInfo("Americas", "Puerto Rico", "San Juan", "pr", 120, 2,
                "Puerto Rico — San Juan", true, true, "secondary.vpn.example", 18.47, -66.11));
        s.add(new ServerInfo("Middle East", "Palestine", "Ramallah", "ps", 120, 2,
                "Palestine — Ramallah", true, true, "secondary.vpn.example", 31.90, 35.20));
        s.add(new ServerInfo("Africa", "Rwanda", "Kigali", "rw", 120, 2,
                "Rwanda — Kigali", true, true, "secondary.vpn.example", -1.94, 30.06));
        s.add(new ServerInfo("Africa", "Sudan", "Khartoum", "sd", 120, 2,
                "Sudan — Khartoum", true, true, "secondary.vpn.example", 15.50, 32.56));
        s.add(new ServerInfo("Africa", "Senegal", "Dakar", "sn", 120, 2,
                "Senegal — Dakar", true, true, "secondary.vpn.example", 14.72, -17.47));
        s.add(new ServerInfo("Africa", "Somalia", "Mogadishu", "so", 120, 2,
                "Somalia — Mogadishu", true, true, "secondary.vpn.example", 2.05, 45.32));
        s.add(new ServerInfo("Africa", "South Sudan", "Juba", "ss", 120, 2,
                "South Sudan — Juba", true, true, "secondary.vpn.example", 4.85, 31.57));
        s.add(new ServerInfo("Middle East", "Syria", "Damascus", "sy", 120, 2,
                "Syria — Damascus", true, true, "secondary.vpn.example", 33.51, 36.28));
        // The apostrophe in "N'Djamena" needs no escaping inside a double-quoted Java string
        // literal. The same holds for "Sana'a" further down.
        s.add(new ServerInfo("Africa", "Chad", "N'Djamena", "td", 120, 2,
                "Chad — N'Djamena", true, true, "secondary.vpn.example", 12.13, 15.05));
        s.add(new ServerInfo("Africa", "Togo", "Lomé", "tg", 120, 2,
                "Togo — Lomé", true, true, "secondary.vpn.example", 6.13, 1.22));
        s.add(new ServerInfo("Asia", "Tajikistan", "Dushanbe", "tj", 120, 2,
                "Tajikistan — Dushanbe", true, true, "secondary.vpn.example", 38.56, 68.79));
        s.add(new ServerInfo("Asia", "Turkmenistan", "Ashgabat", "tm", 120, 2,
                "Turkmenistan — Ashgabat", true, true, "secondary.vpn.example", 37.96, 58.33));
        s.add(new ServerInfo("Africa", "Tunisia", "Tunis", "tn", 120, 2,
                "Tunisia — Tunis", true, true, "secondary.vpn.example", 36.81, 10.18));
        s.add(new ServerInfo("Africa", "Tanzania", "Dodoma", "tz", 120, 2,
                "Tanzania — Dodoma", true, true, "secondary.vpn.example", -6.79, 39.21));
        s.add(new ServerInfo("Africa", "Uganda", "Kampala", "ug", 120, 2,
                "Uganda — Kampala", true, true, "secondary.vpn.example", 0.35, 32.58));
        s.add(new ServerInfo("Asia", "Uzbekistan", "Tashkent", "uz", 120, 2,
                "Uzbekistan — Tashkent", true, true, "secondary.vpn.example", 41.30, 69.24));
        s.add(new ServerInfo("Americas", "Venezuela", "Caracas", "ve", 120, 2,
                "Venezuela — Caracas", true, true, "secondary.vpn.example", 10.48, -66.90));
        s.add(new ServerInfo("Europe", "Kosovo", "Pristina", "xk", 120, 2,
                "Kosovo — Pristina", true, true, "secondary.vpn.example", 42.66, 21.17));
        s.add(new ServerInfo("Middle East", "Yemen", "Sana'a", "ye", 120, 2,
                "Yemen — Sana'a", true, true, "secondary.vpn.example", 15.37, 44.19));
        s.add(new ServerInfo("Africa", "Zimbabwe", "Harare", "zw", 120, 2,
                "Zimbabwe — Harare", true, true, "secondary.vpn.example", -17.83, 31.05));

        // The returned list is a new ArrayList that no other code here holds, so the caller may
        // sort or change it freely.
        return s;
    }

    /**
     * Maps older location labels to current catalog entries.
     * Returns null if input is null; labels without a mapping are returned unchanged.
     */
    public static String normalizeLocation(String label)
    {
        // The guard is needed because a switch on a null String throws NullPointerException, so
        // null must be handled before the switch is reached.
        if (label == null)
        {
            return null;
        }
        // A String switch matches with equals, so case, accents and the em dash must match
        // exactly. For example, "Germany - Berlin" written with a hyphen falls to default and
        // comes back unchanged.
        switch (label)
        {
            // Example: "Netherlands Pro — Amsterdam" returns "Netherlands — Amsterdam", which is a
            // label that buildLocations creates.
            case "Netherlands Pro — Amsterdam":
                return "Netherlands — Amsterdam";
            // Four older German labels fall through to one return. For example, "Germany —
            // Frankfurt am Main" returns "Germany — Munich", not "Germany — Frankfurt".
            case "Germany — Eschborn":
            case "Germany — Saarbrücken":
            case "Germany — Frankfurt am Main":
            case "Germany — Hesse":
                return "Germany — Munich";
            // Both labels map to "Germany — Frankfurt". That is also the label listVisible skips
            // when isPro() is true, so with the flag on, this result will not be found in the
            // visible list.
            case "Netherlands — Lelystad":
            case "Germany — Berlin":
                return "Germany — Frankfurt";
            // Every label without a case, including current ones, comes back as the same
            // reference. No target label is itself a case key, so passing any result back in
            // returns it unchanged.
            default:
                return label;
        }
    }
}
