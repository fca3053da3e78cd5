/*
 * Holds two package-visible strings, homeplace and presentAddress, with no constructor or
 * accessors.
 */
package cn.calraria.nanxj.model.api;

public class Residence {

    /**
     * 籍贯
     */
    String homeplace;
    /**
     * 现住地址：街道
     */
    String presentAddress;

}
