/*
 * Declares the selection screen's view: a loading, content and error view over a company list,
 * plus a separate setter for divisions.
 */
package cn.calraria.nanxj.component.company;

import cn.calraria.nanxj.model.api.Company;
import cn.calraria.nanxj.model.api.Division;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;

import java.util.List;

public interface CompanySelectView extends MvpLceView<List<Company>> {
    void setDivisionData(List<Division> divisions);
}
