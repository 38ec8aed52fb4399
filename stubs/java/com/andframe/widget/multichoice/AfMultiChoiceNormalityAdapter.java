// Stands in for the AndFrame framework (com.andframe): multi-choice adapter that is always in choice mode.
package com.andframe.widget.multichoice;

import java.util.List;

public abstract class AfMultiChoiceNormalityAdapter<T> extends AfMultiChoiceAdapter<T> {

    public AfMultiChoiceNormalityAdapter() {
        super();
        mIsMultiChoice = true;
    }

    public AfMultiChoiceNormalityAdapter(List<T> list) {
        super(list);
        mIsMultiChoice = true;
    }

    @Override
    public boolean closeMultiChoice() {
        return false;
    }
}
