package com.soldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.quarevex.Vitrin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startOpensTheShowcase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof Vitrin);
        assertEquals(activity.getString(R.string.vitrin), activity.titleOfSection.getText().toString());
        assertEquals(MainActivity.PageMode.store, activity.currentViewMode);
        assertEquals(View.GONE, activity.findViewById(R.id.backBtnActionBar).getVisibility());
    }
}
