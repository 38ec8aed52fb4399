/*
 * Defines a drop-down menu adapter that shows plain strings in a single-select list. The adapter
 * only creates MenuItem viewers, and each viewer builds its centred TextView in code and recolours
 * it on every binding according to the item's selection status.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.$;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceNormalityAdapter;
import com.valnora.R;

import java.util.List;

public class ListDropDownMenuAdapter extends AfMultiChoiceNormalityAdapter<String> {

    public ListDropDownMenuAdapter(List<String> models) {
        super(models);
        // Single mode is switched on at construction, so the status passed to onBinding describes
        // a one-choice menu.
        setSingle(true);
    }

    @Override
    protected AfMultiChoiceItemViewer<String> newMultiChoiceItem(int i) {
        return new MenuItem();
    }

    public static class MenuItem extends AfMultiChoiceItemViewer<String> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // The row is built in code with no layout resource, so padding, text colour, text size
            // and centring are all set here. These values are the row's look before any binding.
            return $.query(new TextView(context))
                    .layoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )).padding(10, 7.5f, 10, 7.5f)
                    .textColorId(R.color.colorTextContent)
                    .textSizeId(R.dimen.dimenTextContent)
                    .gravity(Gravity.CENTER).view();
        }

        @Override
        protected boolean onBinding(String item, int position, SelectStatus status) {
            // Selected rows take the framework's primary colour. Every other row is reset to the
            // content colour set in onCreateView, so a recycled row does not keep the selected
            // colour.
            query(TextView.class).text(item)
                    .textColorId(status == SelectStatus.SELECTED
                            ? com.andframe.R.color.colorPrimary
                            : R.color.colorTextContent);
            return true;
        }
    }
}
