/*
 * Builds its view in code rather than from a layout: one text line each for the folder's name, its
 * description and a counts line, each added only when it has text. The folder comes from the
 * arguments set by newInstance.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;

/**
 * The info screen of a knowledge folder: its name, description and how many folders and items of
 * each kind it holds.
 */
public class KnowledgeFolderDetailsFragment extends Fragment {

    private static final String ARG_FOLDER = "KnowledgeFolderDetailsFragment.ARG_FOLDER";

    public static KnowledgeFolderDetailsFragment newInstance(KnowledgeFolderEntityDB folder) {
        KnowledgeFolderDetailsFragment fragment = new KnowledgeFolderDetailsFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable so onCreateView can read it back under the same key.
        args.putParcelable(ARG_FOLDER, (Parcelable) folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // requireArguments throws if the fragment was created without arguments, such as not
        // through newInstance.
        KnowledgeFolderEntityDB folder = requireArguments().getParcelable(ARG_FOLDER);
        if (folder != null) {
            addLine(layout, folder.getName());
            addLine(layout, folder.getDescription());
            // The second number sums six item kinds; for example 4 documents, 2 images and 1
            // procedure give 7.
            addLine(layout, getString(R.string.knowledge_folder_details_counts,
                    folder.getFolderCount(), folder.getDocumentCount() + folder.getImageCount() + folder.getVideoCount()
                            + folder.getAudioCount() + folder.getSnippetCount() + folder.getProcedureCount()));
        }
        return layout;
    }

    private static void addLine(LinearLayout layout, @Nullable String text) {
        // Null or empty text adds no line, so no blank rows appear.
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView line = new TextView(layout.getContext());
        line.setText(text);
        layout.addView(line);
    }
}
