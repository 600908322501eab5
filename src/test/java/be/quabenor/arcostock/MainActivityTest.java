package be.quabenor.arcostock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersZebraPrintAndLoadsTheApp() {
        Page page = new Page();
        assertNotNull(page.activity.getBridge().getPlugin("ZebraPrint"));
        // The shadow keeps only the latest loaded URL, so any earlier load would not fail this
        // check.
        assertEquals("https://localhost", shadowOf(page.webView).getLastLoadedUrl());
    }
}
