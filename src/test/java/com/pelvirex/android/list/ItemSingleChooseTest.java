/*
 * Checks under Robolectric that a single-choice row restores a saved answer: the adapter builds a
 * row view and fills it from an item with three lettered entries, then the radio group's checked
 * id is read.
 */
package com.pelvirex.android.list;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemSingleChooseTest {

	/** A stored answer checks its own entry again, also when a later entry's text holds its letter. */
	@Test
	public void storedAnswerChecksItsOwnEntry() {
		ItemSingleChoose adapter = new ItemSingleChoose();
		View row = adapter.getView(RuntimeEnvironment.getApplication(), null, null,
				LayoutInflater.from(RuntimeEnvironment.getApplication()));
		ItemData item = new ItemData();
		item.setTitle("1、您主要投资哪类证券？");
		item.setAnswerArray(new String[] {"A.基金", "B.A股", "C.B股"});
		item.setAnswerResult("B");
		adapter.fillOperationData(row, 0, 0, 0, item);
		// Id 1 is expected for the second entry, "B.A股"; the third entry, "C.B股", also contains B
		// but must not be the one picked.
		assertEquals(1, ((RadioGroup) row.findViewById(R.id.radio_group_choose)).getCheckedRadioButtonId());
	}
}
