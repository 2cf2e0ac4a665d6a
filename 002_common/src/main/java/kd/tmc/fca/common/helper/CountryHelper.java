package kd.tmc.fca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 国家地区
 */
public class CountryHelper {

    /**
     * Whether the country is mainland China, whose bank information needs province and city.
     * False for no country.
     */
    public static boolean isChina(DynamicObject country) {
        return country != null && "CN".equalsIgnoreCase(country.getString("number"));
    }
}
