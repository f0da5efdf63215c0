/*
 * Shows one folder as a plain ListView built in code, with no layout file. onViewCreated reads the
 * path from the arguments and builds two parallel lists: the File targets and the names shown. On
 * a tap it asks the hosting activity to push a fragment for that target, and it also reports its
 * own folder to the activity, so the host must be a FolderActivity.
 */
package com.belritra.filemanager.folders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders inside the path given under "directory", with ".." first for the parent;
 * tapping one opens it in a new FolderFragment.
 */
public class FolderFragment extends Fragment {

    /**
     * The path goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static FolderFragment newInstance(String directory) {
        Bundle args = new Bundle();
        args.putString("directory", directory);
        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        File directory = new File(getArguments().getString("directory"));
        // folders and names are filled in the same order, so the tapped position indexes both. For
        // example, in a folder with a parent, position 0 is ".." and position 1 is the first child
        // folder.
        final List<File> folders = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (directory.getParentFile() != null) {
            folders.add(directory.getParentFile());
            names.add("..");
        }
        // listFiles gives null for a folder that cannot be read; it then shows only "..".
        File[] files = directory.listFiles();
        if (files != null) {
            // File sorts lexicographically by path, which within one folder means by name.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    folders.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView listView = (ListView) view;
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                ((FolderActivity) getActivity()).showFragment(newInstance(folders.get(position).getAbsolutePath()));
            }
        });
        ((FolderActivity) getActivity()).setLastFolder(directory);
    }
}
