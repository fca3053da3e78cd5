/*
 * City entry from the city list endpoint, adapted to SortModel. The code serves as the id, the
 * name as the name, and the spelling's first character as the sort key.
 */
package cn.calraria.nanxj.model.api;

import cn.calraria.nanxj.component.indexselect.SortModel;

public class City implements SortModel {
    private String cityCode;
    private String cityName;
    private String citySpell;

    @Override
    public String getId() {
        return this.cityCode;
    }

    @Override
    public String getName() {
        return this.cityName;
    }

    @Override
    public String getSortLetters() {
        return this.citySpell != null && this.citySpell.length() > 0 ?
                this.citySpell.substring(0, 1) : "#";
    }

    public City(String cityCode, String cityName, String citySpell) {
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.citySpell = citySpell;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCitySpell() {
        return citySpell;
    }
}
