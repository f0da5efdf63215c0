/*
 * Hosts a folder browser. onCreate puts the first FolderFragment in place only on a fresh start,
 * because the fragment manager restores its own fragments after recreation. Each fragment reports
 * its folder back through setLastFolder, which keeps the path label and lastFolder in step, and
 * showFragment stacks the next one. The select button reads lastFolder, so a fragment must have
 * been shown before it is tapped.
 */
package com.belritra.filemanager.folders;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belritra.okmusi.R;
import com.belritra.upgrade.LocalFolderUpgrade;

import java.io.File;

/**
 * Picks a folder, starting at the one given under "select_folder", and hands the chosen one to
 * LocalFolderUpgrade.resetNewLocation. Each folder opened is a FolderFragment on the back stack,
 * so Back returns to the previous folder before it closes the screen.
 */
public class FolderActivity extends AppCompatActivity {
    private TextView mTvPath;
    /**
     * Set by each FolderFragment as its view is created. After Back, the previous fragment's view
     * is created again, so this is the folder shown once more.
     */
    private File lastFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        mTvPath = findViewById(R.id.tv_folder_path);
        findViewById(R.id.tv_folder_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folder paths end with a separator, as the local folder does.
                LocalFolderUpgrade.Instance().resetNewLocation(FolderActivity.this, lastFolder.getAbsolutePath() + File.separator);
                finish();
            }
        });
        // Skipped when restoring state, so the restored fragment stack is not covered by a second
        // root fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_folder, FolderFragment.newInstance(getIntent().getStringExtra("select_folder")))
                    .commit();
        }
    }

    /**
     * The folder on screen, the one the select button hands back.
     */
    public File getLastFolder() {
        return lastFolder;
    }

    void setLastFolder(File folder) {
        lastFolder = folder;
        mTvPath.setText(folder.getAbsolutePath());
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_folder, fragment)
                .addToBackStack(null)
                .commit();
    }
}
