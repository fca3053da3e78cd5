package cn.calraria.nanxj.component.indexselect;

import java.util.Comparator;

/**
 * Orders items by their pinyin sort letters; "#" (no spelling) goes last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals("#") || l2.equals("#")) {
            return Boolean.compare(l1.equals("#"), l2.equals("#"));
        }
        return l1.compareToIgnoreCase(l2);
    }
}
