/*
 * Carries one flag from the express check endpoint, false unless it is set.
 */
package cn.calraria.nanxj.model.api;

public class ExpressCheckResponse {
    private boolean hasExpress;

    public boolean isHasExpress() {
        return hasExpress;
    }

    public void setHasExpress(boolean hasExpress) {
        this.hasExpress = hasExpress;
    }
}
