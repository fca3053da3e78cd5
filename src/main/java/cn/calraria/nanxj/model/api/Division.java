package cn.calraria.nanxj.model.api;

/**
 * An administrative division; its code selects the companies listed under it.
 */
public class Division {
    private String divisionCode;
    private String divisionName;

    public String getDivisionCode() {
        return divisionCode;
    }

    public String getDivisionName() {
        return divisionName;
    }
}
