package net.nightwhistler.pageturner.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Opens an EPUB book. Started by class name with the book file path as data and the extras RTL,
 * bookId and isSample; the reading itself is done by ReadingFragment.
 */
public class ReadingActivity extends FragmentActivity {

    private ReadingFragment readingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null)
            getActionBar().hide();
        if (savedInstanceState == null) {
            readingFragment = new ReadingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, readingFragment).commit();
        } else {
            readingFragment = (ReadingFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (readingFragment != null && readingFragment.onVolumeKey(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
