/*
 * Checks the city picker: cities loaded from the server are listed by the first pinyin letter and
 * picking one returns its id and name. A unit test of PinyinComparator pins down its ordering
 * rules on cities built in place.
 */
package cn.calraria.nanxj.component.indexselect;

import android.app.Activity;
import android.widget.ListView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;
import cn.calraria.nanxj.model.api.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySelectTest {
    @Test
    public void listsServerCitiesByPinyinLetterAndReturnsTheChosenOne() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
        IndexSelectActivity activity = Robolectric.buildActivity(IndexSelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contentView);
        // The adapter is set only once the server's cities arrive, so its presence marks the load
        // as done.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null, 10000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        // Each row is letter, two spaces, name. Cities that share a letter (the two S rows) can
        // both appear.
        assertEquals(Arrays.asList("B  北京", "C  重庆", "G  广州", "H  杭州", "N  南京", "S  上海", "S  深圳", "W  武汉"), rows);

        // Position 4 is "N  南京", whose server id is 320100.
        list.performItemClick(null, 4, 4);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("320100", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_SELECTED_ITEM_ID"));
        assertEquals("南京", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_SELECTED_ITEM_NAME"));
    }

    @Test
    public void pinyinOrderIgnoresCaseAndPutsNoSpellingLast() {
        // Cities with an empty and a null spelling, plus spellings in mixed case.
        City none = new City("1", "无", ""), unknown = new City("2", "未知", null), beijing = new City("3", "北京", "beijing");
        City chongqing = new City("4", "重庆", "Chongqing"), anqing = new City("5", "安庆", "anqing");
        List<City> cities = new ArrayList<>(Arrays.asList(none, chongqing, beijing, unknown, anqing));
        Collections.sort(cities, new PinyinComparator());
        // Sorting ignores case (Chongqing after beijing). Cities with no spelling go last. The
        // sort is stable, so none stays before unknown, as in the input.
        assertEquals(Arrays.asList(anqing, beijing, chongqing, none, unknown), cities);
        // No spelling compares equal whether it is empty or null.
        assertEquals(0, new PinyinComparator().compare(none, unknown));
        // Baise and beijing compare equal, so no order is set between cities that share a first
        // letter.
        assertEquals(0, new PinyinComparator().compare(new City("6", "百色", "Baise"), beijing));
    }
}
