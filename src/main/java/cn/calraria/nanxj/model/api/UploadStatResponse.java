package cn.calraria.nanxj.model.api;

/**
 * A count of the member's uploaded records.
 */
public class UploadStatResponse {
    private Integer statNum;

    public Integer getStatNum() {
        return statNum;
    }
}
