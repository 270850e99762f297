/*
 * Edits a status description passed in the "desc" extra and hands it back to the caller. The
 * "complete" menu item returns the trimmed text in a "desc" extra with RESULT_OK and closes the
 * screen. Leaving any other way returns no RESULT_OK.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dallavex.android.R;

public class StatusDescActivity extends BaseActivity {
    private EditText mEditDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_desc);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.status_desc);

        mEditDesc = (EditText) findViewById(R.id.edit_desc);
        mEditDesc.setText(getIntent().getStringExtra("desc"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, R.id.btn_complete, 0, R.string.complete);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Other items return false, leaving the up arrow to other handlers.
        if (item.getItemId() == R.id.btn_complete) {
            completeEditDesc();
            handled = true;
        }
        return handled;
    }

    private void completeEditDesc() {
        // Trimmed but not checked: unlike the password screens, an empty description is returned
        // as an empty string.
        final String desc = mEditDesc.getText().toString().trim();
        final Intent intent = new Intent();
        intent.putExtra("desc", desc);
        // The caller reads the edited text from the "desc" extra of this result intent.
        setResult(RESULT_OK, intent);
        finish();
    }
}
