/*
 * Adapts a list of resource groups in which some entries are advertisements. getItemViewType marks
 * ad entries as type 1 and groups as type 0, and newItemViewer creates an AdItem or a
 * FindGroupItem to match. getViewTypeCount declares both types. An ad row is just a full-width
 * banner image, while a group row fills a layout with the name, preview, type, manager, joined
 * flag, member count and a composite avatar.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.MixtureResourceGroup;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.szysky.customize.siv.SImageView;

import java.util.List;

public class ListGroupAdapter extends AfListAdapter<MixtureResourceGroup> {

	public ListGroupAdapter(List<MixtureResourceGroup> models) {
		super(models);
	}

	@Override
	public int getItemViewType(int position)
	{
		// The 0 and 1 returned here must agree with the branches in newItemViewer and with the
		// count of 2 in getViewTypeCount.
		return get(position).IsAd ? 1 : 0;
	}

	@Override
	public ItemViewer<MixtureResourceGroup> newItemViewer(int i)
	{
		if(i == 0)
		{
			return new FindGroupItem();
		}
		else
		{
			return new AdItem();
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types are reported because getItemViewType only ever returns 0 or 1.
		return 2;
	}

	static class AdItem extends AfItemViewer<MixtureResourceGroup>
	{
		@Override
		protected View onCreateView(ViewGroup viewGroup, Context context) {
			// The ad banner is an ImageView built in code. It is as wide as its parent, 100dp tall
			// and centre-cropped.
			return $.query(new ImageView(context)).scaleType(ImageView.ScaleType.CENTER_CROP)
					.layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AfDensity.dp2px(100)))
					.view();
		}

		@Override
		public void onBinding(MixtureResourceGroup model, int position) {
			// $() with no id targets the row's root view, which is the ImageView built above, so
			// the ad image is loaded from HeadUrl.
			$().image(model.HeadUrl);
		}
	}

	@BindLayout(R.layout.item_group_find)
	public static class FindGroupItem extends AfItemViewer<MixtureResourceGroup> {

		@BindView
		private SImageView imageView;

		@Override
		public void onBinding(MixtureResourceGroup model, int position)
		{
			$(R.id.lg_title).text(model.Name);
			$(R.id.lg_preview).image(model.HeadUrl);
			$(R.id.lg_type).text(model.GroupTypeName);
			$(R.id.lg_assistant).text(model.Manager);
			$(R.id.lg_join).text("已加入").visible(model.IsAdded);
			// The member count is inserted with %d and shown in orange, ahead of the people
			// suffix.
			$(R.id.lg_status).html("<font color='#%s'>%d</font> 人", com.valnora.R.color.colorOrange, model.MemberCount);
			// With null HeadUrls the composite avatar is cleared.
			imageView.setImageUrls(model.HeadUrls != null ? model.HeadUrls.toArray(new String[0]) : new String[0]);
		}
	}
}
