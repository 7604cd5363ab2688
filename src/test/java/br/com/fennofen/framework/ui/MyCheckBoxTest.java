/*
 * Checks that Robolectric runs with the app's own manifest and resource table, and that
 * MyCheckBox.setObrigatoriedade switches the box's visibility and enabled state.
 */
package br.com.fennofen.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.fennofen.demander.R;

@RunWith(RobolectricTestRunner.class)
public class MyCheckBoxTest {
    @Test
    public void obrigatoriedadeShowsOrHidesTheFieldWithTheAppResourcesLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest and the aapt-made resource table are the ones Robolectric runs with
        assertEquals("br.com.fennofen.demander", app.getPackageName());
        // Comparing the manifest label with app_name links the manifest to the loaded resource
        // table.
        assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());

        MyCheckBox checkBox = new MyCheckBox(app);
        // Mode 3 hides and disables the box, 4 shows it but keeps it disabled, and 1 enables it.
        checkBox.setObrigatoriedade(3);
        assertEquals(View.GONE, checkBox.getVisibility());
        assertFalse(checkBox.isEnabled());
        checkBox.setObrigatoriedade(4);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertFalse(checkBox.isEnabled());
        checkBox.setObrigatoriedade(1);
        assertTrue(checkBox.isEnabled());
    }
}
