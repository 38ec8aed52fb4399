/*
 * List adapter for Class records whose rows, built from item_class_2, show the class name and its
 * departments; every view type gets the same Class2Item viewer.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.Class;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

@SuppressWarnings("unused")
public class ListClass2Adapter extends AfListAdapter<Class> {

    @Override
    public ItemViewer<Class> newItemViewer(int viewType) {
        return new Class2Item();
    }

    public ListClass2Adapter(List<Class> list) {
        super(list);
    }

    @BindLayout(R.layout.item_class_2)
    public static class Class2Item extends AfItemViewer<Class> {
        /**
         * Runs once per row with the Class at that position, and reads only ClassName and
         * Departments, into lc2_title and lc2_detail.
         */
        @Override
        public void onBinding(Class model, int position) {
            $(R.id.lc2_title).text(model.ClassName);
            $(R.id.lc2_detail).text(model.Departments);
        }
    }
}
