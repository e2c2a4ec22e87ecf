package org.minetia.tctracer;

/*
 * A maker of rocket motors, with the short code that stands for it in
 * .eng files.
 */
public class Manufacturer {

    private static final Manufacturer[] ALL = {
        new Manufacturer("AeroTech", "A"),
        new Manufacturer("Animal Motor Works", "AMW"),
        new Manufacturer("Apogee Components", "Apogee"),
        new Manufacturer("Cesaroni Technology", "CTI"),
        new Manufacturer("Contrail Rockets", "Contrail"),
        new Manufacturer("Ellis Mountain", "Ellis"),
        new Manufacturer("Estes", "E"),
        new Manufacturer("Gorilla Rocket Motors", "Gorilla"),
        new Manufacturer("Kosdon", "KOS"),
        new Manufacturer("Loki Research", "Loki"),
        new Manufacturer("Public Missiles", "PML"),
        new Manufacturer("Quest Aerospace", "Q"),
        new Manufacturer("RATT Works", "RATT"),
        new Manufacturer("Sky Ripper Systems", "SkyR"),
        new Manufacturer("West Coast Hybrids", "WCH")
    };

    private String name;
    private String abbrev;

    private Manufacturer(String name, String abbrev) {
        this.name = name;
        this.abbrev = abbrev;
    }

    /*
     * Return every known manufacturer.
     */
    public static Manufacturer[] getAll() {
        return ALL.clone();
    }

    /*
     * Return the manufacturer with the given full name, or null if none
     * has it.
     */
    public static Manufacturer getName(String name) {
        for (Manufacturer m : ALL) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getAbbrev() {
        return abbrev;
    }
}
