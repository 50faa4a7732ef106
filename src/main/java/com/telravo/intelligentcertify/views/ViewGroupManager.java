/*
 * Holds CustomTextViewChecked views in insertion order: addView appends, including duplicates, and
 * clear empties the list.
 */
package com.telravo.intelligentcertify.views;

import java.util.ArrayList;
import java.util.List;

public class ViewGroupManager {
    private List<CustomTextViewChecked> customTextViewCheckedList = new ArrayList<>();
    private boolean singleChoice = true;//默认单选

    public void clear() {
        customTextViewCheckedList.clear();
    }

    public void addView(CustomTextViewChecked customTextViewChecked) {
      customTextViewCheckedList.add(customTextViewChecked);
    }


}
