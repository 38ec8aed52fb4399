/*
 * List adapter for Class records that uses one ClassItem viewer per row, showing the departments,
 * the class name followed by a suffix character, and an audit badge in the corner.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.Class;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListClassAdapter extends AfListAdapter<Class> {

    @Override
    public ItemViewer<Class> newItemViewer(int viewType) {
        return new ClassItem();
    }

    public ListClassAdapter(List<Class> list) {
        super(list);
    }

    @BindLayout(R.layout.item_class)
    public static class ClassItem extends AfItemViewer<Class> {
        @Override
        public void onBinding(Class model, int position) {
            $(R.id.lc_detail).text(model.Departments);
            $(R.id.lc_title).text("%s班",model.ClassName);
            // IsAudit sets the badge text and its color together: true gives the first label in
            // dark green, and false gives the second label in dark red.
            $(R.id.lc_corner).text(model.IsAudit?"正常":"待审").textColorId(model.IsAudit?com.valnora.R.color.colorGreenDark:com.valnora.R.color.colorRedDark);
        }
    }
}
