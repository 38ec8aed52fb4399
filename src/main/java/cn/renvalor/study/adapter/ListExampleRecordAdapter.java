/*
 * Binds exam and practice records to rows built from item_resource_practice_record. Each row shows
 * the avatar, title and date. Flags derived from NormalCode pick between an error marker and an
 * end marker. The assistant line is filled according to ResType and whether the attempt is
 * finished.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.mine.ExampleRecord;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListExampleRecordAdapter extends AfListAdapter<ExampleRecord> {


	public ListExampleRecordAdapter(List<ExampleRecord> models) {
		super(models);
	}

	@Override
	public ItemViewer<ExampleRecord> newItemViewer(int i)
	{
		return new ExamRecordItem();
	}

	@BindLayout(R.layout.item_resource_practice_record)
	public static class ExamRecordItem extends AfItemViewer<ExampleRecord> {

		@Override
		public void onBinding(ExampleRecord model, int position)
		{
			$(R.id.record_item_avatar).avatar(model.HeadUrl);
			$(R.id.record_item_title).text(model.Title);
			$(R.id.record_item_date).text(model.ExamTime);
			// NormalCode picks at most one marker. For example, 3 shows only the end marker, 2
			// shows only the error marker, and 0 or a negative value shows neither.
			$(R.id.record_item_error).visible(model.NormalCode > 0 && model.NormalCode != 3);
			$(R.id.record_item_end).visible(model.NormalCode == 3);
			// ResType 1 is a practice and 2 is a test, as the inline comments say. Unfinished
			// attempts of either kind get a red "tap to continue" prompt in place of the result.
			if(model.ResType == 1)
			{
				//练习
				if(model.IsOver)
				{
					// A finished practice shows its correct rate in orange and its time used, on
					// the assistant colour.
					$(R.id.record_item_assistant)
							.html("正确 <font color='#%s'>%s</font>  用时 %s", com.valnora.R.color.colorOrange, model.CorrectRate, model.UseTime)
							.textColorId(com.valnora.R.color.colorTextAssistant);
				}
				else
				{
					$(R.id.record_item_assistant).text("未完成，点击继续练习").textColorId(com.valnora.R.color.colorRed);
				}
			}
			else if(model.ResType == 2)
			{
				//测试
				if(model.IsOver)
				{
					// A finished test shows its score in orange and a pass or fail label, coloured
					// green or red by IsPass, followed by the time used.
					$(R.id.record_item_assistant)
							.html("<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font> 用时  %s", com.valnora.R.color.colorOrange, model.getTestScore(), model.IsPass?com.valnora.R.color.colorGreen:com.valnora.R.color.colorRed, model.IsPass?"通过":"未通过", model.UseTime)
							.textColorId(com.valnora.R.color.colorTextAssistant);
				}
				else
				{
					$(R.id.record_item_assistant).text("未完成，点击继续测试").textColorId(com.valnora.R.color.colorRed);
				}
			}

		}
	}
}
