package cn.calraria.nanxj.component.indexselect;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;

import java.util.List;

/**
 * 索引选择
 */
public interface IndexSelectView extends MvpLceView<List<? extends SortModel>>{
}
