/*
 * Opens the company picker against the stub server. The first division's companies are listed
 * without a tap, then the test switches divisions and picks a company. The pick is read back from
 * the activity's result code and extras, the same way a calling screen would receive it.
 */
package cn.calraria.nanxj.component.company;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The company picker lists divisions and the chosen division's companies.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanySelectTest {

    /**
     * Only the stub server is started here. No member is logged in for the picker.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.server();
    }

    /**
     * Reads the adapter's items as strings. A missing adapter yields an empty list, so idle waits
     * can poll before the list has been filled.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    @Test
    public void listsDivisionsAndReturnsThePickedCompany() {
        CompanySelectActivity picker = Robolectric.buildActivity(CompanySelectActivity.class).setup().get();
        ViewGroup divisions = (ViewGroup) picker.findViewById(R.id.divisionList);
        ListView companies = (ListView) picker.findViewById(R.id.companyList);
        // The list fills asynchronously. Once it has items, the content view is visible and the
        // first division's three companies are shown.
        assertTrue(TestSupport.idleUntil(() -> !names(companies).isEmpty(), 10000));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.contentView).getVisibility());
        assertEquals(Arrays.asList("玄武区", "秦淮区", "建邺区", "鼓楼区"), TestSupport.texts(divisions));
        assertEquals(Arrays.asList("顺丰速运玄武营业部", "圆通速递玄武营业部", "中通快递玄武营业部"), names(companies));

        // Tapping the second division child reloads the company list. The test waits until a
        // company of that division appears.
        divisions.getChildAt(1).performClick();
        assertTrue(TestSupport.idleUntil(() -> names(companies).contains("韵达快递秦淮营业部"), 10000));
        assertEquals(Arrays.asList("申通快递秦淮营业部", "韵达快递秦淮营业部"), names(companies));

        // Clicks position 1 with a row view built by the adapter. The picker must finish with
        // RESULT_OK and hand back that company's id and name.
        companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("202", result.getStringExtra("EXTRA_SELECTED_COMPANY_ID"));
        assertEquals("韵达快递秦淮营业部", result.getStringExtra("EXTRA_SELECTED_COMPANY_NAME"));
    }
}
