package cn.calraria.nanxj.model.api;

/**
 * The profile change the member may make: the company (branch) they belong to.
 */
public class MemberProfile {
    private Integer companyId;

    public MemberProfile(Integer companyId) {
        this.companyId = companyId;
    }
}
