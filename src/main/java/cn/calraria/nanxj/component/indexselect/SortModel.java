/*
 * Items the index selector lists: display name, sort letters, id.
 */
package cn.calraria.nanxj.component.indexselect;

public interface SortModel {

    String getName(); //显示的数据

    String getSortLetters();  //显示数据拼音的首字母

    String getId();//数据其他信息

}
