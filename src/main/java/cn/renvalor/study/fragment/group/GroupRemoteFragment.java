/*
 * Bottom sheet that shows four different random digits in four text views and closes when the
 * cancel button is pressed.
 */
package cn.renvalor.study.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 遥控器
 */
public class GroupRemoteFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_remote, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Integer> textIds = Arrays.asList(R.id.group_remote_code1, R.id.group_remote_code2, R.id.group_remote_code3, R.id.group_remote_code4);
        // Pool of the ten digits. It is a mutable copy because drawn digits are removed from it.
        List<Integer> numbers = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 0));
        $.query(view).query(R.id.group_remote_cancel).clicked(v -> dismiss());
        //随机设置不重复的数字
        for (Integer id : textIds) {
            // Draws without replacement. Each pass picks an index in the remaining pool, shows
            // that digit, then removes it, so the pool shrinks 10, 9, 8, 7 and the four views
            // never repeat a digit.
            int number = $.random.nextInt(numbers.size());
            $.query(view).query(id).text(String.valueOf(numbers.get(number)));
            // On a List<Integer>, remove(int) removes by index, which is the drawn position, not
            // the digit's value.
            numbers.remove(number);
        }
    }

}
