/*
 * Holds the count returned by the blacklist search, which is 0 unless it is set.
 */
package cn.calraria.nanxj.model.api;

public class BlacklistSearchReponse {
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
