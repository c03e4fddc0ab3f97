package com.thegrizzlylabs.geniusfax.ui.fax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberAdapterTest {

    private static List<String> filter(PhoneNumberAdapter adapter, String typed) throws InterruptedException {
        int[] done = {0};
        adapter.getFilter().filter(typed, count -> done[0]++);
        while (done[0] == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        return shown;
    }

    @Test
    public void historyMatchesTypedDigitsInTheStoredOrNationalForm() throws Exception {
        PhoneNumberAdapter adapter = new PhoneNumberAdapter(RuntimeEnvironment.getApplication(), List.of("+16502530000", "+33142685300"));

        assertEquals(List.of("+16502530000", "+33142685300"), filter(adapter, ""));
        assertEquals(List.of("+16502530000"), filter(adapter, "(650) 253"));
        assertEquals(List.of("+33142685300"), filter(adapter, "01 42"));
        assertEquals(List.of(), filter(adapter, "999"));
    }
}
