package cn.calraria.nanxj.model.api;

/**
 * A company (branch) of a division, as the company picker lists it.
 */
public class Company {
    private String companyId;
    private String companyName;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
